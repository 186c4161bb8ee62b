/*
 * Application object that runs the app-wide setup at startup and offers shared helpers. These
 * include a static throttle that spaces out actions, background timing driven by memory-trim
 * callbacks, a lazily created analytics tracker, and a full data reset and restart. onCreate sets
 * up the initializer, locale, fonts, license check, trim callbacks and startup routine, in that
 * order. lastThrottleTime is static, so the throttle is shared by every caller in the process.
 */
package com.pelrotia.app.grade5.math;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.pelrotia.app.grade5.math.database.AppDatabaseFactory;
import com.pelrotia.app.grade5.math.database.AppDatabaseHelper;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.init.Initializer;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;

public class Application extends MultiDexApplication {

    private static final String
            logTag = Application.class.getName();

    private boolean inForeground = false;

    private final TrimMemoryCallbacks trimCallbacks = new TrimMemoryCallbacks();

    /**
     * Calls setForeground(true) when the system reports TRIM_MEMORY_UI_HIDDEN. The other callbacks
     * do nothing.
     */
    public class TrimMemoryCallbacks implements ComponentCallbacks2 {
        @Override
        public void onTrimMemory(int level) {
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                setForeground(true);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) { }

        @Override
        public void onLowMemory() { }
    }

    /**
     * Time of the last successful isIntervalElapsed call, on the elapsedRealtime clock. It starts
     * at 0, so the first check passes once uptime is at least the interval.
     */
    private static long lastThrottleTime;
    private static int backgroundTimeoutMs = 600000;
    public static int throttleIntervalMs = 500;

    private long backgroundSince = 0;

    /**
     * Starts the launcher activity with CLEAR_TOP and then ends the process with System.exit(0).
     */
    public static void restartApp(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        System.exit(0);
    }

    /**
     * Only updates the stored time when the check passes, so rejected calls do not push the window
     * forward. For example, with interval 500 and the last pass at 1000: a call at 1400 returns
     * false, and a call at 1500 returns true and stores 1500.
     */
    public static boolean isIntervalElapsed(int interval) {
        boolean elapsed = SystemClock.elapsedRealtime() - lastThrottleTime >= interval;
        if (elapsed) {
            lastThrottleTime = SystemClock.elapsedRealtime();
        }
        return elapsed;
    }

    public static boolean canProceed() {
        return isIntervalElapsed(throttleIntervalMs);
    }

    @Override
    public void onCreate() {
        Logger.logVerbose(logTag, "onCreate");
        super.onCreate();
        Initializer.init();
        LocaleUtil.init(this);
        FontUtil.init(this);

        LicenseClient.checkLicense(this);

        registerComponentCallbacks(trimCallbacks);
        AppStartup.start(this);
    }

    /**
     * Going from true to false broadcasts APPLICATION_ENTERED_FOREGROUND. A true value records the
     * current wall-clock time in backgroundSince; a false value clears it to 0.
     */
    public void setForeground(boolean value) {
        if (!value && inForeground) {
            Broadcasts.broadcastEvent(this.getApplicationContext(), Broadcasts.EventBroadcast.APPLICATION_ENTERED_FOREGROUND);
        }

        inForeground = value;

        backgroundSince = inForeground ? System.currentTimeMillis() : 0;
    }

    /**
     * 0 means no time was recorded. Otherwise this returns true once more than backgroundTimeoutMs
     * (600000 ms) has passed. For example, a value recorded at 1,000,000 times out after
     * 1,600,000.
     */
    public boolean isBackgroundTimedOut() {
        return backgroundSince != 0 && backgroundSince < System.currentTimeMillis() - backgroundTimeoutMs;
    }

    private Tracker tracker;
    /**
     * Synchronized, so callers on different threads share one tracker created on first use.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NetworkUtils.refreshConfiguration(this);

        super.onConfigurationChanged(newConfig);
    }

    public void restart() {
        restartApp(this);
    }

    /**
     * Deletes the internal and external app directories and recreates the database tables. It then
     * clears the stored user, name and flags, and imports the bundled raw JSON content again, in
     * that order.
     */
    public void resetAppData() {
        String[] temp = new String[] {
                FileUtils.getInternalDir(this),
                FileUtils.getExternalDir(this)};

        for (String s : temp) {
            FileUtils.delete(s);
        }

        AppDatabaseHelper helper = (AppDatabaseHelper) AppDatabaseFactory.getInstance(this);
        helper.createTables();

        Preferences.getInstance(this).setUser(null);
        Preferences.getInstance(this).setUserName((String)null);
        Preferences.getInstance(this).putLong("vf4hr1vsh", 0L);
        Preferences.getInstance(this).putBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, false);

        InputStream jsonInputStream = getResources().openRawResource(R.raw.json);
        JsonContentImporter.importFromStream(jsonInputStream, this);
    }
}
