/*
 * Broadcast receiver that, for any intent it gets, makes its RefreshableScreen reload its data and
 * then redraw its views, in that order.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 class LicenseRefreshReceiver extends BroadcastReceiver {
    final RefreshableScreen controller;

    LicenseRefreshReceiver(RefreshableScreen controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.controller.reload();
        this.controller.refreshViews();
    }
}
