/*
 * Starts the store flow once the delay posted in init ends. If billing is not set up it opens the
 * setup screen; otherwise purchase verification begins.
 */
package com.pelrotia.app.grade5.math.screens;

class StoreStartRunnable implements Runnable {

	final StoreController controller;

	StoreStartRunnable(StoreController sc) {
		controller = sc;
	}

	@Override
	public void run() {
		if (!controller.billing.isSetUp()) {
			controller.launchPurchaseIntent();
		} else {
			controller.verifyAndPurchase();
		}
	}

}
