package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

/**
 * The Class PanelGestureCallback.
 */
class PanelGestureCallback extends UiUtils.SwipeTouchListener {

	/** The parent exercise fragment. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new panel gesture callback.
	 *
	 * @param parent the parent
	 */
	PanelGestureCallback(ExerciseFragment parent) {
		owner = parent;
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.util.UiUtils.SwipeTouchListener#onSwipeUp()
	 */
	@Override
	public boolean onSwipeUp() {
		// nothing to do here
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.util.UiUtils.SwipeTouchListener#onSwipeRight()
	 */
	@Override
	public boolean onSwipeRight() {
		// A right swipe opens the lesson only outside tests, and a left swipe closes it only
		// outside tests as well. A click sound plays only when the swipe acts.
		if (!owner.isTest) {
			SoundPlayer.playSound(owner.getActivity(), R.raw.click);
			owner.setLessonVisible(true);
		}
		// Every handler returns true, including the up and down swipes that do nothing.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.util.UiUtils.SwipeTouchListener#onSwipeLeft()
	 */
	@Override
	public boolean onSwipeLeft() {
		if (!owner.isTest) {
			SoundPlayer.playSound(owner.getActivity(), R.raw.click);
			owner.setLessonVisible(false);
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.util.UiUtils.SwipeTouchListener#onSwipeDown()
	 */
	@Override
	public boolean onSwipeDown() {
		return true;
	}
}
