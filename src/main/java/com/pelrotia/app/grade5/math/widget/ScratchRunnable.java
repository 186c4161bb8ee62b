/*
 * Polls an ErasableImageView every 10 ms to drive scratching sounds. The first tick with discover
 * pending plays the start and loop sounds. Later ticks stop the sounds once no move has arrived
 * for more than 50 ms, or once discover is no longer pending.
 */
package com.pelrotia.app.grade5.math.widget;

import com.pelrotia.app.grade5.math.util.Logger;

final class ScratchRunnable implements Runnable {
    private boolean scratching;
    private final ErasableImageView view;

    ScratchRunnable(ErasableImageView view) {
        this.view = view;
        scratching = false;
    }

    @Override
    public void run() {
        if (!scratching && view.discoverPending) {
            scratching = true;
            Logger.logVerbose(ErasableImageView.TAG, "scratching start");
            view.resourceHelper.playStart();
            view.resourceHelper.playLoop();
        } else if (System.currentTimeMillis() - view.lastMoveTime > 50
                || !view.discoverPending)  {
            Logger.logVerbose(ErasableImageView.TAG, "scratching stop");
            view.resourceHelper.stopSounds();
            scratching = false;
            view.discoverPending = false;
            return;
        }
        // Reposted after the start tick and after every tick on which scratching continues.
        view.handler.postDelayed(this, 10);
    }
}
