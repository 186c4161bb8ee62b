/*
 * Dialog button handler that closes the license dialog LicenseDialogs is tracking, by calling its
 * dismissDialog, whichever button was pressed.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

 class LicenseDialogDismissListener implements DialogInterface.OnClickListener {
    final LicenseDialogs owner;

     LicenseDialogDismissListener(LicenseDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.dismissDialog();
    }
}
