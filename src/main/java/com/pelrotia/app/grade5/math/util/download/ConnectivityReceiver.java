/*
 * Listens for the connectivity broadcasts that RemoteConfigUpdater registers it for, and starts a
 * background fetch through its owner whenever isFetchDue reports a fetch is due.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    final RemoteConfigUpdater owner;

    ConnectivityReceiver(RemoteConfigUpdater rcu) {
        owner = rcu;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.isFetchDue())
            owner.fetchInBackground();
    }
}
