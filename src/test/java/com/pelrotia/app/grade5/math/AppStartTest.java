package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.screens.BaseSplashFragment;
import com.pelrotia.app.grade5.math.screens.ProductSelectionScreen;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.widget.ContentRow;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: the launcher activity that the manifest declares, with the manifest's Application, the servers'
 * stand-in on loopback, and the splash's real flow; prints what the screen then shows.
 * Run alone as the README's start command: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Starts the launcher activity and lets the splash run. A first start shows the content library, where a player
	 * taps the shipped pack: it installs from the prepackaged archive, and a second tap opens its theme list.
	 */
	public static NavigationActivity launch(PrintStream out) throws Exception {
		FreshProcess.reset();
		Context context = RuntimeEnvironment.getApplication();
		// The emulated device's storage has room (Robolectric's StatFs reports none).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		NavigationActivity activity = (NavigationActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		runUntil(() -> !(activity.getCurrentFragment() instanceof BaseSplashFragment), 60000);
		print(out, activity);
		if (activity.getCurrentFragment() instanceof ProductSelectionScreen) {
			ContentRow row = UiSteps.findAll(activity.getCurrentFragment().getView(), ContentRow.class).get(0);
			row.performClick();
			runUntil(() -> new PackDao(activity).findCurrent().isInstalled()
					&& !DownloadManager2.getInstance(activity).isBusy(), 60000);
			for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog != null && dialog.isShowing();
					dialog = ShadowDialog.getLatestDialog()) {
				dialog.dismiss();
			}
			row.performClick();
			runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 10000);
			print(out, activity);
		}
		return activity;
	}

	/** Runs the main looper, and lets background work go on, until the condition holds or the time is up. */
	public static void runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void print(PrintStream out, NavigationActivity activity) {
		out.println("Screen: " + activity.getCurrentFragment().getClass().getSimpleName());
		for (String text : shownTexts(activity)) {
			out.println("  " + text.replace('\n', ' '));
		}
	}

	/** The texts of the visible text views of the activity's window, in layout order. */
	public static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void startArrivesAtThemeListWithShippedThemes() throws Exception {
		NavigationActivity activity = launch(System.out);
		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
		List<String> texts = shownTexts(activity);
		for (Lesson theme : new ContentDao(activity).listAll()) {
			assertTrue(theme.getTitle(), texts.contains(theme.getTitle()));
		}
	}
}
