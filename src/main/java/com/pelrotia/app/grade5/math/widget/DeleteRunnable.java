/*
 * Runs on the background thread that deleteContent starts. It marks the row's pack inactive in the
 * product repository, then asks the row to refresh, which posts the state change back to the main
 * thread.
 */
package com.pelrotia.app.grade5.math.widget;

import com.pelrotia.app.grade5.math.database.ProductRepository;

final class DeleteRunnable implements Runnable {
    private final ContentRow r;

    DeleteRunnable(ContentRow contentRow) {
        r = contentRow;
    }

    @Override
    public void run() {
        final ProductRepository repo = new ProductRepository(r.getContext());
        repo.markProductInactive(r.content);
        r.refreshState();
    }
}
