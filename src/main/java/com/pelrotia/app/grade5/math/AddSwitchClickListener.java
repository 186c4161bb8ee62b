/*
 * Debug-menu button handler that applies the switch power-up through
 * DebugMenu.activatePowerupSwitch on each click.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class AddSwitchClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	AddSwitchClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.activatePowerupSwitch();
	}
}
