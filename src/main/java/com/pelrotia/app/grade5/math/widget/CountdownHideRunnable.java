/*
 * Hides the receiver's countdown view while keeping its space in the layout.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

final class CountdownHideRunnable implements Runnable {
    private final CountdownReceiver receiver;

    CountdownHideRunnable(CountdownReceiver countdownReceiver) {
        receiver = countdownReceiver;
    }

    @Override
    public void run() {
        receiver.view.setVisibility(View.INVISIBLE);
    }
}
