/*
 * After a connectivity change, starts the owner's refresh cycle when online; otherwise stops it
 * and hides the banner.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade5.math.util.NetworkUtils;

class ConnectivityReceiver extends BroadcastReceiver {
    final BannerAdController owner;

    ConnectivityReceiver(BannerAdController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isOnline(owner.context)) {
            owner.startRefresh();
        } else {
            owner.stopRefresh();
            // Stopping first keeps a pending cycle step from loading a banner while offline.
            owner.hideBanner();
        }
    }
}
