/*
 * Runnable passed to the missing Google+ dialog when an image share finds no handler; running it
 * opens the Google+ app's market listing through the sharer's activity.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade5.math.R;

class PlusImageFallback implements Runnable {

    final PlusSharer sharer;

    PlusImageFallback(PlusSharer sharer) {
        this.sharer = sharer;
    }

    @Override
    public void run() {
        sharer.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharer.activity.getString(R.string.uri_app_market) + "com.google.android.apps.plus")));
    }
}
