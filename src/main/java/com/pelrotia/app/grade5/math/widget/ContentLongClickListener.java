/*
 * Offers deletion on long press. Only installed content whose row state is not 42156, the state
 * deleteContent sets, opens the delete dialog.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

final class ContentLongClickListener implements View.OnLongClickListener {
    private final ContentRow r;

    ContentLongClickListener(ContentRow contentRow) {
        r = contentRow;
    }

    @Override
    public boolean onLongClick(View view) {
        if (r.content.isInstalled()
                && r.state != 42156) {
            r.showDeleteDialog();
        }
        // Returns true in every case, which consumes the long press so no click follows it.
        return true;
    }
}
