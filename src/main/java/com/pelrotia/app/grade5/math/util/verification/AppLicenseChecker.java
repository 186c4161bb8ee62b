package com.pelrotia.app.grade5.math.util.verification;

import android.app.Activity;

import com.pelrotia.app.grade5.math.R;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Asks the store's licensing service whether this installation is licensed. The answer reaches
 * the callback later, on the main thread; StrictPolicy allows only a LICENSED answer.
 */
public class AppLicenseChecker {
	private final LicenseChecker checker;

	public AppLicenseChecker(Activity activity) {
		// The store's public key for this app is a setting (empty: none is made here).
		checker = new LicenseChecker(activity, new StrictPolicy(), activity.getString(R.string.licensing_public_key));
	}

	/**
	 * @return true: a check is in progress until the callback is called
	 */
	public boolean check(LicenseCheckerCallback callback) {
		checker.checkAccess(callback);
		return true;
	}

	public void destroy() {
		checker.onDestroy();
	}
}
