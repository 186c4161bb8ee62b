// Stand-in for the Facebook SDK 3.x: FacebookAuthorizationException, reported to a session callback when
// sign-in or a permission is refused. The stand-in Session reports it for every sign-in attempt.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
