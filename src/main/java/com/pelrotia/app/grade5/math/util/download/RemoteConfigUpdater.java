/*
 * Singleton that fetches the app's JSON content from a fixed URL, imports it, and records the time
 * of the last successful import in preferences. A timer every eight hours and download requests
 * trigger fetches, and so do connectivity changes once thirty minutes have passed. Foreground
 * events may restart the app instead. fetchJson is synchronized, so triggers run one at a time.
 * Each attempted fetch ends with a JSON_PROCESSING_ENDED broadcast.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;

import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;

public class RemoteConfigUpdater {
    private static final String TAG = RemoteConfigUpdater.class.getName();

    // 8 * 3600 == 8 hours == 3x per day
    private static final long JSON_FETCH_INTERVAL = 8L * 3600L;

    private static RemoteConfigUpdater instance = null;

    private final Timer timer;
    private final Context appContext;

    private boolean fetched = false;

    /**
     * Registers both receivers and starts the timer for the singleton's lifetime. The first timer
     * run comes one full interval after construction.
     */
    protected RemoteConfigUpdater(Context ctx) {
        appContext = (ctx instanceof Activity) ? ((Activity) ctx).getApplicationContext() : ctx;

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // add receivers
        appContext.registerReceiver(new ConnectivityReceiver(this), connectivityFilter);
        Broadcasts.registerReceiver(
                appContext,
                Broadcasts.EventBroadcast.APPLICATION_ENTERED_FOREGROUND,
                new ForegroundReceiver(this)
        );

        // setup connectivity timer to fetch JSON at certain intervals, 3x per day
        timer = new Timer();
        timer.schedule(new PeriodicFetchTask(this), JSON_FETCH_INTERVAL * 1000, JSON_FETCH_INTERVAL * 1000);
    }

    public static RemoteConfigUpdater getInstance(Context ctx) {
        return (instance == null) ? (instance = new RemoteConfigUpdater(ctx)) : instance;
    }

    /**
     * refresh becomes true when an active item exists and is either hidden or visible with an
     * icon. A restart happens only when refresh or a due fetch coincides with being online. The
     * non-short-circuit | and & always evaluate isFetchDue and isOnline.
     */
    protected void handleForeground() {
        boolean refresh = false;

        QuizDao quizDao = new QuizDao(appContext);
        PromoItem active = quizDao.findActive();

        if (active != null) {
            if (!active.isVisible())
                refresh |= true;

            if (active.isVisible() && active.hasIcon())
                refresh |= true;
        }

        if ((refresh | isFetchDue()) & NetworkUtils.isOnline(appContext)) {
            Application.restartApp(appContext);
        }
    }

    /**
     * Fetches when the interval has passed or force is set. It also fetches when fetched is false,
     * so the first call after this instance is created fetches. The timestamp and fetched change
     * only when the importer returns 1, so an exception or any other result lets the next trigger
     * retry.
     */
    protected synchronized void fetchJson(boolean force) {
        long currentTime = System.currentTimeMillis() / 1000L;
        long lastJsonFetch = Preferences.getInstance(appContext).getLong("vf4hr1vsh");

        if (currentTime - lastJsonFetch >= JSON_FETCH_INTERVAL || force || !fetched) {
            String jsonUrl = ApiKeys.PAPERBOY.baseUrl + "app/" + appContext.getResources().getString(R.string.application_uid) + ".json";
            Logger.logDebug(TAG, "fetching json at " + jsonUrl);

            try {
                URL url = new URL(jsonUrl);
                URLConnection conn = url.openConnection();

                // 5s connection and read timeouts
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                int result = JsonContentImporter.importFromStream(
                        conn.getInputStream(),
                        appContext
                );

                if (result == 1) {
                    Preferences.getInstance(appContext).putLong("vf4hr1vsh", currentTime);
                    fetched = true;
                }
            }
            catch (Exception e) {
                Logger.logException(TAG, "Error while fetching json", e);
            }
            finally {
                Broadcasts.broadcastEvent(appContext, Broadcasts.EventBroadcast.JSON_PROCESSING_ENDED);
            }
        }
    }

    public void fetchIfStale() {
        RemoteConfigUpdater.this.fetchJson(false);
    }

    /**
     * Due once 1800 seconds have passed since the stored time. For example, a stored time of 1000
     * and a current time of 2800 give 1800, which is due. With no stored time the default 0 makes
     * it due.
     */
    public boolean isFetchDue() {
        long currentTime = System.currentTimeMillis() / 1000L;
        boolean result = (currentTime - Preferences.getInstance(appContext).getLong("vf4hr1vsh", 0L) >= 1800L);

        return result;
    }

    public void fetchInBackground() {
        new Thread(new FetchRunnable(this)).start();
    }
}
