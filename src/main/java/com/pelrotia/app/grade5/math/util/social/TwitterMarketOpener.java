/*
 * Runnable shown with the missing-Twitter dialog; running it starts an ACTION_VIEW of the market
 * URI prefix plus the Twitter package, opening that app's store listing.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotia.app.grade5.math.R;

final class TwitterMarketOpener implements Runnable {

    final Context context;

    TwitterMarketOpener(Context context) {
        this.context = context;
    }


    @Override
    public void run() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_app_market) + "com.twitter.android")));
    }
}
