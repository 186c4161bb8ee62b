/*
 * Finishes the store controller's activity when run. verifyAndPurchase hands it to the
 * no-connection dialog.
 */
package com.pelrotia.app.grade5.math.screens;

class FinishStoreOnErrorRunnable implements Runnable {

	final StoreController controller;

	FinishStoreOnErrorRunnable(StoreController sc) {
		controller = sc;
	}

	@Override
	public void run() {
		controller.activity.finish();
	}
}
