// Stand-in for Google Play services location, the app on the phone that is not rebuilt here.
package com.google.android.gms.location;

public class LocationServices {
    public static final Object API = new Object();
    public static final SettingsApi SettingsApi = new SettingsApi();
}
