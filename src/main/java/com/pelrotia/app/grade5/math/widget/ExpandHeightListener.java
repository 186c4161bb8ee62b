/*
 * Drives ExpandableLinearLayout's height from a ValueAnimator. On each frame, the animated value
 * is written into the layout params and reapplied, so the layout lays out again at that height.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ExpandHeightListener implements ValueAnimator.AnimatorUpdateListener
{
	final ExpandableLinearLayout layout;

	ExpandHeightListener(ExpandableLinearLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// The animator must produce Integer values, for example through ValueAnimator.ofInt, or
		// this cast fails.
		int height = (Integer) animation.getAnimatedValue();
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
	}
}
