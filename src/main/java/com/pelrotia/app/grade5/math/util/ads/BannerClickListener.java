/*
 * Handles taps on a custom banner image: it reports the click to the mediation listener, then
 * opens the otherapps_url page in the app's web view activity.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.app.Activity;
import android.view.View;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

class BannerClickListener implements View.OnClickListener {
    final CustomBanner banner;
    final CustomEventBannerListener listener;
    final Activity activity;

    BannerClickListener(CustomBanner owner, CustomEventBannerListener listener, Activity activity) {
        this.banner = owner;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            listener.onClick();
            // Any Throwable from either step is caught here, so a tap cannot crash the host
            // activity.
            WebViewActvity.open(activity, activity.getString(R.string.otherapps_url));
        } catch (Throwable t) {
            // avoid anything breaking here
        }
    }
}
