// Stand-in for the Google Play Licensing library (LVL): Policy, which turns the licence service's answer
// into allow or refuse. NOT_LICENSED is the value the app's splash screen tests for (561).
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void processServerResponse(int response);

    boolean allowAccess();
}
