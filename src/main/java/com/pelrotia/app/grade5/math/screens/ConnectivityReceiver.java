/*
 * Receiver for campaign update broadcasts. It cancels the pending 876416 message and clears
 * checkDone so the splash cannot proceed, then reruns the background setup to refresh campaigns.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver
{
	final BaseSplashFragment splashFragment;
	
	ConnectivityReceiver(BaseSplashFragment splashFragment)
	{
		this.splashFragment = splashFragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		splashFragment.messageHandler.removeMessages(876416);
		splashFragment.checkDone = false;
		splashFragment.startBackgroundSetup();
	}
}
