/*
 * Relays each Facebook session status change to the owning FacebookSharer, whose
 * onSessionStateChanged decides whether to request permissions or replay a deferred share.
 */
package com.pelrotia.app.grade5.math.util.social;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback {

    final FacebookSharer sharer;

    FacebookSessionCallback(FacebookSharer sharer) {
        this.sharer = sharer;
    }

    @Override
    public void call(final Session session, SessionState state, Exception exception) {
        sharer.onSessionStateChanged(session, state, exception);
    }
}
