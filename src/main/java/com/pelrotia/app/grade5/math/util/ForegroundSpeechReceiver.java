/*
 * Re-runs the synthesizer's engine setup when the app returns to the foreground; initTts itself
 * decides whether a new engine is needed.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForegroundSpeechReceiver extends BroadcastReceiver {
	final SpeechSynthesizer speech;

	ForegroundSpeechReceiver(SpeechSynthesizer speech) {
		this.speech = speech;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		speech.initTts();
	}
}
