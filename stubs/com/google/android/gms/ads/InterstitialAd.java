// Stand-in for Google Mobile Ads (play-services-ads): InterstitialAd, the full-screen ad.
// No ad service runs here: loadAd is answered with onAdFailedToLoad, so nothing is ever ready to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        NoAdService.answer(adListener);
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
    }
}
