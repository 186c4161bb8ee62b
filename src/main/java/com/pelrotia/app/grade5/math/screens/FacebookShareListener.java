/*
 * Click handler that publishes a feed post through the result screen's resultHelper. It passes the
 * title, description and link strings from resources, plus the score string fixed when the
 * listener was built, so later score changes are not seen.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

 class FacebookShareListener implements View.OnClickListener {
    final ResultFragment result;
    final String score;

    FacebookShareListener(ResultFragment result,String  score) {
        this.result = result;
        this.score = score;
    }

    @Override
    public void onClick(View view) {
        this.result.resultHelper.publishFeed(this.result.getString(com.pelrotia.app.grade5.math.R.string.facebook_feed_title), this.result.getString(com.pelrotia.app.grade5.math.R.string.facebook_feed_description), this.result.getString(com.pelrotia.app.grade5.math.R.string.otherapps_url), this.score);
    }
}
