/*
 * Runnable given to the missing-Facebook dialog; when run it opens the app market listing for the
 * Facebook app, built by appending its package name to the uri_app_market string.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade5.math.R;

class FacebookMarketOpener implements Runnable {

    final Context context;
    final FacebookSharer sharer;

    FacebookMarketOpener(FacebookSharer sharer, Context context) {
        this.sharer = sharer;
        this.context = context;
    }

    @Override
    public void run() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_app_market) + "com.facebook.katana")));
    }
}
