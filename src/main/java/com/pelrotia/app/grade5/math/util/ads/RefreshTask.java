/*
 * Two-state step of the banner cycle. In the hide state it hides the banner and reposts itself
 * after the hide delay, 7 s by default. In the load state it loads a new banner, and
 * BannerAdListener reposts it after the load succeeds or fails.
 */
package com.pelrotia.app.grade5.math.util.ads;

class RefreshTask implements Runnable {
    private final int LOAD_STATE = 0;
    private final int HIDE_STATE = 1;

    private int state;

    final BannerAdController owner;

    RefreshTask(BannerAdController owner) {
        this.owner = owner;
        state = HIDE_STATE;
    }

    @Override
    public void run() {
        switch (state) {
            case HIDE_STATE:
                state = LOAD_STATE;
                owner.hideBanner();

                owner.handler.postDelayed(this, AdTimings.getHideDelay(owner.context));
                break;

            case LOAD_STATE:
                state = HIDE_STATE;
                owner.loadBanner();
                break;
        }
    }
}
