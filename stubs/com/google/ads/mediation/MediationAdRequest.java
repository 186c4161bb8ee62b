// Stand-in for the legacy AdMob mediation API (com.google.ads.mediation): MediationAdRequest.
// The app only receives it as a parameter of CustomEventBanner.requestBannerAd; no mediation runs here.
package com.google.ads.mediation;

public final class MediationAdRequest {
}
