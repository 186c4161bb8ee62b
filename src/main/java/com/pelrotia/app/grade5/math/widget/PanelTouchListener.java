/*
 * Touch listener that feeds a Panel's gesture detector. It shifts event coordinates so that a drag
 * starting on a closed panel is measured as if the content were fully out. When the detector does
 * not consume an ACTION_UP, it posts the panel's animationRunner.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
    int dx;
    int dy;
    boolean dragging;
	final Panel panel;

	PanelTouchListener(final Panel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			dx = dy = 0;

			if (panel.content.getVisibility() == View.GONE) {
				// orientation 1 slides vertically, anything else horizontally
				if (panel.orientation == 1) {
					dy = panel.side != 0 ? 1 : -1;

				} else {
					dx = panel.side != 2 ? 1 : -1;
				}
			}
			dragging = true;

		} else {

			if (dragging) {
				// On the first event after a down, the unit direction becomes a full content-size
				// offset for the gesture handler; that event and all later ones are then shifted
				// the opposite way. Example: vertical, side 0, contentHeight 200 gives -200, and
				// events are shifted by +200.
				dx *= panel.contentWidth;
				dy *= panel.contentHeight;
				panel.gestureHandler.setInitialOffset(dx, dy);
				dragging = false;
				dx = -dx;
				dy = -dy;
			}


			event.offsetLocation(dx, dy);
		}

		if (!panel.gestureDetector.onTouchEvent(event)) {
			if (action == MotionEvent.ACTION_UP) {

				panel.post(panel.animationRunner);
			}
		}

		// Not consuming the event lets the view's own touch handling run as well.
		return false;
	}
}
