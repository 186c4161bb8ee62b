/*
 * Debug-menu button handler that applies the joker power-up through the menu on each click.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class AddJokerClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	AddJokerClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.activatePowerupJoker();
	}
}
