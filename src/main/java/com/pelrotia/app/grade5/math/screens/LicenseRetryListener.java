/*
 * Dialog button handler for the license error dialog's try-again button; it reruns the whole
 * LicenseDialogs.validateLicense flow.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

class LicenseRetryListener implements DialogInterface.OnClickListener{
    final LicenseDialogs owner;

    LicenseRetryListener(LicenseDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.validateLicense();
    }
}
