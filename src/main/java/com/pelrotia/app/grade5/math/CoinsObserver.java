/*
 * Observer that, on each coin update, first broadcasts COINS_UPDATED and then picks a dialog from
 * the update's payload.
 */
package com.pelrotia.app.grade5.math;

import java.util.Observable;
import java.util.Observer;

import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Broadcasts.EventBroadcast;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.license.ContestClient;

class CoinsObserver implements Observer {
	final NavigationActivity activity;

	CoinsObserver(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void update(Observable observable, Object data) {
		Broadcasts.broadcastEvent(activity, EventBroadcast.COINS_UPDATED);

		// A null payload shows the contest prize fetched for the activity. A String is shown as a
		// plain message. Any other payload type gets only the broadcast.
		if (data == null)
			Dialogs.showContestPrize(activity, ContestClient.getContestPrize(activity));
		else if (data instanceof String)
			Dialogs.showMessage(activity, (String) data, null);
	}
}
