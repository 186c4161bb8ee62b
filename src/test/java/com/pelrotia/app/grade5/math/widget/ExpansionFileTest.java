package com.pelrotia.app.grade5.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.RunningServers;
import com.pelrotia.app.grade5.math.UiSteps;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.screens.BaseSplashFragment;
import com.pelrotia.app.grade5.math.screens.ExpansionSplashFragment;
import com.pelrotia.app.grade5.math.screens.ObbDownloadFragment;
import com.pelrotia.app.grade5.math.screens.ProductSelectionScreen;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.expansion.ObbLocator;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The edition whose pack comes in the expansion (OBB) file: the splash finds it through ObbLocator and
 * installs the pack from it, or has the expansion downloader fetch it and offers a retry when that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Starts the launcher in the expansion-file edition (the switches LocaleUtil answers, set as that
	 * edition's resources would), with the expansion file delivered or not.
	 */
	private static NavigationActivity start(boolean downloadScreens, boolean obbDelivered) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Map<Integer, Boolean> edition = new HashMap<Integer, Boolean>();
		edition.put(R.bool.edition_needs_expansion, true);
		edition.put(R.bool.edition_use_expansion_file, true);
		edition.put(R.bool.edition_uses_download_screens, downloadScreens);
		Resources base = app.getResources();
		@SuppressWarnings("deprecation")
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return edition.containsKey(id) ? edition.get(id) : super.getBoolean(id);
			}
		};
		// The application's resources (what LocaleUtil reads the switches from).
		Context impl = ((ContextWrapper) app).getBaseContext();
		Field field = impl.getClass().getDeclaredField("mResources");
		field.setAccessible(true);
		field.set(impl, resources);

		if (obbDelivered) {
			File obb = ObbLocator.getObbFile(app);
			obb.getParentFile().mkdirs();
			try (InputStream in = app.getResources().openRawResource(R.raw.export_cours)) {
				Files.write(obb.toPath(), in.readAllBytes());
			}
		}
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(NavigationActivity.class, launch).setup().get();
	}

	@Test
	public void downloadSplashInstallsThePackFromTheDeliveredExpansionFile() throws Exception {
		NavigationActivity activity = start(true, true);
		assertEquals(ObbDownloadFragment.class, activity.getCurrentFragment().getClass());
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 60000);

		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);
		assertTrue(new PackDao(activity).findCurrent().isInstalled());
		assertNotEquals(-1, Preferences.getInstance(activity).getInt("OBB_VERSION"));
		assertTrue(AppStartTest.shownTexts(activity).contains("Fractions"));
	}

	@Test
	public void expansionSplashGoesOnWithTheDeliveredFileAndTheLibraryInstallsFromIt() throws Exception {
		NavigationActivity activity = start(false, true);
		assertTrue(activity.getCurrentFragment() instanceof ExpansionSplashFragment);
		AppStartTest.runUntil(() -> !(activity.getCurrentFragment() instanceof BaseSplashFragment), 30000);

		// Nothing is installed yet: the library shows the pack, which installs from the expansion file.
		assertTrue(activity.getCurrentFragment() instanceof ProductSelectionScreen);
		assertNotEquals(-1, Preferences.getInstance(activity).getInt("OBB_VERSION"));
		ContentRow row = ContentPacksTest.row(activity, "math5");
		assertEquals(15, row.state);
		UiSteps.click(row);
		AppStartTest.runUntil(() -> row.state == 777, 30000);
		assertEquals(777, row.state);
		assertTrue(new PackDao(activity).findByUniqueId("math5").isInstalled());
	}

	@Test
	public void aMissingExpansionFileIsAskedOfTheDownloaderWithARetry() throws Exception {
		NavigationActivity activity = start(true, false);
		AlertDialog failed = ContentPacksTest.awaitDialog(activity, R.string.state_failed_fetching_url);

		// The downloader needs the licence, which the licence service refuses: its state is shown, with a retry.
		assertEquals(ObbDownloadFragment.class, activity.getCurrentFragment().getClass());
		assertEquals(activity.getString(R.string.state_failed_unlicensed),
				((TextView) activity.findViewById(R.id.statusText)).getText().toString());

		// Retry asks the downloader again, which answers the same: the retry is offered again.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStartTest.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != failed, 10000);
		assertNotSame(failed, ContentPacksTest.awaitDialog(activity, R.string.state_failed_fetching_url));
		assertTrue(activity.getCurrentFragment() instanceof ObbDownloadFragment);
		assertFalse(new PackDao(activity).findCurrent().isInstalled());
	}
}
