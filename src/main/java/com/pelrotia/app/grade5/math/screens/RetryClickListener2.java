/*
 * Retry button handler: it asks the downloader to retry and reopens the dialog gate so the next
 * error can show.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

class RetryClickListener2 implements DialogInterface.OnClickListener
{
	final BaseSplashFragment fragment;
	
	RetryClickListener2(BaseSplashFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		fragment.downloadManager.retry();
		fragment.dialogAllowed = true;
	}
}
