/*
 * Connectivity change receiver registered after a failed campaign refresh. When offline it shows
 * the lost-connection toast with 10000, when online but not fast the slow-connection toast with
 * 6000, and when online and fast it shows nothing.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ui.ToastUtils;

class NetworkStatusReceiver extends BroadcastReceiver
{
	final BaseSplashFragment splashFragment;
	
	NetworkStatusReceiver(BaseSplashFragment splashFragment)
	{
		this.splashFragment = splashFragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!NetworkUtils.isOnline(splashFragment.getActivity()))
		{
			ToastUtils.showToastResource(splashFragment.getActivity(), R.string.splashcreen_internet_lost, 10000);
		}
		else if (!NetworkUtils.isFast(splashFragment.getActivity()))
		{
			ToastUtils.showToastResource(splashFragment.getActivity(), R.string.splashcreen_internet_slow, 6000);
		}
	}
}
