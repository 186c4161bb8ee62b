/*
 * Store screen that unlocks the current pack. init sets the store layout, runs the base setup, and
 * then shows the pack name and a label chosen by SINGLE_CONTENT_MODE. The base flow calls
 * purchase, which queries the price of the pack's package name. UnlockThemesHandler sends the 5767
 * reply to showPrice and leaves purchase results and owned products to the base handler. A click
 * on the unlock button either marks an owned pack installed or launches a purchase with request
 * code 8890.
 */
package com.pelrotia.app.grade5.math.screens;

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
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;

import java.util.HashSet;
import java.util.Set;

public class UnlockThemesStore extends StoreController {

	private static final String TAG2 = StoreActivity.class.getName();

	public TextView unlockThemesLabel;
	public TextView headerText;
	public Button unlockButton;

	/**
	 * Setting the handler in the constructor lets the base init pass it to the billing helper.
	 */
	UnlockThemesStore() {
		handler = new UnlockThemesHandler(this);
	}

	private void showPrice(String price) {
		productPrice = price;
		// Unlike RemoveAdsStore, only ownership of this exact product id shows the green yes
		// button.
		if (ownedProducts.contains(this.productId)) {
			unlockButton.setText(R.string.yes);
			unlockButton.setBackgroundResource(R.drawable.button_store_green);
		} else {
			unlockButton.setText(productPrice);
		}
		// showContent also logs a Click event.
		showContent();
	}

	private void onUnlockClick() {
		if (activity.isDebugMode()) {
			Toast.makeText(activity,
					"Product Id: " + productId, Toast.LENGTH_SHORT).show();
		}

		try {
			// When the product is already owned, the pack is marked installed and the store closes
			// without buying or reporting.
			if (ownedProducts.contains(productId)) {
				PackDao dao = new PackDao(activity);
				ContentItem currentPack = dao.findCurrent();

				ContentAccess.markInstalled(activity,
						currentPack);

				activity.finish();
			} else {
				// Code 8890 is the one StoreHandler routes to onPurchaseSuccess.
				if (billing.launchPurchase(productId,
						8890)) {
					logPurchaseStart();
				}
			}
		} catch (Exception e) {
			// The failure is shown and logged, and the store stays open for another try.
			Toast.makeText(activity, "Unable to process purchase operation",
					Toast.LENGTH_SHORT).show();
			Logger.logException(TAG2,
					"error while unlocking content", e);
		}
	}

	@Override
	public void init(StoreActivity activity) {
		activity.setContentView(R.layout.activity_store);
		super.init(activity);

		PackDao dao = new PackDao(activity);
		// Runs after super.init, so the views exist. The delayed start runnable has not run yet at
		// this point.
		headerText.setText(dao.findCurrent().getName());
		// Single-content mode uses the all-themes text; otherwise the content text is used.
		unlockThemesLabel
				.setText(LocaleUtil.isEnabled(this.activity,
						LocaleUtil.FeatureFlag.SINGLE_CONTENT_MODE) ? R.string.unlock_all_themes
						: R.string.unlock_content);
	}

	@Override
	protected void findViews() {
		// Looks up its own views first; the base then finds the shared ones.
		unlockThemesLabel = (TextView) activity
				.findViewById(R.id.textViewUnLockAllTheme);
		headerText = (TextView) activity
				.findViewById(R.id.textViewStoreHeader);
		unlockButton = (Button) activity
				.findViewById(R.id.buttonUnlockAllTheme);
		super.findViews();
	}

	@Override
	protected void setListeners() {
		unlockButton.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onResume() {
		// apply font
		unlockThemesLabel.setTypeface(FontUtil.getDefaultTypeface());
		headerText.setTypeface(FontUtil.getDefaultTypeface());
		// The base then resumes the flow if returning from billing setup.
		super.onResume();
	}

	@Override
	protected void purchase() {
		final PackDao dao = new PackDao(activity);
		// The pack's package name is both the product id and the key of the price in the reply.
		productId = dao
				.findCurrent()
				.getPackageName();

		final Set<String> skus = new HashSet<String>(1);
		skus.add(productId);
		billing.queryPrices(skus, 5767);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Dispatches by id after the base has played the click sound and handled close.
		if (v.getId() == R.id.buttonUnlockAllTheme) {
			onUnlockClick();
		}

	}

	protected static class UnlockThemesHandler extends StoreHandler {

		public UnlockThemesHandler(UnlockThemesStore utStore) {
			super(utStore);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only price replies are handled here; every other code goes to the base handler.
			UnlockThemesStore sc = (UnlockThemesStore) storeRef
					.get();

			if (sc != null) {
				Bundle reply = msg.getData();
				switch (msg.what) {
					case 5767:
						sc
								.showPrice(reply.getString(sc.productId));
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
		}

	}
}
