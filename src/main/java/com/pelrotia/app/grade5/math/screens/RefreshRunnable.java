/*
 * Runnable that calls the result screen's onNextPressed, the same action DelayedRefreshRunnable
 * takes.
 */
package com.pelrotia.app.grade5.math.screens;

 class RefreshRunnable  implements Runnable {
     final ResultFragment result;

     RefreshRunnable(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void run() {
        this.result.onNextPressed();
    }
}
