package com.pelrotia.app.grade5.math.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.RunningServers;
import com.pelrotia.app.grade5.math.UiSteps;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the remote config is fetched: on a connectivity change once half an hour has passed since the last
 * fetch (from the app's start, after its own fetch found nothing); by the timer's task every 8 hours.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigScheduleTest {

	private static final String LAST_FETCH = "vf4hr1vsh";

	@Rule
	public final RunningServers servers = new RunningServers();

	/** Serves the shipped feed with the pack under the given name. */
	private void serveConfig(Context context, String packName) throws Exception {
		JSONObject feed = UiSteps.shippedFeed(context);
		feed.getJSONArray("contents").getJSONObject(0).put("name", packName);
		servers.get().publish("paperboy/app/" + context.getString(R.string.application_uid) + ".json",
				feed.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String packName(Context context) {
		return new PackDao(context).findByUniqueId("math5").getName();
	}

	private static void connectivityChanged(Context context) throws InterruptedException {
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		UiSteps.idle(2000);
	}

	@Test
	public void aConfigServedAfterTheStartIsFetchedOnConnectivity() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// The start's fetch found nothing: the config stays due.
		assertEquals(0L, Preferences.getInstance(activity).getLong(LAST_FETCH, 0L));

		serveConfig(activity, "Math Grade 5 (served)");
		connectivityChanged(activity);
		AppStartTest.runUntil(() -> "Math Grade 5 (served)".equals(packName(activity)), 10000);

		assertEquals("Math Grade 5 (served)", packName(activity));
		assertTrue(Preferences.getInstance(activity).getLong(LAST_FETCH, 0L) > 0);
	}

	@Test
	public void connectivityFetchesWhenDueAndTheTimerEveryEightHours() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Preferences preferences = Preferences.getInstance(context);
		serveConfig(context, "Served");
		long now = System.currentTimeMillis() / 1000L;
		// The previous run fetched 10 minutes ago: a connectivity change is not due yet.
		preferences.putLong(LAST_FETCH, now - 10 * 60);
		RemoteConfigUpdater updater = RemoteConfigUpdater.getInstance(context);
		assertFalse(updater.isFetchDue());
		connectivityChanged(context);
		assertNull(new PackDao(context).findByUniqueId("math5"));

		preferences.putLong(LAST_FETCH, now - 31 * 60);
		assertTrue(updater.isFetchDue());
		connectivityChanged(context);
		AppStartTest.runUntil(() -> new PackDao(context).findByUniqueId("math5") != null, 10000);
		assertEquals("Served", packName(context));

		// Once fetched, the timer's task fetches again only when the last fetch is 8 hours old.
		serveConfig(context, "Later");
		preferences.putLong(LAST_FETCH, now - 8 * 3600 + 60);
		new PeriodicFetchTask(updater).run();
		assertEquals("Served", packName(context));
		preferences.putLong(LAST_FETCH, now - 8 * 3600);
		new PeriodicFetchTask(updater).run();
		assertEquals("Later", packName(context));
	}
}
