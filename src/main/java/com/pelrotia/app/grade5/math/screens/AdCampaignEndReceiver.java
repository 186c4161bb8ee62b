/*
 * Broadcast receiver that starts the splash timer on the fragment that created it whenever its
 * broadcast arrives.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AdCampaignEndReceiver extends BroadcastReceiver
{
	final BaseSplashFragment splashFragment;
	
	AdCampaignEndReceiver(BaseSplashFragment splashFragment)
	{
		this.splashFragment = splashFragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		splashFragment.startSplashTimer();
	}
}
