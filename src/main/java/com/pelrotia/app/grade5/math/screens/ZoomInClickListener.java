/*
 * Forwards clicks on the lesson's zoom-in button to LessonFragment.zoomIn, which raises the size
 * one step, up to 25.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
	final LessonFragment fragment;

	ZoomInClickListener(LessonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.zoomIn();
	}
}
