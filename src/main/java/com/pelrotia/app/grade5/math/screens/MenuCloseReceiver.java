/*
 * On any received broadcast, re-evaluates the remove-ads button as if outside an exercise and
 * closes the menu's right-hand drawer.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MenuCloseReceiver extends BroadcastReceiver {
	final MenuFragment menu;
	
	MenuCloseReceiver(MenuFragment menu){
		super();
		this.menu = menu;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		menu.updateRemoveAds(false);
		menu.getNavigation().getRightMenu().closeMenu();
	}
}
