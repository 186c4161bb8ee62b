/*
 * Forwards clicks on the lesson's zoom-out button to LessonFragment.zoomOut, which lowers the size
 * one step, down to 5.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	final LessonFragment fragment;

	ZoomOutClickListener(LessonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.zoomOut();
	}
}
