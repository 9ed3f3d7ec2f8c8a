// Stand-in for Amazon Mobile Analytics, a service that can't be had here.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
}
