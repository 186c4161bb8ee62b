/*
 * Subscribes an address and checks that the client keeps it pending until the servers' subscriber
 * list holds it, with that email and the mailing-list id taken from the app's resources.
 */
package com.pelrotia.app.grade5.math.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.RunningServers;

import org.json.JSONObject;
import org.junit.Rule;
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

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	public void subscriptionIsPendingUntilAccepted() throws Exception {
		NewsletterClient client = new NewsletterClient(context);
		client.subscribe("parent@example.org");
		// Pending is already true right after subscribe, before any answer comes back.
		assertTrue(client.hasPendingSubscription());

		// Polls for up to 5000 ms for the pending flag to clear.
		AppStartTest.runUntil(() -> !client.hasPendingSubscription(), 5000);

		assertFalse(client.hasPendingSubscription());
		// The first subscriber the servers recorded; this test subscribes only one address.
		JSONObject subscriber = servers.get().getSubscribers().get(0);
		assertEquals("parent@example.org", subscriber.getString("email"));
		assertEquals(context.getString(R.string.mailinglist_id), subscriber.getString("mailing_list"));
	}
}
