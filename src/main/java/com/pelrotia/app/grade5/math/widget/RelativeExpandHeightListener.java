/*
 * Drives ExpandableRelativeLayout's height from a ValueAnimator. On each frame, the animated
 * Integer is written into the layout params and reapplied.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class RelativeExpandHeightListener implements ValueAnimator.AnimatorUpdateListener
{
	final ExpandableRelativeLayout layout;

	RelativeExpandHeightListener(ExpandableRelativeLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// The animator must produce Integer values, such as the one built by createSizeAnimator,
		// or this cast fails.
		int height = (Integer) animation.getAnimatedValue();
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
	}
}
