// Stand-in for Google Mobile Ads (play-services-ads): AdListener, the callbacks of an ad view or interstitial.
// No ad service runs here; see AdView and InterstitialAd.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
