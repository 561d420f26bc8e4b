package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 (not served by any registry): hands out trackers that log hits.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
