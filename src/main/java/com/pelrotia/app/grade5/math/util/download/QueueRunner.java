/*
 * Body of the runner thread. It processes queue heads until the queue is empty, then clears
 * running so that startRunner can launch a new runner.
 */
package com.pelrotia.app.grade5.math.util.download;

import com.pelrotia.app.grade5.math.util.Logger;

class QueueRunner implements Runnable {
    final DownloadManager2 owner;

    QueueRunner(DownloadManager2 dm2) {
        owner = dm2;
    }

    @Override
    public void run() {
        while (owner.queue.size() > 0)
            owner.processNext();

        Logger.logVerbose(DownloadManager2.TAG, "stopRunner");
        owner.running = false;
    }
}
