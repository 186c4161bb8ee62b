// Stand-in for the Google Play Licensing library (LVL): a policy that keeps nothing between checks and
// allows access only when the last answer of the licence service was LICENSED.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {

    private int lastResponse = RETRY;

    public StrictPolicy() {
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
