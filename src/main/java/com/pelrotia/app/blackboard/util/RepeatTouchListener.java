/*
 * Turns a held touch into repeated clicks. ACTION_DOWN clicks once and posts RepeatRunnable on a
 * Handler bound to the constructing thread's looper. Each run clicks touchedView again and posts
 * itself again. ACTION_UP or ACTION_CANCEL removes the pending post and clears touchedView, which
 * ends the chain.
 */
package com.pelrotia.app.blackboard.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding a view down clicks it at once, again after initialInterval ms, then every
 * normalInterval ms until the finger lifts.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private final Handler handler = new Handler();
    private final RepeatRunnable repeatRunnable = new RepeatRunnable();
    /**
     * Null when no press is held; run() checks it, so a post that still fires after release clicks
     * nothing.
     */
    private View touchedView;

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any chain left from an earlier press so that two never run at once.
                handler.removeCallbacks(repeatRunnable);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                // With intervals of 400 and 100, clicks fall at about 0, 400, 500 and 600 ms.
                handler.postDelayed(repeatRunnable, initialInterval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                view.setPressed(false);
                touchedView = null;
                return true;
            default:
                return true;
        }
    }

    private class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            if (touchedView != null) {
                clickListener.onClick(touchedView);
                handler.postDelayed(this, normalInterval);
            }
        }
    }
}
