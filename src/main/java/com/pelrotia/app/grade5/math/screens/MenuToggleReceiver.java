/*
 * Handles the LESSON_ASKED broadcast that LessonFragment registers: it closes the right drawer and
 * toggles the left one, so both menus must exist when it fires.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MenuToggleReceiver extends BroadcastReceiver {
	final LessonFragment fragment;

	MenuToggleReceiver(LessonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.getNavigation().getRightMenu().closeMenu();
		fragment.getNavigation().getLeftMenu().toggleMenu();
	}
}
