/*
 * Progress callback for newer platforms that passes only completions, by utterance id, on to the
 * synthesizer.
 */
package com.pelrotia.app.grade5.math.util;

import android.speech.tts.UtteranceProgressListener;

class SpeechProgressListener extends UtteranceProgressListener {
	final SpeechSynthesizer speech;

	SpeechProgressListener(SpeechSynthesizer speech) {
		this.speech = speech;
	}

	@Override public void onDone(String utteranceId) {
		speech.onUtteranceDone(utteranceId);
	}
	@Override public void onError(String utteranceId) {}
	@Override public void onStart(String utteranceId) {}
}
