// Stand-in for the Facebook SDK 3.x: Session, the Facebook sign-in session.
// No Facebook sign-in service is here: a session is created, can be made active and closed, but every
// attempt to open it (or to get more permissions) is refused. The refusal reaches the session's callbacks
// on the main thread as state CLOSED_LOGIN_FAILED (or the unchanged state for a permission request) with a
// FacebookAuthorizationException.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.refuseOpen(callback);
        return session;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final SessionState getState() {
        return state;
    }

    /** No permission is ever granted. */
    public final List<String> getPermissions() {
        return Collections.emptyList();
    }

    public final void openForPublish(OpenRequest request) {
        refuseOpen(request.callback);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        notifyCallbacks(state, new FacebookAuthorizationException("No Facebook service: permissions refused"));
    }

    /** No sign-in activity is ever started, so no result belongs to this session. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Unlike the SDK, no cached token is cleared: only the in-memory state changes, and a session
     * that is already closed gets no second callback.
     */
    public final void closeAndClearTokenInformation() {
        if (!state.isClosed()) {
            state = SessionState.CLOSED;
            notifyCallbacks(state, null);
        }
    }

    final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void refuseOpen(StatusCallback callback) {
        addCallback(callback);
        if (state.isClosed()) {
            return;
        }
        state = SessionState.CLOSED_LOGIN_FAILED;
        notifyCallbacks(state, new FacebookAuthorizationException("No Facebook service: sign-in refused"));
    }

    private void notifyCallbacks(final SessionState newState, final Exception exception) {
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, unlike the SDK, where the id given becomes the application id of the built
         * session.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The permissions are dropped, whereas the SDK asks for them at sign-in; getPermissions
         * stays empty here either way.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }
}
