/*
 * Dialog button handler that restarts the app, using the navigation activity held by the
 * AdPromptReceiver that created it.
 */
package com.pelrotia.app.grade5.math;

import android.content.DialogInterface;

class RestartClickListener implements DialogInterface.OnClickListener {
	final AdPromptReceiver owner;

	RestartClickListener(AdPromptReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Application.restartApp(this.owner.activity);
	}
}
