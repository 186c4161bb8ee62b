/*
 * Debug-menu button handler that awards a coin through DailyPowerUps, using the menu's context, on
 * every click.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

import com.pelrotia.app.grade5.math.util.powerups.DailyPowerUps;

class AddCoinsClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	AddCoinsClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View view) {
		DailyPowerUps.awardCoin(debugMenu.context);
	}
}
