/*
 * Debug-menu button handler that fills the current player's progress and notes with random scores.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class ScoresClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	ScoresClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.randomizeScores();
	}
}
