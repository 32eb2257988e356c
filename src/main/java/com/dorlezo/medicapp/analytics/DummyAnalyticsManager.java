/*
 * Implements the analytics interface by printing each call to standard output and sending nothing.
 * trackEvent prints only the action and ignores the screen, category and label.
 */
package com.dorlezo.medicapp.analytics;

public class DummyAnalyticsManager implements IAnalyticsManager {

    @Override
    public void setTrackingId(String trackingId) {
        System.out.println("Tracking id set to " + trackingId);
    }

    @Override
    public void trackEvent(String screenName, String category, String action, String label) {
        System.out.println("tracking event " + action);
    }

    @Override
    public void trackScreen(String screenName) {
        System.out.println("Tracking screen " + screenName);
    }
}
