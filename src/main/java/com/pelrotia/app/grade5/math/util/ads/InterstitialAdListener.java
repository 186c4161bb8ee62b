/*
 * Shows an interstitial as soon as it loads, and broadcasts an interstitial toggle when it is
 * shown and when it is closed, so the rest of the app can react while it covers the screen.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.content.Context;

import com.pelrotia.app.grade5.math.widget.InterstitialAdManager;
import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdManager interstitial;
    final Context context;

    InterstitialAdListener(InterstitialAdManager interstitial, Context context) {
        this.interstitial = interstitial;
        this.context = context;
    }

    @Override
    public void onAdClosed() {
        BannerAdController.sendInterstitialToggle(context, false);
    }

    @Override
    public void onAdLoaded() {
        interstitial.show();
        BannerAdController.sendInterstitialToggle(context, true);
    }
}
