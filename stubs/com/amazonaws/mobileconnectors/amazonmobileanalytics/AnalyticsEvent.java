// Stand-in for Amazon Mobile Analytics: an event of a type.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsEvent {
    private final String eventType;

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
