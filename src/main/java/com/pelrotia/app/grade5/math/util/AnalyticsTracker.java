/*
 * Sends Google Analytics screen views, campaign referrals, raw hits and events through the tracker
 * held by the app's Application object. Every send checks connectivity first: while offline the
 * lookups return null, so nothing is sent, and sendEvent shows the event text in a toast instead.
 * Screen views also trigger an "Open" event at most once per calendar month, with its last send
 * time kept in Preferences. A static field shared by all callers filters out repeated views of the
 * same screen.
 */
package com.pelrotia.app.grade5.math.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.ui.ToastUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AnalyticsTracker {
	private static final String logTag = AnalyticsTracker.class.getName();
	/**
	 * Holds the last name passed to sendScreenView, so a repeat of it is dropped.
	 */
	private static String lastScreenName = ""; //prevent the same screen to be sent

	private static GoogleAnalytics getGoogleAnalytics(Context context) {
		if (!NetworkUtils.isOffline(context)) {
			return GoogleAnalytics.getInstance(context);
		}
		return null;
	}

	/**
	 * Null while offline, and every caller checks for null before sending.
	 */
	private static Tracker getTracker(Application application) {
		if (!NetworkUtils.isOffline(application))
			return application.getTracker();
		return null;
	}

	public static void onActivityStart(Activity activity) {
		GoogleAnalytics googleAnalytics = getGoogleAnalytics(activity);
		if (googleAnalytics != null) {
			googleAnalytics.reportActivityStart(activity);
		}
	}

	/**
	 * Send a view to Google Analytics
	 *
	 * @param activity where the view happens
	 * @param screenName The name of the screen
	 */
	public static void sendScreenView(Activity activity, String screenName) {
		// Runs before the duplicate check, so even a repeated screen can trigger the monthly
		// event.
		sendMonthlyUserEvent(activity);
		// A null name always passes and also resets the stored name, so the next non-null name is
		// sent too; the sequence A, A, B sends only A then B.
		if (screenName == null || !screenName.equals(lastScreenName)) {
			lastScreenName = screenName;
			Logger.logDebug(logTag, "sendView : " + screenName);
			Tracker tracker = getActivityTracker(activity);
			if (tracker != null) {
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

	public static void sendReferrerView(Activity activity, String screenName, Uri uri) {
		Tracker tracker = getActivityTracker(activity);

		// Nothing is sent without a URI; unlike sendScreenView, this skips the duplicate filter
		// and the monthly event and leaves lastScreenName unchanged.
		if (tracker != null && uri != null) {
			tracker.setScreenName(screenName);
			Logger.logDebug(logTag, "sendReferrerLink : " + uri.toString());
			tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(uri.toString()).build());
		}
	}

	/**
	 * Send hits to Google Analytics
	 *
	 * @param hitData The hit parameters to send.
	 */
	public static void sendHit(Activity activity, Map<String, String> hitData) {
		Tracker tracker = getActivityTracker(activity);
		if (tracker != null)
			tracker.send(hitData);
	}

	/**
	 * Send events related to campaign
	 *
	 * @param promo The promo item to send
	 * @param label The label to send
	 */
	public static void sendCampaignEvent(Context context, PromoItem promo, String label) {
		sendEvent(context, "Campaign", promo.getTitle(), label);
	}

	public static void sendCourseEvent(Context context, ContentItem contentItem, String label) {
		sendEvent(context, "Courses & Questions", contentItem.getName(), label);
	}

	public static void sendPowerUpEvent(Context context, String label) {
		sendEvent(context, "Power Ups", label, LocaleUtil.getString(context, LocaleUtil.StringKey.APPLICATION_NAME));
	}

	public static void sendContentEvent(Context context, String label, ContentItem contentItem) {
		sendEvent(context, "Content", label, contentItem.getName() + " " + contentItem.getUid());
	}

	public static void sendContentTextEvent(Context context, String label, String details) {
		sendEvent(context, "Content", label, details);
	}


	public static void sendEvent(Context context, String category, String action, String label) {
		// The application context must be the app's Application subclass, or this cast throws
		// ClassCastException.
		Tracker tracker = getTracker((Application) context.getApplicationContext());
		if (tracker == null) {
			// While offline the event is shown in a toast as category / action / label instead of
			// being sent.
			ToastUtils.showToast(context, "Event for analytics:\n" +
					category + " / " + action + " / " + label,
					1000);
		} else {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label);
			tracker.send(builder.build());
		}
	}

	public static void onActivityStop(Activity activity) {
		GoogleAnalytics googleAnalytics = getGoogleAnalytics(activity);
		if (googleAnalytics != null) {
			googleAnalytics.reportActivityStop(activity);
		}
	}

	/**
	 * Months are compared with Calendar.getInstance, which uses the device's default time zone and
	 * locale.
	 */
	private static void sendMonthlyUserEvent(Context context) {
		Preferences preferences = Preferences.getInstance(context);
		long lastOpenTime = preferences.getLastMonthlyOpenTime();
		Calendar cldrLastOpen = Calendar.getInstance();
		cldrLastOpen.setTime( new Date(lastOpenTime));
		int lastOpenYear = cldrLastOpen.get(Calendar.YEAR);
		int lastOpenMonth = cldrLastOpen.get(Calendar.MONTH);

		long now = System.currentTimeMillis();
		Calendar cldrNow = Calendar.getInstance();
		cldrNow.setTime( new Date(now));
		int currentYear = cldrNow.get(Calendar.YEAR);
		int currentMonth = cldrNow.get(Calendar.MONTH);

		// Calendar.MONTH counts from 0: a stored month 2 and a current month 4 in the same year
		// give newMonth, while month 11 of one year and month 0 of the next give newYear.
		boolean newMonth = lastOpenYear == currentYear && lastOpenMonth < currentMonth;
		boolean newYear = lastOpenYear < currentYear;
		// A stored time of 0 means no monthly event has been recorded yet.
		boolean firstOpen = lastOpenTime == 0;
		// The stored time moves forward only when the event is sent, so while offline the check
		// repeats on later screen views until one happens online.
		if ((newMonth || newYear || firstOpen) && !NetworkUtils.isOffline(context)) {
			preferences.setLastMonthlyOpenTime(now);
			String label = "Monthly user " + LocaleUtil.getString(context, LocaleUtil.StringKey.APPLICATION_NAME);
			sendEvent(context, "Number of user", "Open", label);
		}
	}

	public static void sendCardEvent(Context context, String label) {
		sendEvent(context, "Card", label, LocaleUtil.getString(context, LocaleUtil.StringKey.APPLICATION_NAME));
	}

	public static void sendButtonEvent(Context context, String category, String label) {
		sendEvent(context, category, "Button pressed", label);
	}

	private static Tracker getActivityTracker(Activity activity) {
		return getTracker((Application) activity.getApplication());
	}

	public static void sendNotificationEvent(Context context, String label) {
		sendEvent(context, "Notification", label, LocaleUtil.getString(context, LocaleUtil.StringKey.APPLICATION_NAME));
	}

	public static void sendLicensingEvent(Context context, String label) {
		sendEvent(context, "Licensing", label, LocaleUtil.getString(context, LocaleUtil.StringKey.APPLICATION_NAME));	}
}
