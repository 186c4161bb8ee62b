/*
 * Debug-menu button handler that applies the time power-up through the menu on each click.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class AddTimeClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	AddTimeClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.activatePowerupTime();
	}
}
