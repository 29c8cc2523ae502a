/* Stand-in for Google Analytics: no analytics service here; trackers log their hits. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    protected static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
