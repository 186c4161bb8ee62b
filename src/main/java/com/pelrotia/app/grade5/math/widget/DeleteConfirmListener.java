/*
 * Runs ContentRow.deleteContent when a button of the delete dialog is pressed; ContentRow attaches
 * it only to the positive button.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ContentRow r;

    DeleteConfirmListener(ContentRow contentRow) {
        r = contentRow;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        r.deleteContent();
    }
}
