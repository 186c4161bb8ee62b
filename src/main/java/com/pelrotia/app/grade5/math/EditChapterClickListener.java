/*
 * Debug-menu button handler that prefixes every category name with "42" through suffixNames.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

class EditChapterClickListener implements View.OnClickListener {
	final DebugMenu debugMenu;

	EditChapterClickListener(DebugMenu debugMenu) {
		this.debugMenu = debugMenu;
	}

	@Override
	public void onClick(View v){
		debugMenu.suffixNames();
	}
}
