/*
 * Debug-menu button handler that calls removeOneStar, lowering every pack's version by one.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class ForceContentUpdateClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	ForceContentUpdateClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.removeOneStar();
	}
}
