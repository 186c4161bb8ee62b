/*
 * Debug-menu button handler that writes null to the license expiration preference through
 * outdateLicense.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class OutdateLicenseClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	OutdateLicenseClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v) {
		debugMenu.outdateLicense();
	}
}
