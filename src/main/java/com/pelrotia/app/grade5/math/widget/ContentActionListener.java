/*
 * Sends clicks on a content row or its action button to ContentRow.onActionClicked, which chooses
 * licensing, download, update or open based on the row's state.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

final class ContentActionListener implements View.OnClickListener {
    private final ContentRow r;

    ContentActionListener(ContentRow contentRow) {
        r = contentRow;
    }

    @Override
    public void onClick(View view) {
        r.onActionClicked();
    }
}
