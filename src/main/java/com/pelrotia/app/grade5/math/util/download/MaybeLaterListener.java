/*
 * Handles the update prompt's negative button: markIdle ends the wait in checkInBackground without
 * a download and records state 64.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.content.DialogInterface;

class MaybeLaterListener implements DialogInterface.OnClickListener {

    final UpdateManager.UpdateCheckTask owner;

    MaybeLaterListener(UpdateManager.UpdateCheckTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.markIdle();
    }
}
