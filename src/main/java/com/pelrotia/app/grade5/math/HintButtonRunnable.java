/*
 * When run, schedules DelayedHintRunnable to show the hint button in the stored web view 250 ms
 * later.
 */
package com.pelrotia.app.grade5.math;

import android.os.Handler;
import android.webkit.WebView;

class HintButtonRunnable implements Runnable {
	final ModalActivity.ModalWebViewClient owner;
	final WebView webView;

	HintButtonRunnable(ModalActivity.ModalWebViewClient owner, WebView webView) {
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public void run() {
		// The no-argument Handler binds to the calling thread's looper, so run must execute on a
		// looper thread.
		new Handler().postDelayed(new DelayedHintRunnable(this), 250);
	}
}
