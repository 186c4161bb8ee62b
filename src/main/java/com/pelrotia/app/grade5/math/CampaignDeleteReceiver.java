/*
 * Shows an info dialog with the on_going_campaign_delete text on the navigation activity whenever
 * its broadcast arrives. The intent's contents are ignored.
 */
package com.pelrotia.app.grade5.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade5.math.util.ui.Dialogs;

class CampaignDeleteReceiver extends BroadcastReceiver {
	final NavigationActivity activity;

	CampaignDeleteReceiver(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Dialogs.showInfo(activity, R.string.on_going_campaign_delete);
	}
}
