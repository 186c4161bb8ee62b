/*
 * Robolectric tests of the parent mail popup and its newsletter subscription, checked against the
 * stub server held by the RunningServers rule. A successful subscription is confirmed both on the
 * server's subscriber list and by NewsletterClient no longer holding a pending copy. When the
 * server is stopped the subscription stays pending, and a later launch sends it once the server is
 * back.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.license.NewsletterClient;
import com.pelrotia.stubs.server.AppServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The parent mail popup that the theme list offers: prefilled address, subscription to the newsletter route,
 * the bad address's error, and a subscription that failed sent again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentMailTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * servers.get() returns the stub server, whose subscriber list the tests read and which they
	 * stop and start.
	 */
	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Sets the address field and clicks submit.
	 */
	private static void submit(ParentMailActivity popup, String email) {
		((TextView) popup.findViewById(R.id.editTextEmail)).setText(email);
		UiSteps.click(popup.findViewById(R.id.mail_submit));
	}

	@Test
	public void themeListOffersThePopupWhichSubscribesTheAccountAddress() throws Exception {
		// A Google account is registered before launch, so the popup can prefill its address.
		shadowOf(AccountManager.get(context)).addAccount(new Account("parent@example.org", "com.google"));
		NavigationActivity activity = AppStartTest.launch(System.out);
		Intent intent = UiSteps.startedFor(activity, ParentMailActivity.class, 20000);
		ParentMailActivity popup = Robolectric.buildActivity(ParentMailActivity.class, intent).setup().get();
		assertEquals("parent@example.org", ((TextView) popup.findViewById(R.id.editTextEmail)).getText().toString());
		assertEquals(popup.getString(R.string.parent_mail_title), ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals(popup.getString(R.string.parent_mail_message), ((TextView) popup.findViewById(R.id.message)).getText().toString());

		// Submitting without typing sends the prefilled address; the thanks title appears at once,
		// before any answer from the server.
		UiSteps.click(popup.findViewById(R.id.mail_submit));
		assertEquals(popup.getString(R.string.mail_thanks), ((TextView) popup.findViewById(R.id.title)).getText().toString());
		// The server keeps the address before it answers; the app clears its pending copy on the answer.
		AppStartTest.runUntil(() -> !servers.get().getSubscribers().isEmpty()
				&& !new NewsletterClient(context).hasPendingSubscription(), 20000);
		assertEquals("parent@example.org", servers.get().getSubscribers().get(0).getString("email"));
		assertFalse(new NewsletterClient(context).hasPendingSubscription());
	}

	@Test
	public void badAddressShowsItsErrorAndFailedSubscriptionIsSentAtTheNextStart() throws Exception {
		// With the server stopped, the valid subscription below cannot be delivered.
		servers.get().stop();
		ActivityController<ParentMailActivity> controller = Robolectric.buildActivity(ParentMailActivity.class).setup();
		ParentMailActivity popup = controller.get();
		// An address without "@" shows the error and leaves the submit button available.
		submit(popup, "parent.example.org");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.mail_error_message).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.mail_submit).getVisibility());

		submit(popup, "parent@example.org");
		// The condition never holds, so this waits out the 3000 ms and lets the failed attempt end
		// before the checks.
		AppStartTest.runUntil(() -> false, 3000);
		controller.pause().stop().destroy();
		assertTrue(new NewsletterClient(context).hasPendingSubscription());
		assertTrue(servers.get().getSubscribers().isEmpty());

		// The server is restarted on its configured port, and a new launch resends the pending
		// address.
		servers.get().start(AppServers.settingPort());
		AppStartTest.launch(System.out);
		// The server keeps the address before it answers; the app clears its pending copy on the answer.
		AppStartTest.runUntil(() -> !servers.get().getSubscribers().isEmpty()
				&& !new NewsletterClient(context).hasPendingSubscription(), 20000);
		assertEquals("parent@example.org", servers.get().getSubscribers().get(0).getString("email"));
		assertFalse(new NewsletterClient(context).hasPendingSubscription());
	}
}
