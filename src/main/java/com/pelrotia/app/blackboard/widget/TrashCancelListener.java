package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

/**
 * Cancel in the trash confirmation: the drawing stays.
 */
class TrashCancelListener implements DialogInterface.OnClickListener {
    TrashCancelListener(FingerPaintControls controls) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
