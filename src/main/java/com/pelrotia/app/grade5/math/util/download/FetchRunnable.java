/*
 * Runnable that fetchInBackground starts on its own thread to make a non-forced fetch.
 */
package com.pelrotia.app.grade5.math.util.download;

class FetchRunnable implements Runnable {
    final RemoteConfigUpdater owner;

    FetchRunnable(RemoteConfigUpdater rcu) {
        owner = rcu;
    }

    @Override
    public void run() {
        owner.fetchIfStale();
    }
}
