/*
 * Routes a click anywhere on a chapter row to ChapterRow.onPlayClicked, the same action as the
 * row's play button.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

final class ChapterRowListener implements View.OnClickListener {
    private final ChapterRow r;

    ChapterRowListener(ChapterRow chapterRow) {
        r = chapterRow;
    }

    @Override
    public void onClick(View view) {
        r.onPlayClicked();
    }
}
