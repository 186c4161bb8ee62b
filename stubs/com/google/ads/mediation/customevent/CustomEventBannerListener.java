// Stand-in for the legacy AdMob mediation API (com.google.ads.mediation.customevent): CustomEventBannerListener,
// through which a custom banner tells the mediation layer about its ad.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onClick();
}
