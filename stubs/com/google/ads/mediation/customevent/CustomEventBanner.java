// Stand-in for the legacy AdMob mediation API (com.google.ads.mediation.customevent): CustomEventBanner,
// the interface a custom banner network implements. Nothing here loads the implementing class: the ad
// service that would do so by class name is not here.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
            AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void destroy();
}
