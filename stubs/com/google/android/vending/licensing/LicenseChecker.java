// Stand-in for the Google Play Licensing library (LVL): LicenseChecker.
// The licence service here ALWAYS refuses: every check is answered NOT_LICENSED, the policy records it,
// and the callback gets dontAllow(Policy.NOT_LICENSED) on the main thread. No key or setting changes that.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Policy policy;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        if (destroyed) {
            return;
        }
        policy.processServerResponse(askLicenceService());
        final boolean allowed = policy.allowAccess();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (allowed) {
                    callback.allow(Policy.LICENSED);
                } else {
                    callback.dontAllow(Policy.NOT_LICENSED);
                }
            }
        });
    }

    /** The licence service that is not here: it refuses every application. */
    private static int askLicenceService() {
        return Policy.NOT_LICENSED;
    }

    public synchronized void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
