package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.widget.Panel;

/**
 * Panel state callback so the calculator can be dis/connected at the appropriate time.
 */
class PanelStateListener implements Panel.StateListener {
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new panel state listener.
	 *
	 * @param parent the exercise fragment that owns the callback
	 */
	PanelStateListener(ExerciseFragment parent) {
		owner = parent;
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.widget.Panel.StateListener#onPanelOpened(com.pelrotia.app.grade5.math.widget.Panel)
	 */
	@Override
	public void onPanelOpened(Panel panel) {
		// The calculator is shown when the panel opens and hidden when it closes, so it follows
		// the panel state.
		owner.showCalculator();
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.widget.Panel.StateListener#onPanelClosed(com.pelrotia.app.grade5.math.widget.Panel)
	 */
	@Override
	public void onPanelClosed(Panel panel) {
		owner.hideCalculator();
	}
}
