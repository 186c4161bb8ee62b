/*
 * Turns touches on a GifWebView into clicks by calling the wrapped listener with the web view on
 * every ACTION_UP.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.MotionEvent;
import android.view.View;

class GifClickListener implements View.OnTouchListener
{
	final GifWebView webView;
	final View.OnClickListener listener;

	GifClickListener(GifWebView webView, View.OnClickListener listener)
	{
		this.webView = webView;
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
			listener.onClick(webView);
		// Returning false leaves each touch unconsumed, so the WebView still handles it.
		return false;
	}
}
