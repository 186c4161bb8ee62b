/*
 * Animation callback for a Panel. It marks the panel ANIMATING when an animation starts and READY
 * when it ends, hides the panel and its content at the end of a shrinking animation, and then
 * calls the panel's postProcess.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {

	final Panel panel;

	PanelAnimationListener(final Panel owner) {
		this.panel = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.state = Panel.State.READY;
		if (panel.shrinking) {
			panel.setVisibility(View.GONE);
			panel.content.setVisibility(View.GONE);
		}
		panel.postProcess();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.state = Panel.State.ANIMATING;
	}
}
