package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.screens.TutorialFragment;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.widget.ChapterRow;
import com.pelrotia.app.grade5.math.widget.ThemeCellView;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** What the tests do on the app's screens as a user does: start, tap, open a theme or chapter, play the page's part. */
public final class UiSteps {

	private UiSteps() {
	}

	/** The app's start (AppStartTest.launch), arriving at the theme list. */
	static NavigationActivity start() throws Exception {
		NavigationActivity home = AppStartTest.launch(System.out);
		assertTrue(home.getCurrentFragment() instanceof ThemeListFragment);
		return home;
	}

	/** Runs the main looper, and lets background work go on, for the given time (AppStartTest.runUntil). */
	public static void idle(long ms) throws InterruptedException {
		AppStartTest.runUntil(() -> false, ms);
	}

	/** A tap, a second after the last one (the app ignores quicker taps). */
	public static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of the given type under the view (not looking inside one found). */
	public static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the theme cell at the given place (from 0) of the theme list once the click throttle lets it; waits for its chapters. */
	static void openTheme(NavigationActivity activity, int theme) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		findAll(activity.getCurrentFragment().getView(), ThemeCellView.class).get(theme).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
	}

	/** Taps the chapter row at the given place (from 0) of the chapter list; waits for its exercise. */
	static ExerciseFragment openChapter(NavigationActivity activity, int chapter) throws InterruptedException {
		AppStartTest.runUntil(() -> findAll(activity.getCurrentFragment().getView(), ChapterRow.class).size() > chapter, 10000);
		findAll(activity.getCurrentFragment().getView(), ChapterRow.class).get(chapter).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ExerciseFragment, 10000);
		return (ExerciseFragment) activity.getCurrentFragment();
	}

	/** The first exercise shows the tutorial, which locks the screen's buttons until "ready". */
	static void skipTutorial(NavigationActivity activity) throws InterruptedException {
		if (TutorialFragment.shown) {
			activity.findViewById(R.id.ready).performClick();
			idle(0);
		}
	}

	/**
	 * From the theme list, opens the chapter at the given places (theme, chapter, from 0) and lets the page load
	 * questions, pressing Next, until the loaded one satisfies the condition.
	 */
	static ExerciseFragment openExercise(NavigationActivity activity, int theme, int chapter,
			Predicate<ExerciseFragment> until) throws Exception {
		openTheme(activity, theme);
		ExerciseFragment exercise = openChapter(activity, chapter);
		skipTutorial(activity);
		for (int i = 0; i < 20; i++) {
			send(exercise, "itooch://loadExercice/finished", 0);
			if (until.test(exercise)) {
				return exercise;
			}
			exercise.getView().findViewById(R.id.imageButtonNext).performClick();
		}
		throw new AssertionError("No such question in the chapter");
	}

	/**
	 * What the exercise page does (Robolectric's web view runs no JavaScript): sends an itooch:// URL, which the web
	 * view hands to its client; then runs the looper for the given time.
	 */
	static void send(ExerciseFragment exercise, String url, long ms) throws InterruptedException {
		WebView page = (WebView) exercise.getView().findViewById(R.id.webViewExercice);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		idle(ms);
	}

	/** Builds the activity of the given type that the given one started, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** The first intent for the given type among those the activity started since the last look (the others, e.g. popups, are passed over). */
	static Intent started(Activity from, Class<?> type) {
		Intent found = null;
		for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
			if (found == null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				found = intent;
			}
		}
		assertNotNull(type.getName(), found);
		return found;
	}

	/** The next activity the given one started for the class, waiting for it while the looper runs; null if none came. */
	public static Intent startedFor(Activity from, Class<?> type, long maxMillis) throws InterruptedException {
		Intent[] found = new Intent[1];
		AppStartTest.runUntil(() -> {
			for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
					next = shadowOf(from).getNextStartedActivity()) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		}, maxMillis);
		return found[0];
	}

	/** The feed shipped in the app (res/raw/json), to serve or import changed. */
	public static JSONObject shippedFeed(Context context) throws Exception {
		try (InputStream in = context.getResources().openRawResource(R.raw.json)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The address of the given path on the servers' stand-in (the app.server setting). */
	public static String serverUrl(String path) {
		return URI.create(ApiKeys.PAPERBOY.baseUrl).resolve("/" + path).toString();
	}

	/** The Facebook app on the device. */
	static void installFacebook(Context context) {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(context.getPackageManager()).installPackage(facebook);
	}
}
