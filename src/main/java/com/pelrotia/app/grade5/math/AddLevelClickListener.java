/*
 * Debug-menu button handler that raises the current pack's level by one for the current player.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class AddLevelClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	AddLevelClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.addLevel();
	}
}
