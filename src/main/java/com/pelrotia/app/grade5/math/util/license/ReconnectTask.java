/*
 * Runs when a NetworkClient's request timeout elapses and calls its onTimeout, which ends the
 * request with a null result.
 */
package com.pelrotia.app.grade5.math.util.license;

class ReconnectTask implements Runnable {
    final NetworkClient owner;

    ReconnectTask(NetworkClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onTimeout();
    }
}
