/*
 * Counterpart used after a text share finds no Google+ handler; when run, it sends the sharer's
 * activity to the market listing of the Google+ app.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade5.math.R;

class PlusTextFallback implements Runnable {

    final PlusSharer sharer;

    PlusTextFallback(PlusSharer sharer) {
        this.sharer = sharer;
    }

    @Override
    public void run() {
        sharer.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharer.activity.getString(R.string.uri_app_market) + "com.google.android.apps.plus")));
    }
}
