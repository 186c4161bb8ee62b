package com.pelrotia.app.grade5.math.util.ads;

import android.content.Context;

import com.pelrotia.app.grade5.math.util.Preferences;

/**
 * Encapsulates various useful timings used in the ads module.
 */
public class AdTimings {
    private static int interstitialInterval = 8; // show once every X user interactions
    private static int hideSeconds = 7; // banner will be hidden for Y seconds at a time
    private static int refreshSeconds = 30; // banner will attempt to refresh every Z seconds

    /**
     * Duration of the banner show and hide animations.
     * @return The duration in milliseconds.
     */
    public static long getAnimationDuration() { return 1000; }

    public static long getHideDelay(Context context) {
        Preferences pref = Preferences.getInstance(context);
        int delay = (int) pref.getInt("&p7654vd", hideSeconds);

        return delay * 1000;
    }

    public static long getRefreshDelay(Context context) {
        Preferences pref = Preferences.getInstance(context);
        int delay = (int) pref.getInt("a0rhzuiFZrzhuo", refreshSeconds);

        return delay * 1000;
    }

    public static int getInterstitialInterval(Context context) {
        Preferences pref = Preferences.getInstance(context);
        int result = pref.getInt("gfsoe75fdszeRrf", interstitialInterval);

        return result;
    }
}
