/*
 * Broadcast receiver that calls refresh on its PowerUpButton for every intent it receives, without
 * reading the intent.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PowerUpButtonReceiver extends BroadcastReceiver {

	final PowerUpButton button;

	PowerUpButtonReceiver(final PowerUpButton button) {
		super();
		this.button = button;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		button.refresh();
	}
}
