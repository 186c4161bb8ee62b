package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen update handler receiver.
 */
class ScreenUpdateReceiver extends BroadcastReceiver {
	
	/** The parent fragment. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new screen update receiver.
	 *
	 * @param callingScreen the calling screen.
	 */
	ScreenUpdateReceiver(ExerciseFragment callingScreen) {
		owner = callingScreen;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast routed here toggles the blackboard. The intent's contents are not read.
		owner.toggleBlackboard();
	}		
}
