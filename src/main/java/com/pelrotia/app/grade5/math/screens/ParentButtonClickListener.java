/*
 * Dialog button handler that performs a click on the scratch card screen's action button, so this
 * dialog choice leads to the same action as that button.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

class ParentButtonClickListener implements DialogInterface.OnClickListener {
	final ScratchCardFragment fragment;

	ParentButtonClickListener(ScratchCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.actionButton.performClick();
	}
}
