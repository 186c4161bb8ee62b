/*
 * Robolectric test of the notification posted at a French start. It counts the notifications after
 * launch and takes the saved intent of the only one. That intent is used to create a second
 * NavigationActivity, which must finish at once and ask for an ACTION_VIEW of the other-apps page.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A French start posts the notification about the other applications; tapping it opens NavigationActivity with
 * its extras, which hands the page to the browser and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	@Config(qualifiers = "+fr")
	public void frenchStartPostsTheNotificationWhichOpensItsPage() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// Exactly one notification is expected after launch.
		assertEquals(1, posted.size());

		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// Only create is run; the activity must already be finishing, having handed the page to a
		// view intent.
		NavigationActivity opened = Robolectric.buildActivity(NavigationActivity.class, tap).create().get();
		assertTrue(opened.isFinishing());
		Intent page = shadowOf(opened).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(activity.getString(R.string.otherapps_url), page.getDataString());
	}
}
