// Stand-in for Google Play services location: the app reads no state from it.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
