/*
 * Listens to ExpandableRelativeLayout's collapse animator and sets the layout to GONE when the
 * animation ends. The start, cancel and repeat callbacks do nothing.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.Animator;
import android.view.View;

class RelativeCollapseListener implements Animator.AnimatorListener
{
	final ExpandableRelativeLayout layout;

	RelativeCollapseListener(ExpandableRelativeLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}
}
