/*
 * Runnable that, when run, moves the result screen on by calling its onNextPressed handler.
 */
package com.pelrotia.app.grade5.math.screens;

class DelayedRefreshRunnable  implements Runnable{
     final ResultFragment result;

     DelayedRefreshRunnable(ResultFragment result) {
        this.result = result;
    }

    @Override
    public void run() {
        this.result.onNextPressed();
    }
}
