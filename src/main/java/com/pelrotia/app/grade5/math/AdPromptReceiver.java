/*
 * Shows a restart prompt dialog each time a broadcast arrives, but only when a fragment is showing
 * and that fragment is not the splash fragment.
 */
package com.pelrotia.app.grade5.math;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade5.math.screens.BaseSplashFragment;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

class AdPromptReceiver extends BroadcastReceiver {
	final NavigationActivity activity;

	AdPromptReceiver(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseFragment fragment = this.activity.getCurrentFragment();

		// A null fragment or the splash screen means no dialog at all. The restart itself only
		// happens if the user presses the button wired to RestartClickListener.
		if (fragment != null && !(fragment instanceof BaseSplashFragment))
			Dialogs.showRestartPrompt(activity, new RestartClickListener(this));
	}
}
