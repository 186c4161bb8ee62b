/*
 * Robolectric tests of licence handling after a full app start. One test drives the activation
 * popup and deep links against a licence route that refuses codes. The other writes expiry dates
 * into preferences and into the current pack, then checks the days left and the expiry dialogs.
 * Both observe results through openMessages(), the messages of alert dialogs still open.
 * closeDialogs() is called before each step so the next wait reacts only to new dialogs.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Licence activation, licence checks and login, from the app's start, against the licence stand-ins
 * (the app's licence route and the store's licensing service both refuse).
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, used to place expiry times one
	 * day in the past.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Clears recorded analytics hits, so the "Not licensed 561" check can only match hits from
	 * this test.
	 */
	@Before
	public void noHits() {
		GoogleAnalytics.clearRecordedHits();
	}

	/** The messages of the dialogs shown and still open. */
	private static List<String> openMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in getShownDialogs(), so isShowing() keeps closed ones out;
			// only alert dialogs with a message are counted.
			if (dialog.isShowing() && dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return messages;
	}

	private static void closeDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}

	private static void submit(ActivateLicenseActivity popup, String code) throws Exception {
		((EditText) popup.findViewById(R.id.textField)).setText(code);
		popup.findViewById(R.id.imageButtonSave).performClick();
		// Waits up to 5000 ms for any dialog. For an empty code none opens; the test then checks,
		// after this wait has ended, that the list is still empty.
		AppStartTest.runUntil(() -> !openMessages().isEmpty(), 5000);
	}

	/**
	 * Flips the connection state of the shadowed active network, so the app's connectivity check
	 * sees the device as offline or online.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(online);
	}

	@Test
	public void splashAndActivationAreRefusedAndTheAppGoesOnUnlicensed() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// the splash's store licence check was refused (NOT_LICENSED): the app's own dontAllow let it go on
		assertTrue(GoogleAnalytics.getRecordedHits().toString().contains("Not licensed 561"));
		assertTrue(Preferences.getInstance(activity).getBoolean(Preferences.PrefKey.APPLICATION_ACCESS_CHECKED, false));
		assertTrue(activity.getCurrentFragment() instanceof ThemeListFragment);

		// side menu -> licence activation
		activity.getRightMenu().toggleMenu();
		// Gives the menu's opening 1000 ms before its licence entry is looked up.
		UiSteps.idle(1000);
		View licence = activity.findViewById(R.id.license);
		assertEquals(View.VISIBLE, licence.getVisibility());
		licence.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivateLicenseActivity.class.getName(), next.getComponent().getClassName());
		ActivateLicenseActivity popup = Robolectric.buildActivity(ActivateLicenseActivity.class, next).setup().get();
		// Dialogs opened while the popup was created are closed, so the first submit starts with
		// no open messages.
		closeDialogs();

		// an empty code is not sent
		submit(popup, "");
		assertTrue(openMessages().isEmpty());
		// a code goes to the licence route, which refuses: the refusal shows and nothing is licensed
		submit(popup, "SCHOOL-2026");
		assertEquals(activity.getString(R.string.license_error), openMessages().get(0));
		// After a refusal the popup stays open for another try.
		assertFalse(popup.isFinishing());
		assertFalse(LicenseClient.checkLicense(activity));
		closeDialogs();
		// offline: the no-connection dialog
		setOnline(false);
		submit(popup, "SCHOOL-2026");
		assertEquals(activity.getString(R.string.dialog_no_connection), openMessages().get(0));
		setOnline(true);
		closeDialogs();

		// a link with code=, or a "code" extra, goes the same way
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("itooch://license?lang=en&code=LINK-1&code=LINK-2"));
		link.setClass(activity, DeepLinkingActivity.class);
		Intent extra = new Intent(activity, DeepLinkingActivity.class).putExtra("code", "EXTRA-1");
		// Each deep link gets its own DeepLinkingActivity, and dialogs are closed first, so the
		// error seen must come from that link.
		for (Intent deepLink : new Intent[] { link, extra }) {
			closeDialogs();
			Robolectric.buildActivity(DeepLinkingActivity.class, deepLink).setup();
			AppStartTest.runUntil(() -> openMessages().contains(activity.getString(R.string.license_error)), 10000);
			assertTrue(openMessages().contains(activity.getString(R.string.license_error)));
		}
		assertFalse(LicenseClient.checkLicense(activity));
	}

	@Test
	public void storedDatesGiveTrialDaysAndExpiryDialogs() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		Preferences prefs = Preferences.getInstance(activity);

		// 14-day temporary access
		new LicenseClient(activity).scheduleTimeout();
		assertEquals(14, LicenseClient.getRemainingDays(activity));
		assertTrue(LicenseClient.checkLicense(activity));

		// an expired licence with its code, and a pack licence that ended: the home screen says both once
		prefs.putString(Preferences.Key.LICENSE_EXPIRATION, String.valueOf(System.currentTimeMillis() - DAY));
		prefs.putString(Preferences.Key.LICENSE_CODE, "OLD-CODE");
		PackDao packs = new PackDao(activity);
		ContentItem pack = packs.findCurrent();
		// The pack's key A holds its expiry time and key B its code, which the dialog shows.
		pack.setEncodedKeyA(String.valueOf(System.currentTimeMillis() - DAY));
		pack.setEncodedKeyB("PACK-CODE");
		packs.update(pack);
		closeDialogs();
		activity.showHomeFragment();
		AppStartTest.runUntil(() -> openMessages().size() >= 2, 10000);
		assertTrue(openMessages().contains(activity.getString(R.string.license_app_expired_code, "OLD-CODE")));
		assertTrue(openMessages().contains(activity.getString(R.string.content_license_expired, "PACK-CODE")));
		assertFalse(LicenseClient.checkLicense(activity));
		// Once the expiry dialogs are shown, the stored code and the pack's expiry are cleared.
		assertNull(prefs.getString(Preferences.Key.LICENSE_CODE, null));
		assertNull(packs.findCurrent().getDecodedKeyA());

		// A second home screen with nothing left to expire shows no dialog within 2000 ms.
		closeDialogs();
		activity.showHomeFragment();
		UiSteps.idle(2000);
		assertTrue(openMessages().isEmpty());
	}
}
