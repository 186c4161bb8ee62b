/*
 * Worker-thread task started by startBackgroundSetup: it refreshes remote config when a fetch is
 * due, then refreshes campaigns. A failed campaign refresh marks setup as needed and registers the
 * connectivity receiver.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.pelrotia.app.grade5.math.util.download.RemoteConfigUpdater;

class BackgroundSetupTask implements Runnable
{
	final BaseSplashFragment fragment;
	
	BackgroundSetupTask(BaseSplashFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		RemoteConfigUpdater rcu = RemoteConfigUpdater.getInstance(fragment.getActivity());
		if (rcu.isFetchDue())
		{
			rcu.fetchIfStale();
		}

		// A true result opens the checkDone gate of canProceed. A false result leaves it closed
		// until message 807493 or startSplashTimer sets it.
		fragment.checkDone = CampaignManager.refreshCampaign(fragment.getActivity(), fragment.messageHandler);
		fragment.needsSetup = !fragment.checkDone;

		if (fragment.needsSetup)
		{
			fragment.registerConnectivityReceiver();
		}
	}
}
