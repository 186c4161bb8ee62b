/*
 * Wraps a call to startCountdown on the given view so it can be posted and run later.
 */
package com.pelrotia.app.grade5.math.widget;

final class CountdownStartRunnable implements Runnable {
    private final CountDownView view;

    CountdownStartRunnable(CountDownView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.startCountdown();
    }
}
