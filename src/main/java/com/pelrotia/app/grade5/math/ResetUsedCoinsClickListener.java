/*
 * Debug-menu button handler that resets the current player's lifelines through DebugMenu.addCoins.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class ResetUsedCoinsClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	ResetUsedCoinsClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.addCoins();
	}
}
