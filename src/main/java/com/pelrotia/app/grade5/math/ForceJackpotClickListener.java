/*
 * Debug-menu button handler that sets the pending jackpot flag through DebugMenu.forceJackpot.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class ForceJackpotClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	ForceJackpotClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.forceJackpot();
	}
}
