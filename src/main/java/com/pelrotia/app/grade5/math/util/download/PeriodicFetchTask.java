/*
 * Timer task that RemoteConfigUpdater schedules every eight hours, with each run calling
 * fetchIfStale.
 */
package com.pelrotia.app.grade5.math.util.download;

import java.util.TimerTask;

class PeriodicFetchTask extends TimerTask {
    final RemoteConfigUpdater owner;

    PeriodicFetchTask(RemoteConfigUpdater rcu) {
        owner = rcu;
    }

    @Override
    public void run() {
        owner.fetchIfStale();
    }
}
