/*
 * An ImageButton with a transparent background that multiplies its image by a grey tint while
 * pressed. The tint is set on touch-down and cleared on release or cancel, and every event is
 * still passed to the superclass so normal click handling runs.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.pelrotia.app.grade5.math.R;

/**
 * ImageButtonColorFilter
 * Gray scale when is pressed.
 */

public class ImageButtonColorFilter extends ImageButton {

    public ImageButtonColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tint stays while the finger moves, even outside the button, until UP or
                // CANCEL arrives.
                setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearColorFilter();
                break;
        }
        return super.onTouchEvent(event);
    }
}
