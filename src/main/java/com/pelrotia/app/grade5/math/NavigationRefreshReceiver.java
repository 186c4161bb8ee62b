/*
 * On each broadcast, tells the navigation activity's updateObservable to refresh, ignoring the
 * intent's contents.
 */
package com.pelrotia.app.grade5.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NavigationRefreshReceiver extends BroadcastReceiver {
	final NavigationActivity activity;

	NavigationRefreshReceiver(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.activity.updateObservable.refresh();
	}
}
