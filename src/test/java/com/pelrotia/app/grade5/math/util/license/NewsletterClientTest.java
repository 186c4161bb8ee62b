package com.pelrotia.app.grade5.math.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.FreshProcess;
import com.pelrotia.stubs.server.AppServers;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A parent's address is kept for a retry until the newsletter service has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterClientTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		FreshProcess.reset();
		servers.start(AppServers.settingPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void subscriptionIsPendingUntilAccepted() throws Exception {
		NewsletterClient client = new NewsletterClient(context);
		client.subscribe("parent@example.org");
		assertTrue(client.hasPendingSubscription());

		for (int i = 0; i < 100 && client.hasPendingSubscription(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		assertFalse(client.hasPendingSubscription());
		JSONObject subscriber = servers.getSubscribers().get(0);
		assertEquals("parent@example.org", subscriber.getString("email"));
		assertEquals(context.getString(R.string.mailinglist_id), subscriber.getString("mailing_list"));
	}
}
