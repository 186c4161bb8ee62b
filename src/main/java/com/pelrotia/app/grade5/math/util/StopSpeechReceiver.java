/*
 * Stops any speech in progress when its broadcast arrives; the synthesizer registers it for drawer
 * opening.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopSpeechReceiver extends BroadcastReceiver {
	final SpeechSynthesizer speech;

	StopSpeechReceiver(SpeechSynthesizer speech) {
		this.speech = speech;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		speech.stop();
	}
}
