/*
 * Base class for the in-app store screens, driving a shared purchase flow. create picks a subclass
 * from LocaleUtil flags. init builds the billing helper with the subclass's handler, starts its
 * setup, wires the views and runs StoreStartRunnable 1250 ms later. That runnable either opens
 * billing setup, which onResume picks up again, or calls verifyAndPurchase; that method checks
 * connectivity, fetches owned products through message 638 when unknown, and then calls the
 * subclass's purchase. StoreHandler turns billing replies into onPurchaseSuccess, the owned set,
 * or a closing error toast. release removes messages, disposes billing and unregisters the restore
 * receiver.
 */
package com.pelrotia.app.grade5.math.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.StoreActivity;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class StoreController implements View.OnClickListener {

	private static final String TAG = StoreActivity.class.getName();

	protected ProgressBar loadingSpinner;
	protected ViewGroup textLayout;
	protected RelativeLayout topLayout;
	protected ImageButton closeButton;

	protected StoreActivity activity;
	protected StoreHandler handler;

	protected AppStartup billing;
	/**
	 * Set when the billing setup screen is opened; onResume then retries or closes.
	 */
	protected boolean awaitingReturn = false;
	/**
	 * Null until the 638 reply arrives. verifyAndPurchase uses null to decide whether to query.
	 */
	protected Set<String> ownedProducts;
	/**
	 * Set by the subclasses' purchase; onPurchaseSuccess reports with productId and productPrice.
	 */
	protected String productId, productPrice;

	public static StoreController create() {
		// Flags are checked in order and the first match wins. The unlock-themes store is the
		// fallback.
		if (LocaleUtil.isThemeStore()) {
			return new ThemeUnlockFragment();
		}

		if (LocaleUtil.isFullVersionStore()) {
			return new FullVersionStore();
		}

		if (LocaleUtil.isNoAdsStore()) {
			return new RemoveAdsStore();
		}

		return new UnlockThemesStore();

	}
	
	public static void restorePurchases(Activity activity, Set<String> purchasedItems) {
		// Defaults to showing feedback.
		restorePurchases(activity, purchasedItems, true);
	}

	public static void restorePurchases(Activity activity, Set<String> purchasedItems, boolean displayFeedback) {
		// Each call runs a new task, so the database work happens off the main thread.
		new RestorePurchasesTask(activity, purchasedItems, displayFeedback).execute();
	}
	
	/**
	 * Finishes the activity whenever a restored-item broadcast arrives while it is registered.
	 */
	private final BroadcastReceiver restoreReceiver = new FinishOnRestoreReceiver(this);

	private void onPurchaseSuccess(String productId) {
		PackDao dao = new PackDao(activity);
		ContentItem currentPack = dao.findCurrent();

		ContentAccess.markInstalled(activity, currentPack);

		BannerAdController.recordAdSeen(activity);

		// The category is Content unless SINGLE_CONTENT_MODE is on; in that mode it is App, and
		// the application name replaces the pack name.
		billing.reportPurchase(!LocaleUtil.isEnabled(activity, LocaleUtil.FeatureFlag.SINGLE_CONTENT_MODE) ? "Content"
						: "App", productId, this.productId,
				LocaleUtil.isEnabled(activity, LocaleUtil.FeatureFlag.SINGLE_CONTENT_MODE) ? LocaleUtil
						.getString(activity, LocaleUtil.StringKey.APPLICATION_NAME)
						: currentPack.getName(), productPrice);
		logPurchaseOk();
		activity.finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one the billing helper does not accept, is logged as a failed
		// purchase.
		if (resultCode != Activity.RESULT_OK
				|| !billing.handleActivityResult(requestCode, data)) {
			logPurchaseFailed();
			Logger.logInfo(TAG, "onActivityResult: resultCode is " + resultCode);
		}
	}

	public void init(StoreActivity activity) {
		this.activity = activity;

		// Relies on the subclass constructor having set handler before this point.
		billing = AppStartup.create(this.activity, handler);
		billing.startSetup();

		findViews();
		setListeners();
		// The start runnable runs on the handler 1250 ms later, and release cancels it if it is
		// still pending.
		handler.postDelayed(new StoreStartRunnable(this), 1250);
		Broadcasts.registerReceiver(activity,
				Broadcasts.EventBroadcast.PURCHASED_ITEM_RESTORED,
				restoreReceiver);
	}

	protected void logEvent(String string) {
		AnalyticsTracker.sendButtonEvent(activity, "Unlock", "Unlock "
				+ string);
	}

	protected void findViews() {
		closeButton = (ImageButton) activity.findViewById(R.id.close);
		loadingSpinner = (ProgressBar) activity
				.findViewById(R.id.loadingSpinner);
		textLayout = (ViewGroup) activity.findViewById(R.id.storeTextLayout);
		topLayout = (RelativeLayout) activity.findViewById(R.id.storeTopLayout);
	}

	protected void setListeners() {
		closeButton.setOnClickListener(this);
	}

	public void onResume() {
		// Acts only after returning from the setup screen. If billing is now set up, the flow
		// resumes; otherwise the store closes.
		if (awaitingReturn) {
			if (billing.isSetUp()) {
				awaitingReturn = false;

				verifyAndPurchase();
			} else {
				activity.finish();
			}
		}
	}

	void launchPurchaseIntent() {
		// With no setup intent available, the dialog closes the store through FinishStoreRunnable.
		Intent setupIntent = NetworkUtils.getBillingSetupIntent(activity);
		if (setupIntent != null) {
			activity.startActivity(setupIntent);
			awaitingReturn = true;
		} else {
			Dialogs.showBillingSetupFailedDialog(activity, new FinishStoreRunnable(this));
		}
	}
	
	// Checks the connection and the owned products before purchasing
	void verifyAndPurchase() {
		// With no data, a dialog finishes the store. Unknown owned products are fetched first, and
		// the 638 reply calls back in here, so purchase runs only once ownedProducts is set.
		if (!NetworkUtils.hasDataConnection(activity)) {
			// no data at all
			Dialogs.showNoConnectionDialog(activity, new FinishStoreOnErrorRunnable(this));
		} else if (ownedProducts == null) {
			billing.queryPurchases();
		} else {
			purchase();
		}
	}

	protected void showContent() {
		logClick();
		// Swaps the spinner for the store text and top layouts.
		loadingSpinner.setVisibility(View.GONE);
		textLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.VISIBLE);
	}

	protected abstract void purchase();

	protected void logPurchaseStart() {
		logEvent("Purchase go");
	}

	protected void logClick() {
		logEvent("Click");
	}

	protected void logPurchaseOk() {
		logEvent("Purchase OK");
	}

	protected void logPurchaseFailed() {
		logEvent("Purchase KO");
	}

	@Override
	public void onClick(View v) {
		// Every click plays the sound, but only the close button is handled here; subclasses
		// handle their own buttons after calling super.
		SoundPlayer.playSound(activity, R.raw.click);
		if (v.getId() == R.id.close) {
			activity.onBackPressed();
		}
	}

	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (billing != null) {
			billing.dispose();
		}
		// Pairs with the registration in init.
		Broadcasts.unregisterReceiver(activity, restoreReceiver);
	}

	protected static class StoreHandler extends Handler {

		/**
		 * A weak reference, so queued messages do not keep the store reachable. Once it is
		 * cleared, messages are ignored.
		 */
		WeakReference<StoreController> storeRef;

		public StoreHandler(StoreController store) {
			storeRef = new WeakReference<StoreController>(store);
		}

		@Override
		public void handleMessage(Message msg) {
			StoreController sc = storeRef.get();
			if (sc != null) {
				Activity activity = sc.activity;
				Bundle reply = msg.getData();
				switch (msg.what) {
					case 8890:
						// Message 8890 carries the product id under the string form of its own
						// code.
						sc.onPurchaseSuccess(reply.getString(String.valueOf(8890)));
						break;
					case 638:
						// A null owned set closes the store. Otherwise the flow re-enters
						// verifyAndPurchase, which now goes on to purchase.
						sc.ownedProducts = (Set<String>) reply.getSerializable("");
						if (sc.ownedProducts != null) {
							sc.verifyAndPurchase();
						} else {
							activity.finish();
						}
						break;
					default:
						// Any other code, including a price reply that a subclass does not handle,
						// shows an error toast and closes the store.
						Toast.makeText(activity, "An error occured, try again", Toast.LENGTH_SHORT).show();
						activity.finish();
						break;
				}
			}
		}
	}

}
