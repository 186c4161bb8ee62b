package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

/**
 * The colour picker's cancel button: closes the dialog, keeping the current colour.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(ColorPickerDialog picker) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
