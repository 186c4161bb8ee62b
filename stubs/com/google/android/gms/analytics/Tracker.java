// Stand-in for Google Analytics (play-services-analytics): Tracker.
// send() adds the hit, with the current screen name, to the record that GoogleAnalytics keeps for tests.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    /** Key of the screen name in a recorded hit. */
    public static final String SCREEN_NAME = "screenName";

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, screenName);
        }
        GoogleAnalytics.record(hit);
    }
}
