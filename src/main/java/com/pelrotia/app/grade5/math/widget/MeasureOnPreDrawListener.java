/*
 * One-shot pre-draw hook for ExpandableRelativeLayout. Before the next draw, it unregisters
 * itself, hides the layout, measures the layout's natural height, and stores an animator running
 * from 0 to that height in sizeAnimator.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class MeasureOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	final ExpandableRelativeLayout layout;

	MeasureOnPreDrawListener(ExpandableRelativeLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public boolean onPreDraw()
	{
		// Removed first so that this setup runs only once, even though later draws trigger
		// pre-draw again.
		layout.getViewTreeObserver().removeOnPreDrawListener(this);
		layout.setVisibility(View.GONE);
		// Measure the unconstrained height to build the expand animation
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(widthSpec, heightSpec);
		layout.sizeAnimator = layout.createSizeAnimator(0, layout.getMeasuredHeight());
		// Returning true lets the pending draw go ahead.
		return true;
	}
}
