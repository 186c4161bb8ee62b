/*
 * Turns fling gestures on a view into four swipe hooks that subclasses override. onTouch hands
 * every event to a GestureDetector, whose listener classifies each fling by its dominant axis and
 * reports whether the matching hook consumed it.
 */
package com.pelrotia.app.grade5.math.util.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.grade5.math.util.Logger;

public class SwipeTouchListener implements View.OnTouchListener
{

    private static final String TAG = SwipeTouchListener.class.getName();
    private final GestureDetector detector;

    public SwipeTouchListener() {
        this.detector = new GestureDetector(new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    /**
     * Each swipe hook returns false by default, which leaves the fling unconsumed; overrides
     * return true when they handle it.
     */
    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    /**
     * Distance is compared in raw touch pixels and velocity in pixels per second, neither scaled
     * by screen density.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The axis with the larger movement decides. For example, dx=150, dy=-40 at
                // velocityX 800 is a right swipe, while dx=90 is ignored even when fast.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        result = (diffX > 0) ? onSwipeRight() : onSwipeLeft();
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        result = (diffY > 0) ? onSwipeDown() : onSwipeUp();
                    }
                }
            }
            catch (Exception ex) {
                // An exception while reading the events is logged, and the fling is reported as
                // not consumed.
                Logger.logException(TAG, "boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)", ex);
            }

            return result;
        } //onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)

    } //class GestureListener extends GestureDetector.SimpleOnGestureListener

} //class SwipeTouchListener implements View.OnTouchListener
