/*
 * Broadcast receiver that, for any intent it gets, asks the result screen to update its unlock-all
 * button.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 class ResultRefreshReceiver extends BroadcastReceiver {
    final ResultFragment result;

    ResultRefreshReceiver(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.result.updateUnlockAllButton();
    }
}
