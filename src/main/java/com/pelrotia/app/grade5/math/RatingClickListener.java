/*
 * Debug-menu button handler that sets the stored rating state to "undefined".
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class RatingClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	RatingClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.setUndefinedLicense();
	}
}
