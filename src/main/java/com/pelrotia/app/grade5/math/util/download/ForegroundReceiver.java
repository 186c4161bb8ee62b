/*
 * Receiver for the app-entered-foreground event. It calls handleForeground on the singleton looked
 * up from the received context rather than on its stored owner.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForegroundReceiver extends BroadcastReceiver {
    final RemoteConfigUpdater owner;

    ForegroundReceiver(RemoteConfigUpdater rcu) {
        owner = rcu;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteConfigUpdater.getInstance(context).handleForeground();
    }
}
