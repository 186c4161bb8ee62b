package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen reset handler receiver.
 */
class ScreenResetReceiver extends BroadcastReceiver {
	
	/** The owning fragment. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new screen reset receiver.
	 *
	 * @param scorer the owning fragment.
	 */
	ScreenResetReceiver(ExerciseFragment scorer) {
		this.owner = scorer;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast routed here toggles the calculator. The intent's contents are not read.
		owner.toggleCalculator();
	}		
}
