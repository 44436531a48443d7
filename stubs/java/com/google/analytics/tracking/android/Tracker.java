/*
 * Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker, written for
 * this project: send() logs the hit (with its tracking id) through android.util.Log instead of
 * sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "GAv3";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(params);
        hit.put("&tid", trackingId);
        Log.i(TAG, "hit " + hit);
    }
}
