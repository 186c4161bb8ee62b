/*
 * Delayed task that LoginManager.login posts; running it calls the owner's onTimeout.
 */
package com.pelrotia.app.grade5.math.util.license;

class CancelRunnable implements java.lang.Runnable {
	final LoginManager owner;
	CancelRunnable(LoginManager x) {
		owner = x;
	}

	@Override
	public void run() {
		owner.onTimeout();
	}
}
