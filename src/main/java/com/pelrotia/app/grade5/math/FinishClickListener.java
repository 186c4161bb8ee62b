/*
 * Dialog button handler that finishes the license activation activity, whichever button or dialog
 * it is attached to.
 */
package com.pelrotia.app.grade5.math;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final ActivateLicenseActivity activity;

	FinishClickListener(ActivateLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
