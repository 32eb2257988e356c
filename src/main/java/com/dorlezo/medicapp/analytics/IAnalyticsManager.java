/*
 * Contract for analytics backends: set a tracking id, record events and record screen views. The
 * two constants name the event categories for UI actions and UI input.
 */
package com.dorlezo.medicapp.analytics;

public interface IAnalyticsManager {

    String CATEGORY_UI_ACTION = "ui_action";
    String CATEGORY_UI_INPUT = "ui_input";

    public void setTrackingId(String trackingId);

    public void trackEvent(String screenName, String category, String action, String label);

    public void trackScreen(String screenName);

}
