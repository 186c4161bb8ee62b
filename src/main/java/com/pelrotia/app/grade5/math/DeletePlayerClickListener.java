/*
 * Dialog button handler that deletes the player whose id the edit activity holds and then finishes
 * that activity, whichever button was pressed.
 */
package com.pelrotia.app.grade5.math;

import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.dao.PlayerDao;

class DeletePlayerClickListener implements DialogInterface.OnClickListener {
	final EditPlayerActivity activity;

	DeletePlayerClickListener(EditPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new PlayerDao(activity).delete(activity.playerId);
		activity.finish();
	}
}
