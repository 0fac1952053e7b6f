/*
 * Stand-in for the analytics service's SDK entry point: it hands out trackers and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores configResId, unlike the SDK.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
