package com.pelrotia.app.grade5.math.util.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.BillingService;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's billing facade. An instance talks to the store's billing service for one screen and answers
 * through that screen's Handler:
 * <ul>
 * <li>638: the owned items, a Set&lt;String&gt; under the key "" (null when billing is not set up);</li>
 * <li>82736: the owned-items check of checkDownload could not run;</li>
 * <li>the code given to queryPrices/requestPrices: each known price under its item id;</li>
 * <li>the code given to launchPurchase: the bought item id under the code as a string.</li>
 * </ul>
 * The static part keeps what purchases unlock (the full version, the subscription, the upgrade of an
 * earlier paid version) across starts, and answers the screens' questions about the store.
 */
public class AppStartup {
	private static final int OWNED_ITEMS = 638;
	private static final int CHECK_FAILED = 82736;
	private static final int PURCHASE_REQUEST = 10011;

	private static final String PREFS = "app_startup";
	private static final String FULL_VERSION = "full_version";
	private static final String SUBSCRIPTION = "subscription";
	private static final String UPGRADE_CHECKED = "upgrade_checked";
	private static final String INSTALL_PROMPTED = "install_prompted";
	private static final String ITEM_UNAVAILABLE = "item_unavailable";

	/**
	 * True when a purchase unlocks every pack (full version, upgrade or subscription). Null until start.
	 */
	public static Boolean enabled;
	/**
	 * True when the full version is owned. Null until start.
	 */
	public static Boolean started;

	private static Context appContext;

	private final Activity activity;
	private final Handler handler;
	private BillingService service;
	private boolean setUp = false;
	private String pendingProductId;
	private int pendingCode;

	private AppStartup(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public static AppStartup create(Activity activity, Handler handler) {
		return new AppStartup(activity, handler);
	}

	/**
	 * Reads back, at application start, what earlier purchases unlocked.
	 */
	public static void start(Application application) {
		appContext = application.getApplicationContext();
		SharedPreferences prefs = prefs(appContext);
		started = prefs.getBoolean(FULL_VERSION, false);
		enabled = started || prefs.getBoolean(SUBSCRIPTION, false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void setFlag(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	private static String setting(int resId) {
		return appContext == null ? null : appContext.getString(resId);
	}

	private static boolean isTrue(Boolean flag) {
		return flag != null && flag;
	}

	// --- what the edition and the device allow

	/**
	 * Whether this edition sells in-app items.
	 */
	public static boolean isEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.billing_in_app_enabled);
	}

	/**
	 * Whether the edition sells in-app items and the device's billing service can take purchases.
	 */
	public static boolean isAvailable(Context context) {
		if (!isEnabled(context)) {
			return false;
		}
		BillingService billingService = BillingService.bind(context);
		if (billingService == null) {
			return false;
		}
		boolean supported = billingService.isBillingSupported();
		billingService.unbind();
		return supported;
	}

	public static boolean canStart(Context context) {
		return isAvailable(context);
	}

	public static boolean isStoreEnabled(Context context) {
		return isEnabled(context);
	}

	/**
	 * Whether the store is offered and something is still locked by purchase.
	 */
	public static boolean canUnlock(Context context) {
		return isStoreEnabled(context) && !isTrue(enabled);
	}

	// --- prompts left by a failed setup or purchase, shown once by the chapter list

	public static boolean isInstallPrompted(Context context) {
		return prefs(context).getBoolean(INSTALL_PROMPTED, false);
	}

	public static boolean isItemUnavailable(Context context) {
		return prefs(context).getBoolean(ITEM_UNAVAILABLE, false);
	}

	public static void resetPrompts(Context context) {
		prefs(context).edit().putBoolean(INSTALL_PROMPTED, false).putBoolean(ITEM_UNAVAILABLE, false).apply();
	}

	// --- items and what owning them unlocks

	public static String getDefaultProductId() {
		return setting(R.string.billing_default_product);
	}

	public static String getSubscriptionProductId() {
		return setting(R.string.billing_subscription_product);
	}

	public static String getOwnedSubscriptionId() {
		return getSubscriptionProductId();
	}

	public static String getUpgradeKey() {
		return setting(R.string.billing_upgrade_key);
	}

	/**
	 * The full version is owned: every pack is unlocked.
	 */
	public static void applyDefaultProduct(Context context) {
		setFlag(context, FULL_VERSION, true);
		started = true;
		enabled = true;
	}

	public static void activateSubscription(Context context) {
		setFlag(context, SUBSCRIPTION, true);
		enabled = true;
	}

	/**
	 * The earlier paid version is owned: the upgrade check is done and the full version applies.
	 */
	public static void applyUpgrade(Context context) {
		setFlag(context, UPGRADE_CHECKED, true);
		applyDefaultProduct(context);
	}

	/**
	 * The earlier paid version is not owned: the upgrade check is done.
	 */
	public static void skipUpgrade(Context context) {
		setFlag(context, UPGRADE_CHECKED, true);
	}

	/**
	 * The upgrade check is given up.
	 */
	public static void discardUpdate(Context context) {
		skipUpgrade(context);
	}

	/**
	 * The version of the expansion install this app was upgraded from, while its upgrade check is still
	 * to be done; 0 otherwise.
	 */
	public long getObbVersion() {
		if (prefs(activity).getBoolean(UPGRADE_CHECKED, false)) {
			return 0;
		}
		return Preferences.getInstance(activity).getInt("OBB_VERSION");
	}

	// --- the billing service

	public void startSetup() {
		service = BillingService.bind(activity);
		if (service == null) {
			// no billing service on the device: the store app must be installed first
			setFlag(activity, INSTALL_PROMPTED, true);
			setUp = false;
		} else {
			setUp = service.isBillingSupported();
		}
	}

	public boolean isSetUp() {
		return setUp;
	}

	public boolean isReady() {
		return setUp;
	}

	public void start() {
		if (!setUp) {
			startSetup();
		}
	}

	public void stop() {
		dispose();
	}

	public void release() {
		dispose();
	}

	public void dispose() {
		if (service != null) {
			service.unbind();
			service = null;
		}
		setUp = false;
		pendingProductId = null;
	}

	private void reply(int code, Bundle data) {
		Message msg = handler.obtainMessage(code);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void queryPurchases() {
		Bundle data = new Bundle();
		data.putSerializable("", setUp ? new HashSet<String>(service.getPurchases()) : null);
		reply(OWNED_ITEMS, data);
	}

	public void restorePurchases() {
		queryPurchases();
	}

	/**
	 * The splash's owned-items check: 638 with the owned items, or 82736 when billing cannot be set up.
	 */
	public void checkDownload() {
		start();
		if (setUp) {
			queryPurchases();
		} else {
			handler.sendEmptyMessage(CHECK_FAILED);
		}
	}

	public void cancelCheck() {
		handler.removeMessages(OWNED_ITEMS);
		handler.removeMessages(CHECK_FAILED);
	}

	public void queryPrices(Set<String> productIds, int code) {
		Bundle data = new Bundle();
		if (setUp) {
			for (Map.Entry<String, String> price : service.getPrices(productIds).entrySet()) {
				data.putString(price.getKey(), price.getValue());
			}
		}
		reply(code, data);
	}

	public void requestPrices(Set<String> productIds, int code) {
		queryPrices(productIds, code);
	}

	/**
	 * Opens the store's purchase screen; the result comes back through handleActivityResult, which
	 * answers with the given code. False when no purchase could be started.
	 */
	public boolean launchPurchase(String productId, int code) {
		if (!setUp) {
			return false;
		}
		Intent buyIntent = service.getBuyIntent(productId);
		if (buyIntent == null) {
			setFlag(activity, ITEM_UNAVAILABLE, true);
			return false;
		}
		pendingProductId = productId;
		pendingCode = code;
		activity.startActivityForResult(buyIntent, PURCHASE_REQUEST);
		return true;
	}

	/**
	 * True when the result ends the pending purchase and the billing service now reports the item owned.
	 */
	public boolean handleActivityResult(int requestCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST || pendingProductId == null || !setUp) {
			return false;
		}
		String productId = pendingProductId;
		pendingProductId = null;
		if (!service.getPurchases().contains(productId)) {
			return false;
		}
		Bundle reply = new Bundle();
		reply.putString(String.valueOf(pendingCode), productId);
		reply(pendingCode, reply);
		return true;
	}

	/**
	 * Reports a completed purchase to analytics under the given category.
	 */
	public void reportPurchase(String category, String purchasedId, String productId, String name, String price) {
		AnalyticsTracker.sendEvent(activity, category, "Purchase " + (purchasedId != null ? purchasedId : productId),
				name + " " + price);
	}

	public void trackPurchase(String category, String purchasedId, String productId, String name, String price) {
		reportPurchase(category, purchasedId, productId, name, price);
	}
}
