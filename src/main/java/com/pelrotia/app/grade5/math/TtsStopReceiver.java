/*
 * On each broadcast, runs JavaScript in the modal activity's web view that switches all
 * text-to-speech off.
 */
package com.pelrotia.app.grade5.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsStopReceiver extends BroadcastReceiver {
	final ModalActivity activity;

	TtsStopReceiver(ModalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.webView.loadUrl("javascript:TextToSpeech.allOff();");
	}
}
