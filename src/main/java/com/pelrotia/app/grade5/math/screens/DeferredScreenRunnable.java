package com.pelrotia.app.grade5.math.screens;

/**
 * Deferred grade display and countdown update.
 */
class DeferredScreenRunnable implements Runnable {
	
	/** The owning fragment. */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new deferred screen runnable.
	 *
	 * @param scorer the owning fragment
	 */
	DeferredScreenRunnable(ExerciseFragment scorer) {
		this.owner = scorer;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Shows the grade, then starts the countdown in test mode and pauses it otherwise.
		owner.itoochImage.setGrade(owner.grade, false);
		if (!owner.isTest) {
			owner.pauseCountdown();
		} else {
			owner.startCountdown();
		}
	}
}
