/*
 * Store screen offering two purchases: unlocking the current pack and subscribing to all packs.
 * init sets the layout and titles, and hides the subscription when fewer than two packs exist.
 * purchase asks billing for both prices, and UnlockHandler passes the answer to updateButtons,
 * which shows the prices or marks owned products. A click either unlocks an owned product at once
 * or launches a purchase. A completed subscription purchase returns through UnlockHandler, which
 * activates it and closes the activity.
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
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Show buttons to unlock current chapter, and subscribe to chapters
 */
public class ThemeUnlockFragment extends StoreController
{
    private static final String TAG = StoreActivity.class.getName();

    private TextView chaptersTitle;
    private TextView allThemesTitle;
    private Button unlockChaptersButton;
    private Button unlockAllThemeButton;
    private View orImage;

    /**
     * Subscription price text from the last price reply. When null or empty, the subscribe button
     * is hidden; it is also passed on when tracking the purchase.
     */
    private String subscriptionPrice;
    /**
     * Set in purchase from AppStartup; used both as the key for the price reply and as the product
     * to buy.
     */
    private String subscriptionProductId;

    /**
     * The handler is created with the fragment so that billing replies reach UnlockHandler with
     * this instance.
     */
    ThemeUnlockFragment() {
        handler = new UnlockHandler(this);
    }

    /**
     * Update buttons according to products prices
     */
    private void updateButtons(final String prices, final String subscriptionPrice) {
        // Both values come from the 5767 reply bundle: prices is the price for productId,
        // subscriptionPrice the price for the subscription id.
        this.productPrice = prices;

        this.subscriptionPrice = subscriptionPrice;
        if (ownedProducts.contains(productId)) {
            unlockChaptersButton.setText(R.string.yes);
            unlockChaptersButton.setBackgroundResource(R.drawable.button_store_green);
        } else {
            unlockChaptersButton.setText(productPrice);
        }

        // Ownership is checked with the owned subscription id, not subscriptionProductId.
        // Otherwise the price gets a per-month suffix: e.g. "2.99" becomes "2.99/m", or "2.99 $/m"
        // in debug mode.
        if (ownedProducts.contains(AppStartup.getOwnedSubscriptionId())) {
            unlockAllThemeButton.setText(R.string.yes);
            unlockAllThemeButton.setBackgroundResource(R.drawable.button_store_green);
        } else if (this.subscriptionPrice != null && this.subscriptionPrice.length() > 0) {
            String price = this.subscriptionPrice + (activity.isDebugMode() ? " $/m" : "/m");
            unlockAllThemeButton.setText(price);
            unlockAllThemeButton.setTextSize(DisplayUtils.isPhone() ? 14 : 27);
        } else {
            hideSubscribeButton();
        }
        showContent();
    }

    private void purchaseChapters() {
        if (activity.isDebugMode()) {
            Toast.makeText(activity, "Product Id: " + productId, Toast.LENGTH_SHORT).show();
        }
        try {
            // An already owned pack is installed and the store closed with no billing call.
            // Otherwise the purchase is launched with request code 8890, and its start is logged
            // only when launchPurchase returns true.
            if (ownedProducts.contains(productId)) {
                PackDao dao = new PackDao(activity);
                ContentAccess.markInstalled(activity, dao.findCurrent());
                activity.finish();
            } else if (billing.launchPurchase(productId, 8890)) {
                logPurchaseStart();
            }
        } catch (Exception e) {
            // Any failure in the unlock or purchase path ends in a short toast and a log entry,
            // and the screen stays open.
            Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT)
                    .show();
            Logger.logException(TAG, "Error while unlock or purchase content", e);
        }
    }

    private void purchaseSubscription() {
        if (activity.isDebugMode()) {
            Toast.makeText(activity, "Product Id: " + subscriptionProductId, Toast.LENGTH_SHORT).show();
        }
        try {
            // Same pattern as for the pack: an owned subscription is activated at once. Otherwise
            // billing starts with 9538, the code UnlockHandler handles on success.
            if (ownedProducts.contains(AppStartup.getOwnedSubscriptionId())) {
                AppStartup.activateSubscription(activity);
                activity.finish();
            } else if (billing.launchPurchase(subscriptionProductId, 9538)) {
                logPurchaseStart();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to process purchase operation", Toast.LENGTH_SHORT)
                    .show();
            Logger.logException(TAG, "Error while subscribing content", e);
        }
    }

    private void hideSubscribeButton() {
        unlockAllThemeButton.setVisibility(View.GONE);
        unlockAllThemeButton.setVisibility(View.GONE);
        orImage.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        super.findViews();
        chaptersTitle = (TextView) activity.findViewById(R.id.textViewUnLockThemeChapters);
        unlockChaptersButton = (Button) activity.findViewById(R.id.buttonUnlockAllThemeChapters);
        allThemesTitle = (TextView) activity.findViewById(R.id.textViewUnLockAllTheme);
        unlockAllThemeButton = (Button) activity.findViewById(R.id.buttonUnlockAllTheme);
        orImage = activity.findViewById(R.id.imageViewOr);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        unlockChaptersButton.setOnClickListener(this);
        unlockAllThemeButton.setOnClickListener(this);
    }

    @Override
    public void init(StoreActivity act) {
        // The layout is set before super.init because chaptersTitle, found from the activity, is
        // used right after it.
        act.setContentView(R.layout.activity_store_subscription);
        super.init(act);
        PackDao dao = new PackDao(this.activity);

        String title = this.activity.getString(R.string.unlock_content);
        // Tablets put the pack name on the same line and phones on a new line; the whole title is
        // upper-cased with the app locale.
        title += (DisplayUtils.isTablet() ? " " : "\n") + dao.findCurrent().getName();
        chaptersTitle.setText(title.toUpperCase(LocaleUtil.getLocale()));
        unlockChaptersButton.setOnClickListener(this);

        // With a single pack the subscription is not offered. With 2 or more packs, its title is
        // set and its button listens for clicks.
        if (dao.countPacks() < 2) {
            hideSubscribeButton();
        } else {
            this.allThemesTitle.setText(this.activity.getString(R.string.subscribe_application).
                    toUpperCase(LocaleUtil.getLocale()));
            unlockAllThemeButton.setOnClickListener(this);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        chaptersTitle.setTypeface(FontUtil.getTitleTypeface());
        allThemesTitle.setTypeface(FontUtil.getTitleTypeface());
    }

    @Override
    protected void purchase() {
        final PackDao dao = new PackDao(this.activity);
        // productId is the current pack's package name. Both ids go into one price request,
        // answered under code 5767 in UnlockHandler.
        productId = dao.findCurrent().getPackageName();
        subscriptionProductId = AppStartup.getSubscriptionProductId();
        final Set<String> productIds = new HashSet<String>(2);
        productIds.add(subscriptionProductId);
        productIds.add(productId);
        billing.requestPrices(productIds, 5767);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; then the two purchase buttons are matched by id.
        super.onClick(v);
        if (v.getId() == R.id.buttonUnlockAllThemeChapters) {
            purchaseChapters();
        }
        else if (v.getId() == R.id.buttonUnlockAllTheme) {
            purchaseSubscription();
        }
    }

    /**
     * Handles the results of billing operations
     */
    protected static class UnlockHandler extends StoreHandler
    {
        public UnlockHandler(final ThemeUnlockFragment activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If storeRef no longer yields the fragment, the message is dropped.
            ThemeUnlockFragment activity = ((ThemeUnlockFragment)storeRef.get());
            if (null == activity) {
                return;
            }
            Activity mothership = activity.activity;
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 5767: {
                    // The reply bundle maps each product id to its price string.
                    activity.updateButtons(bundle.getString(activity.productId),
                            bundle.getString(activity.subscriptionProductId));
                    break;
                }
                case 9538: {
                    // The subscription is activated before tracking. Tracking uses the transaction
                    // string stored under key "9538" and the price kept from the last price
                    // update; the activity then finishes.
                    AppStartup.activateSubscription(mothership);
                    activity.billing.trackPurchase("Subscription", bundle.
                            getString(String.valueOf(9538)),
                            activity.subscriptionProductId,
                            LocaleUtil.getAppString(mothership, LocaleUtil.AppString.APPLICATION_NAME),
                            activity.subscriptionPrice);
                    activity.logPurchaseOk();
                    mothership.finish();
                    break;
                }
                default: {
                    // All other message codes are handled by StoreHandler.
                    super.handleMessage(msg);
                }
            }
        }
    }
}
