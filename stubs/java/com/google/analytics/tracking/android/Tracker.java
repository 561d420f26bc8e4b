package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 tracker: a hit is written to the log, not sent.
 */
public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", trackingId + " " + params);
    }
}
