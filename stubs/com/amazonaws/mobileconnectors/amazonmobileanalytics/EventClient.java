// Stand-in for Amazon Mobile Analytics: keeps the recorded events and, with no service to send
// them to, logs them on submit.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    static final String TAG = "MobileAnalytics";
    private final List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : recorded) {
            Log.i(TAG, "event " + event.getEventType());
        }
        recorded.clear();
    }
}
