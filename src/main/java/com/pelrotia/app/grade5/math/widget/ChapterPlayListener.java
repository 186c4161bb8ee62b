/*
 * Forwards clicks on a chapter row's play button to ChapterRow.onPlayClicked.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

final class ChapterPlayListener implements View.OnClickListener {
    private final ChapterRow r;

    ChapterPlayListener(ChapterRow chapterRow) {
        r = chapterRow;
    }

    @Override
    public void onClick(View view) {
        r.onPlayClicked();
    }
}
