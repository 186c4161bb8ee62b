/*
 * Broadcast receiver that disables the buttons of its PowerUpsLayout for every intent it receives,
 * whatever the intent contains.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PowerUpsLayoutReceiver extends BroadcastReceiver {

	final PowerUpsLayout layout;

	PowerUpsLayoutReceiver(final PowerUpsLayout layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		layout.disableButtons();
	}
}
