/*
 * Adds one item to the in-memory queue under its lock, then asks the manager to start a runner if
 * none is active.
 */
package com.pelrotia.app.grade5.math.util.download;

class QueueTask implements Runnable {
    final DownloadItem item;
    final DownloadManager2 owner;

    QueueTask(DownloadManager2 dm2, DownloadItem di) {
        owner = dm2;
        item = di;
    }

    @Override
    public void run() {
        synchronized(owner.queue) {
            owner.queue.add(item);
        }

        owner.startRunner();
    }
}
