// Stand-in for the Facebook SDK 3.x: FacebookOperationCanceledException, the "user cancelled" error a
// session callback may receive. The app only tests for this type; the stand-in never cancels on its own.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
