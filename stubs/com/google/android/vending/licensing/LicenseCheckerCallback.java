// Stand-in for the Google Play Licensing library (LVL): LicenseCheckerCallback, how a licence check
// answers. With the stand-in LicenseChecker the answer is always dontAllow(Policy.NOT_LICENSED).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
