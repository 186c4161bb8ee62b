/*
 * Debug-menu button handler that toggles the premium flag of every category through lockContent.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class LockContentClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	LockContentClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.lockContent();
	}
}
