/*
 * Opens a DebugMenu for the menu fragment's activity whenever the view it is attached to is
 * clicked.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

import com.pelrotia.app.grade5.math.DebugMenu;

class DebugClickListener implements View.OnClickListener {
	final MenuFragment menu;
	
	DebugClickListener(MenuFragment menu){
		this.menu = menu;
	}
	
	@Override
	public void onClick(View view) {
		new DebugMenu(menu.getActivity());
	}
}
