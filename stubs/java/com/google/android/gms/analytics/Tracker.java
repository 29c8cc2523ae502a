/* Stand-in for Google Analytics' tracker: each hit goes to the log under the tag "Tracker". */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    protected String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hit.put("screen", screenName);
        Log.i("Tracker", hit.toString());
    }
}
