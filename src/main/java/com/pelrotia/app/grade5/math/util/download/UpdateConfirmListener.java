/*
 * Handles the update prompt's positive button: markDownloading ends the wait in checkInBackground
 * with finished true and sets state 258.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final UpdateManager.UpdateCheckTask owner;

    UpdateConfirmListener(UpdateManager.UpdateCheckTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.markDownloading();
    }
}
