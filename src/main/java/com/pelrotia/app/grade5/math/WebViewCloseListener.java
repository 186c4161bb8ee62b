package com.pelrotia.app.grade5.math;

import android.view.View;
import android.webkit.WebView;

/**
 * Close button handler that stops any page load in progress before finishing the web view
 * activity.
 */
class WebViewCloseListener implements View.OnClickListener {
	final WebViewActvity owner;
	final WebView webView;

	WebViewCloseListener(WebViewActvity owner, WebView webView) {
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		webView.stopLoading();
		this.owner.finish();
	}
}
