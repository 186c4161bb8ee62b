/*
 * Reads player_id and position from the broadcast's extras and passes them, position first, to the
 * player list activity's selectPlayer.
 */
package com.pelrotia.app.grade5.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerSelectReceiver extends BroadcastReceiver {
	final PlayerListActivity activity;

	PlayerSelectReceiver(PlayerListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras. A missing key reads as 0 from getLong.
		long playerId = intent.getExtras().getLong("player_id");
		long position = intent.getExtras().getLong("position");

		activity.selectPlayer(position, playerId);
	}
}
