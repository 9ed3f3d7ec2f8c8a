// Stand-in for Amazon Mobile Analytics: logs the session's pauses and resumes.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {
    public void pauseSession() {
        Log.i(EventClient.TAG, "session paused");
    }

    public void resumeSession() {
        Log.i(EventClient.TAG, "session resumed");
    }
}
