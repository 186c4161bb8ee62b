/*
 * Exercises buying and unlocking from a launched app: the store opened from a locked chapter row,
 * from the result screen and from the side menu. It also covers restore and remove-ads, the
 * start-up upgrade and migration checks, and two store editions. BillingService answers unpaid
 * until a test calls markOwned, and unpaid calls BillingService.reset after each test so ownership
 * does not carry over. Each store screen is built from the intent the app started, through
 * openedStore. Results are judged by lockedChapters, the banner state and the dialog messages read
 * through latestMessage, while edition swaps the resources LocaleUtil reads so the edition
 * switches change mid-test.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.database.ProductSelector;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ObbCheckFragment;
import com.pelrotia.app.grade5.math.screens.ResultFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.widget.ThemeCellView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store, purchases, restore and remove ads, from the app's start, against the billing stand-in
 * (unpaid unless the test marks an item owned).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	@After
	public void unpaid() {
		// Clears owned items after each test so the next one starts unpaid.
		BillingService.reset();
	}

	/** The chapters of the current pack that the app keeps locked. */
	private static int lockedChapters(NavigationActivity activity) {
		// Walks every theme's chapters and counts those the ProductSelector reports unavailable; 0
		// means nothing is locked.
		ProductSelector selector = ProductSelector.create(activity);
		int locked = 0;
		for (Lesson theme : new ContentDao(activity).listAll()) {
			for (Category chapter : ContentAccess.getChaptersForContent(activity, theme.getSubtitle())) {
				locked += selector.isAvailable(chapter) ? 0 : 1;
			}
		}
		return locked;
	}

	/** Starts the store screen that the app asked for (Robolectric only records the intent). */
	private static StoreActivity openedStore(NavigationActivity activity, boolean noAds) throws Exception {
		// The app only starts the store, so the recorded intent is checked for its NO_ADS extra,
		// then used to build the StoreActivity, followed by two seconds of idle.
		Intent store = UiSteps.started(activity, StoreActivity.class);
		assertEquals(noAds, store.getBooleanExtra("NO_ADS", false));
		StoreActivity shown = Robolectric.buildActivity(StoreActivity.class, store).setup().get();
		UiSteps.idle(2000);
		return shown;
	}

	private static String latestMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when there is no dialog or only a dismissed one, so runUntil keeps polling until
		// the expected message shows.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	private static View shown(NavigationActivity activity, int id) {
		// Looks the view up in the current fragment, which changes each time a screen is swapped.
		return activity.getCurrentFragment().getView().findViewById(id);
	}

	@Test
	public void unlockRowAndResultScreenOpenTheStoreAndOnlyAnOwnedItemUnlocks() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		List<ThemeCellView> cells = UiSteps.findAll(activity.getWindow().getDecorView(), ThemeCellView.class);
		cells.get(0).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
		int locked = lockedChapters(activity);
		// The pack must start with locked chapters, or the unlock checks below would show no
		// change.
		assertTrue(locked > 0);

		// the locked chapter's unlock row, unpaid: no price, and buying starts nothing and unlocks nothing
		((View) shown(activity, R.id.imageViewUnlock).getParent()).performClick();
		// The click goes to the parent of the lock icon, which is the unlock row.
		StoreActivity store = openedStore(activity, false);
		assertTrue(AppStartTest.shownTexts(store).contains(activity.getString(R.string.unlock_content)));
		store.findViewById(R.id.buttonUnlockAllTheme).performClick();
		UiSteps.idle(1000);
		// Unpaid, buying leaves the store open, marks the item unavailable and unlocks no chapter.
		assertFalse(store.isFinishing());
		assertTrue(AppStartup.isItemUnavailable(activity));
		assertEquals(locked, lockedChapters(activity));
		store.onBackPressed();

		// the result screen's unlock-all opens the store as well
		Category first = ContentAccess.getChaptersForContent(activity, new ContentDao(activity).listAll().get(0).getSubtitle()).get(0);
		// A six-answer result, whose screen shows the unlock-all button once it is ready.
		activity.showFragment(ResultFragment.newInstance(first, 6, 30000, 60000));
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ResultFragment
				&& shown(activity, R.id.imageViewUnlockAllChapter).getVisibility() == View.VISIBLE, 15000);
		shown(activity, R.id.imageViewUnlockAllChapter).performClick();
		store = openedStore(activity, false);

		// the test marks the pack owned: the store says so and taking it unlocks every chapter; STORE_CLOSED
		// refreshes the result screen
		BillingService.markOwned(new PackDao(activity).findCurrent().getPackageName());
		// The open store is closed and a new one opened from the result screen, so the store
		// checked below is built after the pack was marked owned.
		store.finish();
		shown(activity, R.id.imageViewUnlockAllChapter).performClick();
		store = openedStore(activity, false);
		assertTrue(AppStartTest.shownTexts(store).contains(activity.getString(R.string.yes)));
		store.findViewById(R.id.buttonUnlockAllTheme).performClick();
		UiSteps.idle(1000);
		// Taking the owned pack closes the store, unlocks every chapter and hides the result
		// screen's unlock button.
		assertTrue(store.isFinishing());
		assertEquals(0, lockedChapters(activity));
		assertEquals(View.GONE, shown(activity, R.id.imageViewUnlockAllChapter).getVisibility());
	}

	@Test
	public void sideMenuRestoresPurchasesAndRemovesAdsOnlyWhenOwned() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		int locked = lockedChapters(activity);
		// Opens the side menu, which holds the restore and remove-ads buttons.
		activity.getRightMenu().toggleMenu();
		UiSteps.idle(1000);

		// nothing owned: nothing to restore, and the remove-ads store leaves the ads
		activity.findViewById(R.id.restorePurchases).performClick();
		// Restore with nothing owned ends in the nothing-to-restore dialog, which is dismissed so
		// the next wait sees a fresh dialog.
		AppStartTest.runUntil(() -> activity.getString(R.string.restore_in_app_purchase_nothing).equals(latestMessage()), 5000);
		assertEquals(activity.getString(R.string.restore_in_app_purchase_nothing), latestMessage());
		ShadowDialog.getLatestDialog().dismiss();
		activity.findViewById(R.id.removeAdsButton).performClick();
		// The side menu's remove-ads opens the store with NO_ADS set.
		StoreActivity store = openedStore(activity, true);
		assertEquals(activity.getString(R.string.remove_ads), ((TextView) store.findViewById(R.id.removeAdsLabel)).getText().toString());
		assertEquals(activity.getString(R.string.restore_purchases), ((TextView) store.findViewById(R.id.ads_restore)).getText().toString());
		assertTrue(store.findViewById(R.id.ads_restore).isShown());
		store.findViewById(R.id.ads_restore).performClick();
		AppStartTest.runUntil(() -> activity.getString(R.string.restore_in_app_purchase_nothing).equals(latestMessage()), 5000);
		assertEquals(activity.getString(R.string.restore_in_app_purchase_nothing), latestMessage());
		ShadowDialog.getLatestDialog().dismiss();
		store.findViewById(R.id.removeAdsButton).performClick();
		UiSteps.idle(1000);
		// Unpaid, the remove-ads purchase leaves the banner on.
		assertTrue(BannerAdController.shouldShowBanner(activity));
		store.onBackPressed();

		// owned: the remove-ads store removes the ads, and restore unlocks the pack's chapters
		BillingService.markOwned(new PackDao(activity).findCurrent().getPackageName());
		// The menu is reopened after the store closed; the remove-ads store then finishes and the
		// banner goes.
		activity.getRightMenu().toggleMenu();
		UiSteps.idle(1000);
		activity.findViewById(R.id.removeAdsButton).performClick();
		store = openedStore(activity, true);
		store.findViewById(R.id.removeAdsButton).performClick();
		UiSteps.idle(1000);
		assertTrue(store.isFinishing());
		assertFalse(BannerAdController.shouldShowBanner(activity));
		activity.getRightMenu().toggleMenu();
		UiSteps.idle(1000);
		activity.findViewById(R.id.restorePurchases).performClick();
		AppStartTest.runUntil(() -> activity.getString(R.string.restore_in_app_purchase_success).equals(latestMessage()), 5000);
		assertEquals(activity.getString(R.string.restore_in_app_purchase_success), latestMessage());
		// locked > 0 shows that restore brought the count down to 0, rather than finding it there
		// already.
		assertTrue(locked > 0);
		assertEquals(0, lockedChapters(activity));
	}

	@Test
	public void splashAppliesAnOwnedUpgradeAndRestoresOwnedItemsSilentlyOnMigration() throws Exception {
		// the first start checks the upgrade of an earlier paid version: its owned key unlocks everything
		BillingService.markOwned(AppStartup.getUpgradeKey());
		// The upgrade key is owned before this launch, so the first start's upgrade check finds
		// it.
		NavigationActivity first = AppStartTest.launch(System.out);
		// After the upgrade nothing is left to unlock and no chapter is locked.
		assertFalse(AppStartup.canUnlock(first));
		assertEquals(0, lockedChapters(first));

		// a start that migrates restores the owned pack's chapters without a word
		Preferences.getInstance(first).set(Preferences.PrefKey.MIGRATION_3_1, false);
		BillingService.markOwned(new PackDao(first).findCurrent().getPackageName());
		// MIGRATION_3_1 is cleared above so the next launch migrates; resetting ShadowDialog
		// leaves only the second launch's dialogs to check.
		ShadowDialog.reset();
		NavigationActivity second = AppStartTest.launch(System.out);
		for (Lesson theme : new ContentDao(second).listAll()) {
			for (Category chapter : ContentAccess.getChaptersForContent(second, theme.getSubtitle())) {
				assertTrue(chapter.isPremium());
			}
		}
		// No shown dialog may carry the restore-success message, since the migration restores
		// silently.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(second.getString(R.string.restore_in_app_purchase_success).equals(shadowOf((AlertDialog) dialog).getMessage()));
		}
	}

	/** The edition switches that LocaleUtil answers, with the given bool settings turned on. */
	private static void edition(Context app, final Integer... onSettings) {
		final Resources base = app.getResources();
		@SuppressWarnings("deprecation")
		final Resources edited = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return Arrays.asList(onSettings).contains(id) || super.getBoolean(id);
			}
		};
		// getApplicationContext returns the wrapper itself, so the edited Resources are read even
		// when LocaleUtil asks for the application context.
		LocaleUtil.init(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return edited;
			}
		});
	}

	@Test
	public void fullVersionAndThemeStoreEditionsWithObbCheckPromptWhenTheItemCannotBeBought() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		List<ThemeCellView> cells = UiSteps.findAll(activity.getWindow().getDecorView(), ThemeCellView.class);

		// the full-version edition: the store offers the full version on the market, and no billing runs
		edition(activity.getApplicationContext(), R.bool.edition_full_version_store);
		cells.get(0).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
		((View) shown(activity, R.id.imageViewUnlock).getParent()).performClick();
		StoreActivity store = openedStore(activity, false);
		TextView header = store.findViewById(R.id.textViewStoreHeader);
		assertTrue(header.isShown());
		assertEquals(activity.getString(R.string.get_full_version), header.getText().toString());
		assertTrue(store.findViewById(R.id.accept).isShown());
		assertTrue(store.findViewById(R.id.deny).isShown());
		// The hidden spinner shows that no billing query runs in this edition.
		assertFalse(store.findViewById(R.id.loadingSpinner).isShown());
		store.findViewById(R.id.accept).performClick();
		Intent market = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Accept opens the market page of the full version.
		assertEquals(activity.getString(R.string.uri_app_market) + activity.getString(R.string.full_version), market.getDataString());
		store.findViewById(R.id.deny).performClick();
		assertTrue(store.isFinishing());
		activity.showHomeFragment();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 10000);

		// the theme-store edition with the install check
		edition(activity.getApplicationContext(), R.bool.edition_theme_store, R.bool.edition_use_obb_check);
		// In the theme-store edition with the install check, tapping a theme leads to
		// ObbCheckFragment.
		UiSteps.findAll(activity.getWindow().getDecorView(), ThemeCellView.class).get(0).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ObbCheckFragment, 10000);
		int locked = lockedChapters(activity);

		// the pack-or-subscription store, unpaid: the pack cannot be bought, and the next unlock tap says so
		((View) shown(activity, R.id.imageViewUnlock).getParent()).performClick();
		store = openedStore(activity, false);
		assertNotNull(store.findViewById(R.id.buttonUnlockAllThemeChapters));
		// Unpaid, taking the pack leaves every locked chapter locked.
		store.findViewById(R.id.buttonUnlockAllThemeChapters).performClick();
		UiSteps.idle(1000);
		assertEquals(locked, lockedChapters(activity));
		store.onBackPressed();
		((View) shown(activity, R.id.imageViewUnlock).getParent()).performClick();
		UiSteps.idle(500);
		// After the failed purchase, the next tap on the unlock row shows the item-unavailable
		// dialog.
		assertEquals(activity.getString(R.string.dialog_item_unavailable), latestMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// owned pack: taking it unlocks the chapters
		BillingService.markOwned(new PackDao(activity).findCurrent().getPackageName());
		((View) shown(activity, R.id.imageViewUnlock).getParent()).performClick();
		// Once owned, the same row opens the store again, and taking the pack unlocks every
		// chapter.
		store = openedStore(activity, false);
		store.findViewById(R.id.buttonUnlockAllThemeChapters).performClick();
		UiSteps.idle(1000);
		assertTrue(store.isFinishing());
		assertEquals(0, lockedChapters(activity));
	}
}
