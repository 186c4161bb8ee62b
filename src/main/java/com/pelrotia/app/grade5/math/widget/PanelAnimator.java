/*
 * Runnable that builds and starts the translate animation that moves a Panel to its open or closed
 * position, based on the panel's state, side, orientation and tracked offsets. For a fling
 * (FLYING) it picks the direction from the velocity sign. For a drag (TRACKING) it snaps to
 * whichever end is nearer. It scales the duration by the distance still to travel, and when that
 * duration is zero it sets the panel READY without animating.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class PanelAnimator implements Runnable {
	final Panel panel;

	PanelAnimator(final Panel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		int position;

		int fromXDelta = 0, toXDelta = 0, fromYDelta = 0, toYDelta = 0;
		if (panel.state == Panel.State.FLYING) {
			// For sides 0 and 2, a fling with velocity 0 or below closes the panel; for other
			// sides, a positive velocity closes it.
			panel.shrinking = (panel.side == 0 || panel.side == 2) ^ panel.velocity > 0;
		}
		int duration = 0;

		// orientation 1 slides vertically, anything else horizontally
		if (panel.orientation == 1) {
			position = panel.contentHeight;

			if (panel.shrinking) {
				toYDelta = panel.side == 0 ? -position : position;
			} else {
				fromYDelta = panel.side == 0 ? -position : position;
			}

			if (panel.state == Panel.State.TRACKING) {
				// Example: side 0, contentHeight 200, closing means moving from 0 to -200; a drag
				// released at trackY -50 is nearer 0 (50 against 150), so the panel reopens,
				// animating from -50 to 0.
				if (Math.abs(panel.trackY - fromYDelta) < Math.abs(panel.trackY - toYDelta)) {
					panel.shrinking = !panel.shrinking;
					toYDelta = fromYDelta;
				}
				fromYDelta = (int) panel.trackY;
			} else if (panel.state == Panel.State.FLYING) {
				fromYDelta = (int) panel.trackY;
			}

			if (panel.state == Panel.State.FLYING && panel.linearFlying) {
				duration = Math.max((int) (1000.0f * Math.abs((toYDelta - fromYDelta) / panel.velocity)), 20);
			} else {
				// Example: with panel.duration 400, the 50-pixel move above takes 400 * 50 / 200 =
				// 100 ms; a linear fling instead uses 1000 times distance over velocity, with a
				// minimum of 20.
				duration = panel.duration * Math.abs((toYDelta - fromYDelta)) / panel.contentHeight;
			}

		} else {
			position = panel.contentWidth;

			if (panel.shrinking) {
				toXDelta = panel.side == 2 ? -position : position;
			} else {
				fromXDelta = panel.side == 2 ? -position : position;
			}

			if (panel.state == Panel.State.TRACKING) {
				if (Math.abs(panel.trackX - fromXDelta) < Math.abs(panel.trackX - toXDelta)) {
					panel.shrinking = !panel.shrinking;
					toXDelta = fromXDelta;
				}
				fromXDelta = (int) panel.trackX;
			} else if (panel.state == Panel.State.FLYING) {
				fromXDelta = (int) panel.trackX;
			}

			if (panel.state == Panel.State.FLYING && panel.linearFlying) {
				duration = Math.max((int) (1000.0f * Math.abs((toXDelta - fromXDelta) / panel.velocity)), 20);
			} else {
				duration = panel.duration * Math.abs((toXDelta - fromXDelta)) / panel.contentWidth;
			}

		}

		// Cleared before starting, so a later run does not reuse this gesture's offsets.
		panel.trackX = panel.trackY = 0;

		// Zero when no distance is left, or when panel.duration is 0 outside a linear fling; the
		// end-of-animation steps then run directly here.
		if (duration != 0) {

			final TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			animation.setDuration(duration);
			animation.setAnimationListener(panel.animationListener);
			animation.setFillBefore(true);
			if (panel.state == Panel.State.FLYING && panel.linearFlying) {
				animation.setInterpolator(new LinearInterpolator());
			} else if (panel.interpolator != null) {
				animation.setInterpolator(panel.interpolator);
			}
			panel.startAnimation(animation);

		} else {

			panel.state = Panel.State.READY;
			if (panel.shrinking) {
				panel.setContentVisibility(View.GONE);
			}
			panel.postProcess();
		}
	}
}
