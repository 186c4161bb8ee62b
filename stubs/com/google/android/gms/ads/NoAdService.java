// Part of the Google Mobile Ads stand-in: the ad service that is not here.
// Every load request is answered, on the main thread as the service would, with "no ad".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoAdService {

    /** Error code handed to onAdFailedToLoad: the request was valid but no ad is available. */
    static final int NO_FILL = 3;

    private NoAdService() {
    }

    static void answer(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NO_FILL);
            }
        });
    }
}
