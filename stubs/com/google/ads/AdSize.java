// Stand-in for the legacy AdMob SDK (com.google.ads): AdSize, the size a mediation network is asked to fill.
// The app only receives it as a parameter of CustomEventBanner.requestBannerAd; no mediation runs here.
package com.google.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
