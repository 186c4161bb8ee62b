/*
 * Reacts to the banner's load result for a BannerAdController, using its package-private fields. A
 * failed load restarts the refresh cycle. A successful one slides the container into view, marks
 * the ad visible, tells the owner's listener and schedules the next hide after the refresh delay.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final BannerAdController owner;

    BannerAdListener(BannerAdController owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // restart the cycle so that loading is retried after the hide delay
        owner.stopRefresh();
        // Stopping first leaves just one pending copy of cycleTask; after a load its state is
        // hide, so the run hides and then reloads.
        owner.startRefresh();
    }

    @Override
    public void onAdLoaded() {
        owner.container.setClickable(true);

        if (DisplayUtils.isTablet()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.container.getLayoutParams();
            // Tablets park the container one banner height below its place and slide it up; phones
            // park it above and slide it down, the reverse of hideBanner.
            params.bottomMargin = -owner.bannerHeight;

            owner.container.animate()
                    .setDuration(AdTimings.getAnimationDuration())
                    .translationY(-owner.bannerHeight)
                    .alpha(1)
                    .start();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.container.getLayoutParams();
            params.topMargin = -owner.bannerHeight;

            owner.container.animate()
                    .setDuration(AdTimings.getAnimationDuration())
                    .translationY(owner.bannerHeight)
                    .alpha(1)
                    .start();
        }

        owner.container.setVisibility(View.VISIBLE);

        owner.adVisible = true;

        if (owner.listener != null) {
            owner.listener.onBannerShown();
        }

        // After the refresh delay (30 s by default), cycleTask runs in its hide state and starts
        // the next hide-and-load round.
        owner.handler.postDelayed(owner.cycleTask, AdTimings.getRefreshDelay(owner.context));
    }
}
