/*
 * Runnable that sets a randomly chosen waiting message on the view, shows it and reposts itself on
 * the view's handler every 6000 ms. Indices already shown are tracked so none repeats until all
 * have appeared.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows a random waiting message every six seconds, avoiding repeats until all have been shown.
 *
 */
class SplashMessageRotator implements Runnable {

  final SplashWaitingMessage view;

  private final List<Integer> recentIndices;
  private final Random random;

  SplashMessageRotator(SplashWaitingMessage swm) {
    this.view = swm;
    this.recentIndices = new ArrayList<Integer>();
    this.random = new Random();
  }

  private int pickNextMessage() {
    // An empty waitingMessages array makes nextInt throw.
    int msgIndex = random.nextInt(SplashWaitingMessage.waitingMessages.length);

    // Once all indices are used, the draw is kept as is and the list cleared; with 3 messages the
    // fourth pick may repeat the third.
    while (recentIndices.contains(msgIndex)
        && recentIndices.size() < SplashWaitingMessage.waitingMessages.length) {
      msgIndex = random.nextInt(SplashWaitingMessage.waitingMessages.length);
    }

    if (recentIndices.size() >= SplashWaitingMessage.waitingMessages.length) {
      recentIndices.clear();
    }

    recentIndices.add(msgIndex);
    return SplashWaitingMessage.waitingMessages[msgIndex];
  }

  @Override
  public void run() {
    view.setTextResId(pickNextMessage());
    view.setVisibility(View.VISIBLE);
    // The loop stops only when this runnable is removed from the handler.
    view.handler.postDelayed(this, 6000);
  }


}
