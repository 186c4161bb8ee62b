/*
 * Posted 1250 ms after startup, it asks expansionManager to check for a download.
 */
package com.pelrotia.app.grade5.math.screens;

class DelayedDownloadCheck implements Runnable
{
	final BaseSplashFragment fragment;
	
	DelayedDownloadCheck(BaseSplashFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		fragment.expansionManager.checkDownload();
	}
}
