// Stand-in for Google Analytics (play-services-analytics): GoogleAnalytics, the entry point.
// Nothing is sent anywhere: every hit and activity report is recorded in memory, in the order sent,
// and a test reads them with getRecordedHits() (clearRecordedHits() empties the record).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

    /** Key of the hit type in a recorded hit: "screenview", "event", "activityStart", "activityStop". */
    public static final String HIT_TYPE = "hitType";

    private static GoogleAnalytics instance;
    private static final List<Map<String, String>> recorded = new ArrayList<Map<String, String>>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        recordActivity("activityStart", activity);
    }

    public void reportActivityStop(Activity activity) {
        recordActivity("activityStop", activity);
    }

    private static void recordActivity(String type, Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put(HIT_TYPE, type);
        hit.put("activity", activity.getClass().getName());
        record(hit);
    }

    static void record(Map<String, String> hit) {
        synchronized (recorded) {
            recorded.add(Collections.unmodifiableMap(new HashMap<String, String>(hit)));
        }
    }

    /** Test hook: every hit and report sent so far, oldest first. */
    public static List<Map<String, String>> getRecordedHits() {
        synchronized (recorded) {
            return new ArrayList<Map<String, String>>(recorded);
        }
    }

    /** Test hook: forgets what was recorded. */
    public static void clearRecordedHits() {
        synchronized (recorded) {
            recorded.clear();
        }
    }
}
