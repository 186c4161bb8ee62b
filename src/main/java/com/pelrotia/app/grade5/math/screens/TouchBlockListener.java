package com.pelrotia.app.grade5.math.screens;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The Class TouchBlockListener.
 */
class TouchBlockListener implements View.OnTouchListener {
	
	/** The owner. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new touch block listener.
	 *
	 * @param parent the parent
	 */
	TouchBlockListener(ExerciseFragment parent) {
		owner = parent;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are consumed only while the panel is locked. Otherwise they pass on to the view
		// as usual.
		return owner.panelLocked;
	}
}
