/*
 * Positive-button handler for LoginManager's logout dialog: it clears all stored credentials, then
 * shows the login screen.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
	final LoginManager owner;
	LogoutClickListener(LoginManager x) {
		owner = x;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		LoginManager.clearCredentials(owner, true);
		owner.showHome();
	}
}
