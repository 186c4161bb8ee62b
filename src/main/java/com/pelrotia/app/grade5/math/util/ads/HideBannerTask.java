/*
 * Last step of hiding a banner, posted after the hide animation: it tells the listener first, then
 * releases the banner view.
 */
package com.pelrotia.app.grade5.math.util.ads;

class HideBannerTask implements Runnable {
    final BannerAdController owner;

    HideBannerTask(BannerAdController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onBannerHidden();
        }

        owner.removeBanner();
    }
}
