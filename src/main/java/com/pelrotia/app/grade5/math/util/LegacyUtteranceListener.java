/*
 * Completion callback used on platforms older than ICE_CREAM_SANDWICH_MR1; it hands each finished
 * utterance id to the synthesizer.
 */
package com.pelrotia.app.grade5.math.util;

import android.speech.tts.TextToSpeech;

@SuppressWarnings("deprecation")
class LegacyUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
	final SpeechSynthesizer speech;

	LegacyUtteranceListener(SpeechSynthesizer speech) {
		this.speech = speech;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		speech.onUtteranceDone(utteranceId);
	}
}
