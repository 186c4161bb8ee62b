// Stand-in for the Facebook SDK 3.x: SessionState, the states of a Session.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
