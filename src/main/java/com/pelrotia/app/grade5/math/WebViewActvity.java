/*
 * Shows one web page in a web view with JavaScript, zoom, image loading and the app cache on, and
 * the status bar hidden. Navigation stays inside the view, and a close button finishes the screen.
 */
package com.pelrotia.app.grade5.math;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrotia.app.grade5.math.widget.BaseActivity;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;

public class WebViewActvity extends BaseActivity {
	private static String urlExtraKey = "WEB_PAGE_URL";

	/**
	 * Checks connectivity first. When offline, a no-connection dialog appears and no activity
	 * starts. When online, the URL travels under urlExtraKey.
	 */
	public static void open(Context context, String url) {
		if (!NetworkUtils.isOnline(context))
			Dialogs.showNoConnection(context);
		else {
			Intent intent = new Intent(context, WebViewActvity.class);
			intent.putExtra(urlExtraKey, url);

			context.startActivity(intent);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setScreenTitle(getResources().getString(R.string.webview_activity));
		setStatusBarVisible(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Relies on the extra placed by open. Starting this activity without extras makes
		// getExtras return null, and this line throws.
		String url = getIntent().getExtras().getString(urlExtraKey);
		WebView webView = (WebView) this.findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(true);

		// Without this client, link taps would leave the view for the system's handler.
		webView.setWebViewClient(new InAppWebViewClient(this));
		webView.loadUrl(url);

		findViewById(R.id.close).setOnClickListener(new WebViewCloseListener(this, webView));
	}
}
