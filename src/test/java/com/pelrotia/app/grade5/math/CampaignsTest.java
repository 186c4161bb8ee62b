/*
 * Tests ad campaigns end to end against the RunningServers rule: each test publishes a zip built
 * by campaignArchive on the local server, imports a feed naming it through JsonContentImporter,
 * and calls CampaignDownloads.fetchAndProcess, which must return 777 before anything shown is
 * checked. Every date comes from day(), so each run sees the campaign relative to the current UTC
 * day. Banners are read back by clicking their image and taking the URL of the next started
 * activity, and interstitials by waiting in UiSteps.startedFor for an InterstitialAdActivity
 * intent, which the test then builds itself. The last test calls FreshProcess.reset to check that
 * the skin is loaded again at a new start.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.AdCampaignItemDao;
import com.pelrotia.app.grade5.math.dao.BannerAdDao;
import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.BannerAd;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.ads.SkinManager;
import com.pelrotia.app.grade5.math.util.download.CampaignDownloads;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.app.grade5.math.widget.AdBannerView;
import com.pelrotia.app.grade5.math.widget.BannerAdManager;
import com.pelrotia.app.grade5.math.widget.CampaignTextView;
import com.pelrotia.app.grade5.math.widget.ThemeCellView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A campaign named in the feed: its archive fetched from the servers' stand-in and imported by CourseUpdateTask,
 * its house banner in the chapter list, its interstitial, its skin, the update and end notices, and the end of
 * ads after the remove-ads purchase; then banner rotation and capping, the exercise's banner cycle and
 * interstitial interval, the campaign dates, the splash's startup video, and the skin loaded at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignsTest {

	/**
	 * Gives servers.get().publish, which serves the archives at the URLs built by
	 * UiSteps.serverUrl in the feeds.
	 */
	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Runs before each test so that storage checks during the archive download and unpacking find
	 * free space, with the same figures AppStartTest.launch registers.
	 */
	@Before
	public void storageHasRoom() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** A day relative to today, in the feed's date format. */
	static String day(int offset) {
		// Locale.US and the UTC zone keep the yyyy-MM-dd text independent of the JVM defaults;
		// Calendar.add rolls over month and year ends, so day(-1) is always the day before day(0).
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.add(Calendar.DAY_OF_YEAR, offset);
		return format.format(calendar.getTime());
	}

	/**
	 * A 320×50 image of one colour, compressed as lossless PNG; its colour only tells the
	 * archive's three images apart.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The same file object sits under all three size keys, so whichever size the app chooses
	 * resolves to one image; capping is the number of showings the tests expect, with 0 treated as
	 * unlimited.
	 */
	private static JSONObject banner(String image, int capping, String url) {
		JSONObject file = new JSONObject().put("url", image);
		return new JSONObject().put("image_small", file).put("image_medium", file).put("image_large", file)
				.put("capping", capping).put("url", url);
	}

	/** The campaign archive: data.json, two banners, and a skin naming the quiz brand. */
	static byte[] campaignArchive(String name, String start, String end) throws Exception {
		return campaignArchive(name, start, end, new JSONArray());
	}

	/**
	 * Banner a has capping 0 and banner b capping 1, which is why
	 * bannersRotateAndCappedOneStopsAfterItsShowings expects b exactly once.
	 */
	static byte[] campaignArchive(String name, String start, String end, JSONArray videos) throws Exception {
		JSONObject data = new JSONObject().put("name", name).put("start_date", start).put("end_date", end).put("version", 1)
				.put("advertizer", new JSONObject().put("name", "Math Club"))
				.put("banner_ads", new JSONArray().put(banner("banner_a.png", 0, "http://127.0.0.1/a"))
						.put(banner("banner_b.png", 1, "http://127.0.0.1/b")))
				.put("interstitial_image_ads", new JSONArray().put(banner("full.png", 0, "http://127.0.0.1/full")))
				.put("interstitial_video_ads", videos);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Try-with-resources closes the ZipOutputStream, which writes the archive's central
		// directory; the bytes are only taken after that, since before it the archive is
		// incomplete.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			put(zip, "data.json", data.toString().getBytes(StandardCharsets.UTF_8));
			put(zip, "banner_a.png", png(0xFF2E7D32));
			put(zip, "banner_b.png", png(0xFF1565C0));
			put(zip, "full.png", png(0xFFF9A825));
			// Only the entry name matters here: the video entries passed in by
			// splashShowsTheReadyStartupVideoOnce refer to intro.mp4.
			put(zip, "intro.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
			// The skin overrides the string quiz_inedit and the colour splashscreen_title_color,
			// which the tests later read back as "Summer quiz" and 0xFFC62828.
			put(zip, "skinning/strings.json", "{\"quiz_inedit\": \"Summer quiz\"}".getBytes(StandardCharsets.UTF_8));
			put(zip, "skinning/colors.json", "{\"splashscreen_title_color\": \"#C62828\"}".getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] body) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(body);
		zip.closeEntry();
	}

	/** The shipped feed with one campaign whose data is the given URL. */
	static InputStream feedWithCampaign(Context context, String name, String start, String end, String data) throws Exception {
		// The feed's campaign entry uses start and end, while data.json inside the archive uses
		// start_date and end_date; data is the URL the archive is fetched from.
		return feed(context, new JSONArray().put(new JSONObject().put("name", name).put("start", start)
				.put("end", end).put("version", 1).put("quiz", "").put("data", data)));
	}

	static InputStream feed(Context context, JSONArray campaigns) throws Exception {
		// Replaces the shipped feed's ad_campaigns; an empty array, as used later, lists no
		// campaign at all.
		JSONObject feed = UiSteps.shippedFeed(context).put("ad_campaigns", campaigns);
		return new ByteArrayInputStream(feed.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The first view of the type under the view, or null. */
	private static <T extends View> T first(View view, Class<T> type) {
		List<T> found = UiSteps.findAll(view, type);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void campaignFromTheFeedShowsItsBannerInTheChapterList() throws Exception {
		// The launch goes through the splash and the pack install, so the campaign is imported
		// into an app that has already finished starting.
		NavigationActivity activity = AppStartTest.launch(System.out);
		// The notification is for French starts only.
		assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		servers.get().publish("files/summer.zip", campaignArchive("Summer", day(-1), day(10)));
		// The import counts one campaign, but findReady stays null until the archive has been
		// fetched and processed.
		assertEquals(1, JsonContentImporter.importFromStream(
				feedWithCampaign(activity, "Summer", day(-1), day(10), UiSteps.serverUrl("files/summer.zip")), activity));
		PromoItem campaign = new QuizDao(activity).findByName("Summer");
		assertNotNull(campaign);
		assertNull(new QuizDao(activity).findReady());

		assertEquals(777, CampaignDownloads.fetchAndProcess(activity, campaign));
		assertNotNull(new QuizDao(activity).findReady());
		// SkinManager already answers with the archive's string, before any screen that uses it is
		// shown.
		assertEquals("Summer quiz", SkinManager.getString(activity, R.string.quiz_inedit));

		// Opening the first theme leads to the chapter list, whose house banner comes from the
		// campaign.
		first(activity.getWindow().getDecorView(), ThemeCellView.class).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
		AdBannerView shown = first(activity.getCurrentFragment().getView(), AdBannerView.class);
		assertNotNull(shown);
		ImageView image = first(shown, ImageView.class);
		UiSteps.click(image);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		String url = page.getData().toString();
		// Either banner may be chosen for the first showing, so both URLs are accepted.
		assertTrue(url, url.equals("http://127.0.0.1/a") || url.equals("http://127.0.0.1/b"));

		// Leaving a test: the campaign's interstitial, closed by its button.
		BannerAdController.showInterstitial(activity);
		// Robolectric only records started activities, so the test waits for the intent and builds
		// the interstitial from it.
		Intent full = UiSteps.startedFor(activity, InterstitialAdActivity.class, 20000);
		InterstitialAdActivity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class, full).setup().get();
		assertNotNull(((ImageView) interstitial.findViewById(R.id.imageView)).getDrawable());
		interstitial.findViewById(R.id.btnCloseImageInterstitial).performClick();
		assertTrue(interstitial.isFinishing());

		// A skinned text; then a new version of the ongoing campaign prompts a restart, and its end shows its notice.
		CampaignTextView brand = new CampaignTextView(activity, null);
		brand.setTextResId(R.string.quiz_inedit);
		assertEquals("Summer quiz", brand.getText().toString());
		// The same campaign name with version 2 is what asks for a restart; idling lets the dialog
		// appear.
		JsonContentImporter.importFromStream(feed(activity, new JSONArray().put(new JSONObject().put("name", "Summer")
				.put("start", day(-1)).put("end", day(10)).put("version", 2).put("quiz", "").put("data", UiSteps.serverUrl("files/summer.zip")))), activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.dialog_restart_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A feed with no campaigns ends the ongoing one and shows its end notice.
		JsonContentImporter.importFromStream(feed(activity, new JSONArray()), activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.on_going_campaign_delete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The remove-ads purchase records the marker that the banner and the interstitials' callers check.
		assertTrue(BannerAdController.shouldShowBanner(activity));
		// After recordAdSeen, shouldShowBanner turns false and create returns null instead of a
		// banner.
		BannerAdController.recordAdSeen(activity);
		assertFalse(BannerAdController.shouldShowBanner(activity));
		assertNull(BannerAdController.create(activity, new FrameLayout(activity)));
	}

	/**
	 * Returns null when there is no image or it is detached; otherwise clicks it and consumes the
	 * next started intent to read the URL.
	 */
	private static String shownUrl(Activity activity, BannerAdManager banner) {
		return shownUrl(activity, banner.getView());
	}

	private static String shownUrl(Activity activity, View banner) {
		ImageView image = first(banner, ImageView.class);
		if (image == null || image.getParent() == null) {
			return null;
		}
		UiSteps.click(image);
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	@Test
	public void bannersRotateAndCappedOneStopsAfterItsShowings() throws Exception {
		// A plain Activity is enough here, since the banner is created directly in a detached
		// FrameLayout.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Start and end are both today, and the campaign still counts as running.
		servers.get().publish("files/summer.zip", campaignArchive("Summer", day(0), day(0)));
		JsonContentImporter.importFromStream(feedWithCampaign(activity, "Summer", day(0), day(0), UiSteps.serverUrl("files/summer.zip")), activity);
		assertEquals(777, CampaignDownloads.fetchAndProcess(activity, new QuizDao(activity).findByName("Summer")));

		// Ends today: still on. Banner b may show once, a any number of times.
		BannerAdManager banner = BannerAdController.create(activity, new FrameLayout(activity));
		assertNotNull(banner);
		List<String> shown = new ArrayList<String>();
		// Five readings in all, the first showing plus four requestAd calls: b once and a four
		// times, 1 + 4 = 5.
		shown.add(shownUrl(activity, banner));
		for (int i = 0; i < 4; i++) {
			banner.requestAd(BannerAdController.buildAdRequest(activity));
			shown.add(shownUrl(activity, banner));
		}
		assertEquals(shown.toString(), 1, Collections.frequency(shown, "http://127.0.0.1/b"));
		assertEquals(shown.toString(), 4, Collections.frequency(shown, "http://127.0.0.1/a"));
		// Every capped banner must have used up its showings after the loop.
		for (BannerAd ad : new AdCampaignItemDao(activity).listAll()) {
			assertTrue(!ad.isCapped() || ad.getCappingLeft() == 0);
		}
	}

	@Test
	public void campaignOutsideItsDatesGivesWayToMobileAdsAndEndedOneIsRemoved() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Starting tomorrow, the archive is still fetched, but findReady stays null and the banner
		// is not an AdBannerView.
		servers.get().publish("files/autumn.zip", campaignArchive("Autumn", day(1), day(30)));
		JsonContentImporter.importFromStream(feedWithCampaign(activity, "Autumn", day(1), day(30), UiSteps.serverUrl("files/autumn.zip")), activity);
		PromoItem autumn = new QuizDao(activity).findByName("Autumn");
		assertEquals(777, CampaignDownloads.fetchAndProcess(activity, autumn));
		assertNull(new QuizDao(activity).findReady());
		BannerAdManager banner = BannerAdController.create(activity, new FrameLayout(activity));
		assertFalse(banner.getView() instanceof AdBannerView);

		// The feed now says it ended yesterday: it is not fetched again, and the next import removes its row and files.
		File files = FileUtils.getCampaignFile(activity, autumn);
		assertTrue(files.exists());
		InputStream ended = feedWithCampaign(activity, "Autumn", day(-30), day(-1), UiSteps.serverUrl("files/autumn.zip"));
		// mark on a ByteArrayInputStream lets reset rewind to the start, so the same feed can be
		// imported twice.
		ended.mark(Integer.MAX_VALUE);
		JsonContentImporter.importFromStream(ended, activity);
		// After the first import of the ended dates the row still exists, yet startDownload
		// refuses it; only the second import removes the row and its files.
		assertFalse(CampaignManager.startDownload(activity, new QuizDao(activity).findByName("Autumn"), null));
		ended.reset();
		JsonContentImporter.importFromStream(ended, activity);
		assertNull(new QuizDao(activity).findByName("Autumn"));
		assertFalse(files.exists());
	}

	@Test
	public void splashShowsTheReadyStartupVideoOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Built from the launch intent without waiting for the splash, so the campaign becomes
		// ready while that activity is running.
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, launch).setup().get();
		// The video's url names the archive's intro.mp4 entry; minimum_playback is 0.
		JSONArray videos = new JSONArray().put(new JSONObject().put("video", new JSONObject().put("url", "intro.mp4"))
				.put("minimum_playback", 0).put("presentation", 1).put("url", "http://127.0.0.1/intro"));
		servers.get().publish("files/winter.zip", campaignArchive("Winter", day(-1), day(5), videos));
		JsonContentImporter.importFromStream(feedWithCampaign(activity, "Winter", day(-1), day(5), UiSteps.serverUrl("files/winter.zip")), activity);
		assertEquals(777, CampaignDownloads.fetchAndProcess(activity, new QuizDao(activity).findByName("Winter")));

		Intent startup = UiSteps.startedFor(activity, InterstitialAdActivity.class, 20000);
		assertNotNull(startup);
		// The IS_STARTUP extra marks the video as the splash's startup showing.
		assertTrue(startup.getBooleanExtra("IS_STARTUP", false));
		ActivityController<InterstitialAdActivity> ad = Robolectric.buildActivity(InterstitialAdActivity.class, startup).setup();
		ad.get().findViewById(R.id.btnVideoWaitOrClose).performClick();
		assertTrue(ad.get().isFinishing());
		ad.pause().stop().destroy();
		// After the video has been closed and destroyed, no further showing is available, so it
		// runs only once.
		assertNull(new BannerAdDao(activity).findNextAvailable());
	}

	@Test
	public void exerciseBannerCycleRotatesAndEveryThirdNavigationShowsTheInterstitial() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		servers.get().publish("files/summer.zip", campaignArchive("Summer", day(-1), day(10)));
		JSONObject feed = new JSONObject(new String(feedWithCampaign(activity, "Summer", day(-1), day(10),
				UiSteps.serverUrl("files/summer.zip")).readAllBytes(), StandardCharsets.UTF_8));
		// banner_timelaps 5 and banner_duration 10 are added to the feed before import, so the
		// controller's cycle uses them.
		feed.put("banner_timelaps", 5).put("banner_duration", 10);
		JsonContentImporter.importFromStream(new ByteArrayInputStream(feed.toString().getBytes(StandardCharsets.UTF_8)), activity);
		assertEquals(777, CampaignDownloads.fetchAndProcess(activity, new QuizDao(activity).findByName("Summer")));
		RelativeLayout root = new RelativeLayout(activity);
		LinearLayout container = new LinearLayout(activity);
		// The container gets a 320×50 slot in a root set as content view, so the banner is laid
		// out on screen.
		root.addView(container, new RelativeLayout.LayoutParams(320, 50));
		activity.setContentView(root);

		BannerAdController controller = new BannerAdController(activity, container);
		controller.register();
		// Sent after register, so the controller's receiver gets the connectivity change.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Hidden for the feed's banner_timelaps seconds, then shown for its banner_duration seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertTrue(controller.isAdVisible());
			AdBannerView banner = first(container, AdBannerView.class);
			shown.add(shownUrl(activity, banner));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertEquals(shown.toString(), 2, Collections.frequency(shown, "http://127.0.0.1/a"));
		assertEquals(shown.toString(), 1, Collections.frequency(shown, "http://127.0.0.1/b"));

		for (int i = 1; i <= 3; i++) {
			controller.onNavigate();
			// Only the third navigation starts the interstitial; for the first two, startedFor
			// waits 2 seconds and returns null.
			assertEquals(i == 3, UiSteps.startedFor(activity, InterstitialAdActivity.class, 2000) != null);
		}
		controller.unregister();
		controller.release();
	}

	@Test
	public void nextStartLoadsTheOngoingCampaignSkinOnTheSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<NavigationActivity> first = Robolectric.buildActivity(NavigationActivity.class, launch).setup();
		// Without a skin the splash shows its own logos.
		for (int logo : new int[] { R.id.imageViewItoochLogo, R.id.imageViewPoweredByPelrotia }) {
			assertNotNull(((ImageView) first.get().findViewById(logo)).getDrawable());
		}
		servers.get().publish("files/summer.zip", campaignArchive("Summer", day(-1), day(10)));
		JsonContentImporter.importFromStream(feedWithCampaign(app, "Summer", day(-1), day(10), UiSteps.serverUrl("files/summer.zip")), app);
		assertEquals(777, CampaignDownloads.fetchAndProcess(app, new QuizDao(app).findByName("Summer")));
		shadowOf(Looper.getMainLooper()).idle();
		// The first activity is destroyed only after the looper has run the work left by the
		// fetch.
		first.pause().stop().destroy();

		// A new process: nothing of the skin is in memory.
		FreshProcess.reset();
		NavigationActivity next = Robolectric.buildActivity(NavigationActivity.class, launch).setup().get();
		// Waits until the skin's colour has been loaded into memory again before its string and
		// its colour on the app name are checked.
		AppStartTest.runUntil(() -> SkinManager.getColor("splashscreen_title_color") != null, 10000);
		assertEquals("Summer quiz", SkinManager.getString(next, R.string.quiz_inedit));
		AppStartTest.runUntil(() -> ((TextView) next.findViewById(R.id.appNameTextView)).getCurrentTextColor() == 0xFFC62828, 5000);
		assertEquals(0xFFC62828, ((TextView) next.findViewById(R.id.appNameTextView)).getCurrentTextColor());
	}
}
