/*
 * Closes the store's activity when a broadcast arrives. StoreController.init registers it for the
 * purchased-item-restored event, and release unregisters it.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishOnRestoreReceiver extends BroadcastReceiver {

	final StoreController controller;

	FinishOnRestoreReceiver(StoreController sc) {
		controller = sc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		controller.activity.finish();

	}

}
