/*
 * Finishes the store controller's activity when run. launchPurchaseIntent passes it to the dialog
 * shown when billing setup fails.
 */
package com.pelrotia.app.grade5.math.screens;

class FinishStoreRunnable implements Runnable {

	final StoreController controller;

	FinishStoreRunnable(StoreController sc) {
		controller = sc;
	}

	@Override
	public void run() {
		controller.activity.finish();
	}
}
