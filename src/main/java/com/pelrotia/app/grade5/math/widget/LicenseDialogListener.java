/*
 * Handles the button press of the license-expired message shown by BaseFragment.checkLicense. It
 * opens ActivateLicenseActivity from the owning fragment when a network is available, and shows
 * the no-connection dialog otherwise.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.grade5.math.ActivateLicenseActivity;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

class LicenseDialogListener implements DialogInterface.OnClickListener {

	final BaseFragment owner;

	LicenseDialogListener(final BaseFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is not checked, so every button of the dialog behaves the same.
		if (NetworkUtils.isOnline(owner.getActivity()))
			owner.startActivity(new Intent(owner.getActivity(), ActivateLicenseActivity.class));
		else
			UiUtils.Dialogs.showNoConnectionDialog(owner.getActivity());
	}
}
