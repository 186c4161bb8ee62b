/*
 * View click handler that builds the share text from the twitter_share_score format, filled with
 * the stored score, the result screen's total-points text and the app name. It appends a newline
 * and the other-apps link, then passes the text and the share image path to TwitterSharer. The
 * points text and image path are read at click time, not when the listener is built.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;

import com.pelrotia.app.grade5.math.util.social.TwitterSharer;

 class TwitterShareListener implements View.OnClickListener{
     final ResultFragment result;

     final String score;


    TwitterShareListener(ResultFragment result,String  score) {
        this.result = result;
        this.score = score;
    }

    @Override
    public void onClick(View view) {
        TwitterSharer.shareTextWithImage(this.result.getActivity(), this.result.getString(com.pelrotia.app.grade5.math.R.string.twitter_share_score, new Object[] { this.score, this.result.totalPointText.getText(), this.result.getString(com.pelrotia.app.grade5.math.R.string.application_name) }) + "\n" + this.result.getString(com.pelrotia.app.grade5.math.R.string.otherapps_url), this.result.shareImagePath);
    }
}
