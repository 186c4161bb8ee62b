/*
 * Animator update listener that drives a PowerUpsLayout from an integer animated value. In the
 * wide layout the value is subtracted from targetX to set the x position; otherwise it becomes the
 * height. On the frame whose value equals targetValue, it starts the layout's scale spring.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class PowerUpsLayoutAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

	final int targetValue;
	final PowerUpsLayout layout;

	PowerUpsLayoutAnimatorListener(final PowerUpsLayout layout, final int targetValue) {
		this.layout = layout;
		this.targetValue = targetValue;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator valueAnimator) {

		// Requires an animator that produces Integer values, since the boxed value is cast to int.
		final int value = (int) valueAnimator.getAnimatedValue();

		ViewGroup.LayoutParams params = layout.getLayoutParams();

		if (layout.isWideLayout) {
			layout.setX(layout.targetX - value);
		} else {
			params.height = value;
		}

		layout.setLayoutParams(params);

		if (value == targetValue) {
			// Example: animating the height down to 0 sends the spring to 1.0; any other target
			// sends it to 0.0.
			layout.scaleSpring.setEndValue(targetValue == 0 ? 1.0 : 0.0);
		}
	}
}
