/*
 * Dialog button handler for the scratch card screen: it sets the contest reward deadline to
 * tomorrow, then shows the screen returned by ScratchCardFragment.createNext.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.util.license.ContestClient;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ScratchCardFragment fragment;

	ConfirmClickListener(ScratchCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContestClient.setRewardDeadlineTomorrow(fragment.getActivity());
		fragment.getGameActivity().showScreen(fragment.createNext());
	}
}
