/*
 * Dialog button handler that dismisses the dialog it was pressed in, whichever button it is
 * attached to.
 */
package com.pelrotia.app.grade5.math;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final DebugMenu debugMenu;

	DismissClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
