/*
 * Checks RemoteConfigUpdater against the running test servers. With nothing published,
 * fetchIfStale stores no fetch time (the value stays 0), so the fetch stays due and no "math5"
 * pack exists. Once the bundled feed is published at the app's paperboy path, a second call stores
 * a positive fetch time and imports the pack.
 */
package com.pelrotia.app.grade5.math.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.RunningServers;

import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remote config: a failed fetch leaves it due; once the server has it, it is imported.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigUpdaterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	public void configIsImportedOnceServed() throws Exception {
		// Built with its constructor, so this test works on its own updater rather than on a
		// shared instance.
		RemoteConfigUpdater updater = new RemoteConfigUpdater(context);
		updater.fetchIfStale();
		assertEquals(0L, Preferences.getInstance(context).getLong("vf4hr1vsh", 0L));
		assertTrue(updater.isFetchDue());
		assertNull(new PackDao(context).findByUniqueId("math5"));

		try (InputStream feed = context.getResources().openRawResource(R.raw.json)) {
			// The path combines "paperboy/app/" with the application_uid string resource, so it
			// matches the name the updater requests.
			servers.get().publish("paperboy/app/" + context.getString(R.string.application_uid) + ".json", feed.readAllBytes());
		}
		updater.fetchIfStale();

		assertTrue(Preferences.getInstance(context).getLong("vf4hr1vsh", 0L) > 0);
		assertNotNull(new PackDao(context).findByUniqueId("math5"));
	}
}
