/*
 * Background loop for DownloadQueue that polls every 500 ms while any task is tracked. An
 * interrupt is logged and polling continues. On exit it clears watching so startWatcher can launch
 * a new thread.
 */
package com.pelrotia.app.grade5.math.util.download;

import com.pelrotia.app.grade5.math.util.Logger;

class DownloadWatcher implements Runnable {

    final DownloadQueue manager;

    DownloadWatcher(DownloadQueue base) {
        manager = base;
    }

    @Override
    public void run() {
        while (manager.tasks.size() > 0) {
            manager.pollTasks();
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                Logger.logException(DownloadQueue.TAG, "Thread interrupted", e);
            }
        }
        Logger.logVerbose(DownloadQueue.TAG, "stopWatcher");
        manager.watching = false;
    }
}
