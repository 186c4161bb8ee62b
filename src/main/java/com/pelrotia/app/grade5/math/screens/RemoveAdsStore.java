/*
 * Store screen that sells ad removal for the current pack. init sets the no-ads layout, and the
 * base then sets up billing. The base flow calls purchase, which queries the price of the pack's
 * product id. RemoveAdsHandler sends the price reply to updatePrice and a purchase result to
 * onRemoveAdsPurchased; during a restore, it passes the owned set to restorePurchases. Owning any
 * product counts as having removed ads here.
 */
package com.pelrotia.app.grade5.math.screens;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.StoreActivity;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;

import java.util.HashSet;
import java.util.Set;

public class RemoveAdsStore extends StoreController {

	protected Button removeAdsButton;
	protected TextView removeAdsLabel;
	private TextView restoreLabel;
	/**
	 * Static, so it is shared by all instances. The restore label sets it, and it is cleared after
	 * each message the handler processes for a live store.
	 */
	private static boolean restoreInProgress = false;

	private static final String TAG4 = RemoveAdsStore.class.getName();
	/**
	 * Set by purchase from getPackageNameValue. It is also the key of the price in the 5767 reply.
	 */
	private String productId2;
	private String productPrice2;

	/**
	 * The handler must exist before init, because the base passes it to AppStartup.create.
	 */
	public RemoveAdsStore() {
		handler = new RemoveAdsHandler(this);
	}

	/**
	 * Records an ad as seen, marks the current pack installed, reports the purchase with the
	 * application name and stored price, logs success and closes the store.
	 */
	private void onRemoveAdsPurchased(String productId) {
		removeAds();

		PackDao dao = new PackDao(activity);
		ContentItem currentPack = dao.findCurrent();

		ContentAccess.markInstalled(activity, currentPack);

		billing.reportPurchase("Advertissement", productId,
				this.productId2, LocaleUtil.getApplicationName(),
				productPrice2);
		logPurchaseOk();
		activity.finish();
	}

	private void updatePrice(String price) {
		productPrice2 = price;
		// Owning any product, not only this one, turns the button into a green yes button instead
		// of a price.
		if (!ownedProducts.isEmpty()) {
			removeAdsButton.setText(R.string.yes);
			removeAdsButton.setBackgroundResource(R.drawable.button_store_green);
		} else {
			removeAdsButton.setText(productPrice2);
		}
		// showContent also logs a Click event through logClick.
		showContent();
	}

	private void onRemoveAdsClick() {
		if (activity.isDebugMode()) {
			Toast.makeText(activity, "Product Id: " + productId2,
					Toast.LENGTH_SHORT).show();
		}

		try {
			// When a product is already owned, ads are removed and the store closes without
			// buying.
			if (!ownedProducts.isEmpty()) {
				// Now Banners removed
				removeAds();
				activity.finish();
			} else {
				// Request code 1398571 comes back as the message routed to onRemoveAdsPurchased.
				// The start is logged only when the launch returns true.
				if (billing.launchPurchase(productId2,
						1398571)) {
					logPurchaseStart();
				}
			}
		} catch (Exception e) {
			// Any exception shows a toast and is logged, and the store stays open.
			Toast.makeText(activity, "Unable to process purchase operation",
					Toast.LENGTH_SHORT).show();
			Logger.logException(TAG4, "error while removing ads", e);
		}
	}

	private void removeAds() {
		BannerAdController.recordAdSeen(activity);
	}

	@Override
	public void init(StoreActivity activity) {
		// The layout must be set before super.init, which finds the views.
		activity.setContentView(R.layout.activity_no_ads);
		super.init(activity);
	}

	@Override
	protected void logEvent(String string) {
		// Tags events under No ads instead of the base Unlock category.
		AnalyticsTracker.sendButtonEvent(activity, "No ads", "No ads "
				+ string);
	}

	@Override
	protected void findViews() {
		// Looks up its own views before the base's, after the layout set in init.
		removeAdsLabel = (TextView) activity.findViewById(R.id.removeAdsLabel);
		removeAdsButton = (Button) activity.findViewById(R.id.removeAdsButton);
		restoreLabel = (TextView) activity.findViewById(R.id.ads_restore);

		super.findViews();
	}

	@Override
	protected void setListeners() {
		removeAdsButton.setOnClickListener(this);
		restoreLabel.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void purchase() {
		// Unlike UnlockThemesStore, the product id comes from getPackageNameValue rather than
		// getPackageName.
		final PackDao dao = new PackDao(activity);
		productId2 = dao
				.findCurrent()
				.getPackageNameValue();

		final Set<String> skus = new HashSet<String>(1);
		skus.add(productId2);
		// The reply returns as message 5767 with the price keyed by productId2.
		billing.queryPrices(skus, 5767);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == removeAdsButton) {
			onRemoveAdsClick();
		} else if (v == restoreLabel) {
			// Marks the next owned-products reply as a restore rather than the purchase check the
			// base would run.
			restoreInProgress = true;
			billing.queryPurchases();
		}
	}

	protected static class RemoveAdsHandler extends StoreHandler {

		public RemoveAdsHandler(RemoveAdsStore store) {
			super(store);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 638 during a restore behaves differently from the base: the owned set
			// goes to restorePurchases with feedback instead of driving verifyAndPurchase.
			RemoveAdsStore rs = (RemoveAdsStore) storeRef.get();
			if (rs != null) {
				Bundle reply = msg.getData();
				Activity activity = rs.activity;
				switch (msg.what) {
					case 1398571:
						// The product id is read from the reply under the string form of the
						// request code.
						rs.onRemoveAdsPurchased(reply
								.getString(String.valueOf(1398571)));
						break;
					case 5767:
						rs.updatePrice(reply
								.getString(rs.productId2));
						break;
					case 638:
						if (restoreInProgress) {
							Set<String> restored = (Set<String>) reply
									.getSerializable("");
							restorePurchases(activity, restored);
						} else {
							super.handleMessage(msg);
						}
						break;
					default:
						super.handleMessage(msg);
						break;
				}

				// Cleared after every message, so a restore applies only to the first reply after
				// the click.
				restoreInProgress = false;
			}
		}
	}

}
