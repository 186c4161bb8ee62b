/*
 * Runs JavaScript in the parent's web view that shows the text-to-speech hint button.
 */
package com.pelrotia.app.grade5.math;

class DelayedHintRunnable implements Runnable {
	final HintButtonRunnable parent;

	DelayedHintRunnable(HintButtonRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.webView.loadUrl("javascript:TextToSpeech.displayButtonForHint();");
	}
}
