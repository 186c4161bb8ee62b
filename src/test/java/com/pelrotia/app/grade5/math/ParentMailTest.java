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

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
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
	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		FreshProcess.reset();
		FeedbackTest.resetClickThrottle();
		// Shown once a process: a launch in an earlier test leaves the flag down.
		Field shouldShow = ParentMailActivity.class.getDeclaredField("shouldShow");
		shouldShow.setAccessible(true);
		shouldShow.setBoolean(null, true);
		servers.start(AppServers.settingPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	private static void submit(ParentMailActivity popup, String email) {
		((TextView) popup.findViewById(R.id.editTextEmail)).setText(email);
		FeedbackTest.click(popup.findViewById(R.id.mail_submit));
	}

	@Test
	public void themeListOffersThePopupWhichSubscribesTheAccountAddress() throws Exception {
		shadowOf(AccountManager.get(context)).addAccount(new Account("parent@example.org", "com.google"));
		NavigationActivity activity = AppStartTest.launch(System.out);
		Intent intent = FeedbackTest.startedFor(activity, ParentMailActivity.class);
		ParentMailActivity popup = Robolectric.buildActivity(ParentMailActivity.class, intent).setup().get();
		assertEquals("parent@example.org", ((TextView) popup.findViewById(R.id.editTextEmail)).getText().toString());

		FeedbackTest.click(popup.findViewById(R.id.mail_submit));
		assertEquals(popup.getString(R.string.mail_thanks), ((TextView) popup.findViewById(R.id.title)).getText().toString());
		AppStartTest.runUntil(() -> !servers.getSubscribers().isEmpty(), 20000);
		assertEquals("parent@example.org", servers.getSubscribers().get(0).getString("email"));
		assertFalse(new NewsletterClient(context).hasPendingSubscription());
	}

	@Test
	public void badAddressShowsItsErrorAndFailedSubscriptionIsSentAtTheNextStart() throws Exception {
		servers.stop();
		ActivityController<ParentMailActivity> controller = Robolectric.buildActivity(ParentMailActivity.class).setup();
		ParentMailActivity popup = controller.get();
		submit(popup, "parent.example.org");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.mail_error_message).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.mail_submit).getVisibility());

		submit(popup, "parent@example.org");
		AppStartTest.runUntil(() -> false, 3000);
		controller.pause().stop().destroy();
		assertTrue(new NewsletterClient(context).hasPendingSubscription());
		assertTrue(servers.getSubscribers().isEmpty());

		servers.start(AppServers.settingPort());
		AppStartTest.launch(System.out);
		AppStartTest.runUntil(() -> !servers.getSubscribers().isEmpty(), 20000);
		assertEquals("parent@example.org", servers.getSubscribers().get(0).getString("email"));
		assertFalse(new NewsletterClient(context).hasPendingSubscription());
	}
}
