package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.stubs.server.AppServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher activity that the manifest declares, with the manifest's Application, the servers'
 * stand-in on loopback, and the splash's real flow; prints what the screen then shows.
 * Run alone as the README's start command: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		servers.start(AppServers.DEFAULT_PORT);
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** Starts the launcher activity and lets the main looper and background work run until the screen is settled. */
	public static NavigationActivity launch(long maxMillis) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		NavigationActivity activity = (NavigationActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof ThemeListFragment)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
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
		NavigationActivity activity = launch(60000);
		List<String> texts = shownTexts(activity);
		System.out.println("Screen: " + activity.getCurrentFragment().getClass().getSimpleName());
		for (String text : texts) {
			System.out.println("  " + text.replace('\n', ' '));
		}
		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
	}
}
