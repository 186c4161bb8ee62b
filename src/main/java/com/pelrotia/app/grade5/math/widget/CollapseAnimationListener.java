/*
 * Listens to ExpandableLinearLayout's collapse animator and hides the layout with GONE when the
 * animation ends. The start, cancel and repeat callbacks do nothing.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.Animator;
import android.view.View;

class CollapseAnimationListener implements Animator.AnimatorListener
{
	final ExpandableLinearLayout layout;

	CollapseAnimationListener(ExpandableLinearLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationRepeat(Animator animation) {}
}
