/*
 * Sends screen views and events through an analytics tracker that is created on first use from the
 * current tracking id. setTrackingId discards the tracker so the next hit builds a new one. Every
 * hit first sets the screen name on that one shared tracker.
 */
package com.dorlezo.medicapp.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlezo.medicapp.R;

public class AnalyticsManager implements IAnalyticsManager {

    private Tracker tracker;

    private final GoogleAnalytics googleAnalytics;
    private String trackingId;

    public AnalyticsManager(Context context) {
        this.googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        // The default tracking id comes from a string resource until setTrackingId replaces it.
        this.trackingId = context.getString(R.string.ga_trackingId);

    }

    public Tracker getTracker() {
        // Null both before first use and after setTrackingId, which forces a tracker built from
        // the newest id.
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(this.trackingId);
        }
        return tracker;
    }

    @Override
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        this.tracker = null;
    }

    @Override
    public void trackEvent(String screenName, String category, String action, String label) {

        Tracker tracker = getTracker();
        // The screen name stays set on the tracker, so it also applies to later hits until it is
        // changed.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setLabel(label)
                .setCategory(category)
                .build());

    }

    @Override
    public void trackScreen(String screenName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }
}
