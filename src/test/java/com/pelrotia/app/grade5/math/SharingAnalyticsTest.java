/*
 * Drives sharing and analytics from a started app: the side menu's and the result screen's share
 * buttons, the score popup, and the hits AnalyticsTracker records in GoogleAnalytics. Share taps
 * are checked through the intents Robolectric records, read with next or
 * getNextStartedActivityForResult. Apps are installed by registering activities and intent filters
 * on the package manager. Analytics checks filter the recorded hits by type and name through hits,
 * which depends on clearHits emptying the record before each test. The monthly test instead sets
 * the stored last-open time directly and calls sendScreenView.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.screens.ResultFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.BeltResources;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing (Facebook, Twitter, Google+) and analytics, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingAnalyticsTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	@Before
	public void clearHits() {
		// The record of hits is static in GoogleAnalytics, so clearing it before each test makes
		// counts such as exactly one Open event refer to this test only.
		GoogleAnalytics.clearRecordedHits();
	}

	@Test
	public void sharingAndAnalyticsFromStart() throws Exception {
		NavigationActivity home = UiSteps.start();
		// The start sends screen views, and the monthly open event once.
		assertTrue(hits("screenview", null).size() > 0);
		// Exactly one Open event after the start, however many screen views it sends.
		assertEquals(1, hits("event", "Open").size());

		// The side menu's share section: each missing app is offered from the store, each present one gets the share.
		UiSteps.click(home.findViewById(R.id.share));
		// No share app is installed yet, so each tap must show its missing-app dialog;
		// assertMissingDialog dismisses it, so the next tap's dialog is the latest one.
		UiSteps.click(home.findViewById(R.id.shareFacebook));
		assertMissingDialog(home, R.string.dialog_facebook_missing);
		UiSteps.click(home.findViewById(R.id.shareTwitter));
		assertMissingDialog(home, R.string.dialog_twitter_missing);
		UiSteps.click(home.findViewById(R.id.shareGoogle));
		assertMissingDialog(home, R.string.dialog_google_plus_missing);
		// From here the three packages resolve, so the same taps start share intents instead.
		installApps(home);
		UiSteps.click(home.findViewById(R.id.shareFacebook));
		assertShare(next(home), "com.facebook.katana", home.getString(R.string.facebook_feed_description));
		UiSteps.click(home.findViewById(R.id.shareTwitter));
		// The tweet goes to an explicit composer component, so its class name is checked rather
		// than its package.
		Intent tweet = next(home);
		assertEquals("com.twitter.android.composer.ComposerActivity", tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(home.getString(R.string.twitter_feed_message)));
		UiSteps.click(home.findViewById(R.id.shareGoogle));
		// This share is started for a result, so it is read from that queue rather than through
		// next.
		assertShare(shadowOf(home).getNextStartedActivityForResult().intent, "com.google.android.apps.plus",
				home.getString(R.string.googleplus_feed_message));

		// The result screen of a test that reaches a new belt: its share buttons go to the three apps.
		Category chapter = new LessonDao(home).listByTheme(new ContentDao(home).listAll().get(0)).get(0);
		// Six good answers in 30 of 60 seconds, the result that raises the level, after which the
		// share button comes up.
		home.showFragment(ResultFragment.newInstance(chapter, 6, 30000, 60000));
		AppStartTest.runUntil(() -> home.getCurrentFragment() instanceof ResultFragment
				&& home.getCurrentFragment().getView().findViewById(R.id.share).getVisibility() == View.VISIBLE, 20000);
		View result = home.getCurrentFragment().getView();
		UiSteps.click(result.findViewById(R.id.share));
		UiSteps.click(result.findViewById(R.id.shareFacebook));
		assertShare(next(home), "com.facebook.katana", chapter.getName());
		UiSteps.click(result.findViewById(R.id.shareTwitter));
		Intent scoreTweet = next(home);
		assertEquals("com.twitter.android.composer.ComposerActivity", scoreTweet.getComponent().getClassName());
		// The tweet names the belt reached, then the total points, then the app.
		int reached = new UserContentDao(home).getOrCreateProgress(new PlayerDao(home).getCurrentPlayer().getId(),
				Preferences.getInstance(home).getCurrentContent()).getLevel();
		// The belt is the one for the level now stored for the current player and content,
		// lowercased in the app's locale as the tweet writes it.
		String belt = BeltResources.getBeltName(reached, home).toLowerCase(LocaleUtil.getLocale());
		String total = ((TextView) result.findViewById(R.id.textViewTotalPoint)).getText().toString();
		assertTrue(scoreTweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				home.getString(R.string.twitter_share_score, belt, total, home.getString(R.string.application_name))));
		UiSteps.click(result.findViewById(R.id.shareGoogle));
		Intent plus = shadowOf(home).getNextStartedActivityForResult().intent;
		assertShare(plus, "com.google.android.apps.plus", chapter.getName());
		// The result screen's share goes out with the JPEG type.
		assertEquals("image/jpeg", plus.getType());

		// The score popup past the first level: its share button goes to Facebook; its screen view is sent once.
		home.showHomeFragment();
		AppStartTest.runUntil(() -> home.getCurrentFragment() instanceof ThemeListFragment, 10000);
		UiSteps.click(home.findViewById(R.id.imageButtonScore));
		ScorePopupActivity score = UiSteps.next(home, ScorePopupActivity.class);
		UiSteps.click(score.findViewById(R.id.imageButtonShareFacebook));
		assertShare(shadowOf(score).getNextStartedActivity(), "com.facebook.katana", home.getString(R.string.facebook_feed_description));
		String screen = home.getString(R.string.score_popup_activity);
		// Opening the popup sends its screen view once; reopening it adds none, because a repeated
		// screen view is skipped.
		assertEquals(1, hits("screenview", screen).size());
		score.finish();
		UiSteps.click(home.findViewById(R.id.imageButtonScore));
		UiSteps.next(home, ScorePopupActivity.class).finish();
		assertEquals(1, hits("screenview", screen).size());

		// Offline, nothing is sent.
		int sent = GoogleAnalytics.getRecordedHits().size();
		// No active network: the power-ups screen opened next must record no hit, so the count
		// stays at sent.
		shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		UiSteps.click(home.findViewById(R.id.powerUps));
		UiSteps.next(home, PowerUpsActivity.class);
		assertEquals(sent, GoogleAnalytics.getRecordedHits().size());
	}

	/** With social sharing off in the settings, no share button shows and the menu's share section says so. */
	@Test
	public void sharingOffHidesShareButtons() throws Exception {
		NavigationActivity home = UiSteps.start();
		Preferences.getInstance(home).setSocialNetworkEnabled(false);
		// Level 2 is past the first level, where the popup would otherwise offer its share button,
		// so the hidden button comes from the setting alone.
		setLevel(home, 2);

		UiSteps.click(home.findViewById(R.id.share));
		assertMissingDialog(home, R.string.dialog_sharing_unavailable);
		UiSteps.click(home.findViewById(R.id.imageButtonScore));
		ScorePopupActivity score = UiSteps.next(home, ScorePopupActivity.class);
		assertEquals(View.GONE, score.findViewById(R.id.imageButtonShareFacebook).getVisibility());
		// WIN_COINS_RATING is set before the refill screen is built; its share button must still
		// stay GONE.
		Preferences.getInstance(home).putBoolean(Preferences.PrefKey.WIN_COINS_RATING, true);
		CoinsRefillActivity refill = Robolectric.buildActivity(CoinsRefillActivity.class).setup().get();
		assertEquals(View.GONE, refill.findViewById(R.id.shareFacebook).getVisibility());
	}

	/** The monthly open event goes once a month, whatever the screens; a repeated screen view is skipped. */
	@Test
	public void monthlyEventOnceAMonthAndRepeatedViewSkipped() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Preferences preferences = Preferences.getInstance(activity);
		// Last month's open time makes the next screen view due for the Open event.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		preferences.setLastMonthlyOpenTime(lastMonth.getTimeInMillis());

		// Screens A, B, B: the first view sends Open and moves the stored time forward; the second
		// B repeats the last screen and is not sent, so B counts 1.
		AnalyticsTracker.sendScreenView(activity, "Screen A");
		AnalyticsTracker.sendScreenView(activity, "Screen B");
		AnalyticsTracker.sendScreenView(activity, "Screen B");
		assertEquals(1, hits("event", "Open").size());
		assertEquals(1, hits("screenview", "Screen B").size());
		assertTrue(preferences.getLastMonthlyOpenTime() > lastMonth.getTimeInMillis());

		// A second ago falls within the month, so no new Open; Screen A counts 2 because the last
		// view was B, not A.
		preferences.setLastMonthlyOpenTime(System.currentTimeMillis() - 1000);
		AnalyticsTracker.sendScreenView(activity, "Screen A");
		assertEquals(1, hits("event", "Open").size());
		assertEquals(2, hits("screenview", "Screen A").size());
	}

	/** The last activity started that is not one of the app's own screens (earlier ones are passed over). */
	private static Intent next(Activity activity) {
		// Drains every started intent so that later taps start from an empty queue. It keeps the
		// earliest one whose component is null or belongs to another package, and returns null
		// when none matches.
		Intent found = null;
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
			if (found == null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity.getPackageName()))) {
				found = intent;
			}
		}
		return found;
	}

	private static void setLevel(Context context, int level) {
		UserContentDao progresses = new UserContentDao(context);
		// Writes the level straight into the player's progress for the current content, without
		// playing a test.
		Progress progress = progresses.getOrCreateProgress(new PlayerDao(context).getCurrentPlayer().getId(),
				Preferences.getInstance(context).getCurrentContent());
		progress.setLevel(level);
		progresses.update(progress);
	}

	/** Facebook, Twitter and Google+ apps on the device. */
	private static void installApps(Context context) {
		// UiSteps installs Facebook; the other two get an activity with an ACTION_SEND filter for
		// text and JPEG, so their share intents resolve.
		UiSteps.installFacebook(context);
		for (ComponentName app : new ComponentName[] {
				new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"),
				new ComponentName("com.google.android.apps.plus", "com.google.android.apps.plus.ShareActivity") }) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("text/plain");
				filter.addDataType("image/jpeg");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// addDataType declares a checked exception, which is rethrown unchecked so the
				// helper needs no throws clause.
				throw new IllegalStateException(e);
			}
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
		}
	}

	private static void assertMissingDialog(Activity activity, int messageId) {
		// The latest dialog must be showing with the expected message; it is then dismissed so the
		// next check sees a new one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}

	private static void assertShare(Intent share, String app, String text) {
		// An ACTION_SEND aimed at the app's package, whose text contains the expected words.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app, share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(text));
	}

	/** The recorded hits of a type ("screenview", "event"), with that screen name or event action when given. */
	private static List<Map<String, String>> hits(String type, String name) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> hit : GoogleAnalytics.getRecordedHits()) {
			// Events match on their "action" field and screen views on "screenName"; a null name
			// keeps every hit of the type.
			if (type.equals(hit.get(GoogleAnalytics.HIT_TYPE)) && (name == null
					|| name.equals(hit.get(type.equals("event") ? "action" : "screenName")))) {
				found.add(hit);
			}
		}
		return found;
	}
}
