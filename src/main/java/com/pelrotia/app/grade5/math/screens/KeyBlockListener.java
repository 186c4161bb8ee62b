package com.pelrotia.app.grade5.math.screens;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that consumes every key event.
 */
class KeyBlockListener implements View.OnKeyListener {
	
	/** The fragment which owns the listener. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new key block listener.
	 *
	 * @param parent the parent
	 */
	KeyBlockListener(ExerciseFragment parent) {
		owner = parent;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true marks every key event as consumed, so the view never handles keys itself.
		return true;
	}
}
