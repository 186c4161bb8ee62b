/*
 * Clears the paint view held by the given controls (strokes, undo history and eraser mode), then
 * dismisses the confirmation dialog.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

/**
 * OK in the trash confirmation: wipes the drawing.
 */
class TrashConfirmListener implements DialogInterface.OnClickListener {
    final FingerPaintControls controls;

    TrashConfirmListener(FingerPaintControls controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controls.paintView.clear();
        dialog.dismiss();
    }
}
