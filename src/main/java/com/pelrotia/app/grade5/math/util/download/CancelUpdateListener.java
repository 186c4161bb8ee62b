package com.pelrotia.app.grade5.math.util.download;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {

    final UpdateManager owner;

    CancelUpdateListener(UpdateManager manager) {
        owner = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling is honoured while the update is accepted or idle. In any other state the
        // dialog is shown again, and clearAll removes every system download entry.
        if (UpdateManager.updateState == 258 || UpdateManager.updateState == -1) {
            owner.reset();
            owner.cancelTask();
            DownloadQueue.getInstance(owner.activity).clearAll();
            owner.handler.sendEmptyMessage(64);
        }
        else {
            owner.showCancelDialog();
        }
    }
}
