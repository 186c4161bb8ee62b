/*
 * Serves a bundled house-ad image as a mediation custom banner. For each request it builds an
 * ImageView and picks an image that matches the banner size the app would choose for the current
 * screen, rotating through four variants. It wires a click handler, hands the view straight to the
 * mediation listener and logs a visibility event.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.app.Activity;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Logger;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdSize;

/**
 * Defines a class that shows custom ads.
 */
public class CustomBanner implements CustomEventBanner {
    private static final String TAG = CustomBanner.class.getName();

    /**
     * Static and shared by all instances, so the rotation carries on across requests and
     * activities.
     */
    private static int sBannerNumber = 0;

    private int getBannerResId(AdSize size) {
        int result = 0;

        // rotate through the bundled banner images on each request
        ++sBannerNumber;
        // Incremented before the modulo, so the first request gives 1 and shows variant 2,
        // followed by 3, 4, 1 and so on.
        int color = sBannerNumber % 4;

        if (size == AdSize.BANNER) {
            switch (color) {
                case 0:
                    result = R.drawable.banner_1;
                    break;
                case 1:
                    result = R.drawable.banner_2;
                    break;
                case 2:
                    result = R.drawable.banner_3;
                    break;
                default:
                    result = R.drawable.banner_4;
                    break;
            }
        } else if (size == AdSize.FULL_BANNER) {
            switch(color) {
                case 0:
                    result = R.drawable.full_banner_1;
                    break;
                case 1:
                    result = R.drawable.full_banner_2;
                    break;
                case 2:
                    result = R.drawable.full_banner_3;
                    break;
                default:
                    result = R.drawable.full_banner_4;
                    break;
            }
        } else if (size == AdSize.LEADERBOARD) {
            switch(color) {
                case 0:
                    result = R.drawable.leaderboard_1;
                    break;
                case 1:
                    result = R.drawable.leaderboard_2;
                    break;
                case 2:
                    result = R.drawable.leaderboard_3;
                    break;
                default:
                    result = R.drawable.leaderboard_4;
                    break;
            }
        } else {
            // Any other size leaves the result at 0, meaning no image resource.
            Logger.logInfo(TAG, "unsupported size");
        }

        return result;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void requestBannerAd(CustomEventBannerListener customEventBannerListener, Activity activity, String label, String param, com.google.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Object o) {
        final ImageView adView = new ImageView(activity);

        // Outside NavigationActivity no image is set, yet the empty view is still reported as
        // received.
        if (activity instanceof NavigationActivity) {
            Object fragment = ((NavigationActivity) activity).getCurrentFragment();

            // Exercise fragments pass true, so tablets get FULL_BANNER images there.
            AdSize size = BannerAdController.chooseAdSize(activity, fragment instanceof ExerciseFragment);
            adView.setImageResource(getBannerResId(size));
        }

        adView.setOnClickListener(new BannerClickListener(this, customEventBannerListener, activity));

        // Reported as loaded right away; nothing is fetched.
        customEventBannerListener.onReceivedAd(adView);
        AnalyticsTracker.sendEvent(activity, "Custom banner", "Visibility", "Visible");
    }

}
