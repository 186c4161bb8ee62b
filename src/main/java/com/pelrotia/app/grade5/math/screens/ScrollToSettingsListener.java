/*
 * On each animation frame, scrolls the menu's scroll view so the top edge of the settings button
 * sits at the top of the view.
 */
package com.pelrotia.app.grade5.math.screens;

import android.animation.ValueAnimator;

class ScrollToSettingsListener implements ValueAnimator.AnimatorUpdateListener {
	final MenuFragment menu;
	
	ScrollToSettingsListener(MenuFragment menu){
		this.menu = menu;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		menu.scrollView.scrollTo(0, menu.settingsButton.getTop());
	}
}
