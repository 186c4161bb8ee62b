/*
 * View click handler that passes the score fixed at construction, and the result screen's share
 * image path read at click time, to its lifecycleTracker's shareScore.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

 class ShareClickListener implements View.OnClickListener{
     final ResultFragment result;

     final String score;

    ShareClickListener(ResultFragment result,String score) {
        this.result = result;
        this.score = score;
    }

    @Override
    public void onClick(View view) {
        this.result.lifecycleTracker.shareScore(this.score, this.result.shareImagePath);
    }
}
