/*
 * Builds and posts one notification that, when tapped, brings up NavigationActivity with two
 * extras: a tag and a URL read from a string resource. show() first gets the system
 * NotificationManager. It then wraps the intent in a PendingIntent and, on Android O and later,
 * registers the channel before building and posting. Only the context is kept between calls, so
 * show() can be called any number of times.
 */
package com.pelrotia.app.grade5.math.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;

/**
 * Posts the app's notification about its other applications. Tapping it starts NavigationActivity
 * with the NOTIFICATION_TAG_OPEN_URL tag, which opens the page and counts the open. The
 * notification has a fixed id, so posting it again replaces it.
 */
public class NotificationScheduler {

	private static final String CHANNEL_ID = "news";
	/**
	 * Serves both as the notification id and as the PendingIntent request code. A repost therefore
	 * replaces the earlier notification, and FLAG_UPDATE_CURRENT puts the new extras into the
	 * existing pending intent.
	 */
	private static final int NOTIFICATION_ID = 1;

	private final Context context;

	public NotificationScheduler(Context context) {
		this.context = context;
	}

	public void show() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the service nothing is posted and the call returns silently.
		if (manager == null) {
			return;
		}

		Intent intent = new Intent(context, NavigationActivity.class);
		intent.putExtra("NOTIFICATION_TAG", "NOTIFICATION_TAG_OPEN_URL");
		intent.putExtra("NOTIFICATION_RECEIVED_URL", context.getString(R.string.otherapps_url));
		// NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP reuses a running
		// NavigationActivity and finishes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Recent Android versions reject a PendingIntent that states no mutability flag, hence
		// FLAG_IMMUTABLE.
		PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Notification channels exist only from API 26. Registering one again with the same id
		// keeps the existing channel, so calling this on every show() is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.application_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification once the user taps it.
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.application_name))
				.setContentText(context.getString(R.string.notification_other_apps))
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
