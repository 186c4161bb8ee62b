/*
 * Keeps link navigation inside the web view. Each requested URL is loaded into the same view, and
 * returning true stops the system from handling it.
 */
package com.pelrotia.app.grade5.math;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InAppWebViewClient extends WebViewClient {
	final WebViewActvity activity;

	InAppWebViewClient(WebViewActvity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
