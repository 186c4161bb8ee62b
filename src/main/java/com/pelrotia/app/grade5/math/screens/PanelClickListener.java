package com.pelrotia.app.grade5.math.screens;

import android.view.View;

/**
 * Panel click listener to block movement during tests
 */
class PanelClickListener implements android.view.View.OnClickListener {
	
	/** The parent fragment. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new panel click listener.
	 *
	 * @param parent the parent
	 */
	PanelClickListener(ExerciseFragment parent) {
		owner = parent;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Taps do nothing during tests. Otherwise the lesson opens only while the question number
		// is visible and the ticker image is invisible.
		if (!owner.isTest) {
			if (owner.questionNumberText.getVisibility() == View.VISIBLE && owner.tickerImage.getVisibility() == View.INVISIBLE) {
				owner.setLessonVisible(true);
			}
		}
	}
}
