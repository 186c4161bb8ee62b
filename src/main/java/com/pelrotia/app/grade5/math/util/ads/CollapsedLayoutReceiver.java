/*
 * Registers the owner's connectivity receiver again when the banner layout collapses, so
 * connectivity changes drive refreshing once more.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CollapsedLayoutReceiver extends BroadcastReceiver {
    final BannerAdController owner;

    CollapsedLayoutReceiver(BannerAdController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.register();
    }
}
