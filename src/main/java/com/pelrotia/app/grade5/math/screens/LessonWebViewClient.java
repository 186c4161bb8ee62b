/*
 * Re-applies the stored lesson font size each time the WebView finishes loading a page, because
 * that size is set by a script on the loaded page.
 */
package com.pelrotia.app.grade5.math.screens;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LessonWebViewClient extends WebViewClient {
	final LessonFragment fragment;

	LessonWebViewClient(LessonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.applyZoom();
	}
}
