package com.pelrotia.app.grade5.math.util.verification;

import com.google.android.vending.licensing.Policy;

/**
 * The refusal reasons AppLicenseChecker's callback can get. The splash screen handles
 * NOT_LICENSED (561) on a branch of its own; BLOCKED is the other reason the licensing library
 * refuses with, RETRY: no answer the policy can accept.
 */
public class LicenseResponses {
	public static final int BLOCKED = Policy.RETRY;
}
