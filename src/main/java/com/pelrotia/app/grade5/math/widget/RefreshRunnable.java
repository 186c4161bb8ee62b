/*
 * Resets a row after deletion: a prepackaged pack goes to state 15, and any other pack goes to 73,
 * which shows the download icon.
 */
package com.pelrotia.app.grade5.math.widget;

final class RefreshRunnable implements Runnable {
    private final ContentRow r;

    RefreshRunnable(ContentRow contentRow) {
        r = contentRow;
    }

    @Override
    public void run() {
        r.setState(r.content.isPrepackaged(r.getContext()) ? 15 : 73);
    }
}
