/*
 * Tints a button's background grey for as long as a finger is down on it, using a MULTIPLY colour
 * filter set on touch-down and cleared on touch-up or cancel; every event then goes on to Button's
 * own handling, so clicks work as usual.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.pelrotia.app.grade5.math.R;

/**
 * A Button whose background is tinted grey while pressed, like ImageButtonColorFilter.
 */
public class ButtonColorFilter extends Button {

    public ButtonColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        final Drawable background = getBackground();
        // A button with no background has nothing to tint, but its events still reach super.
        if (background != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    background.setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
                    break;
                // Cancel clears the tint too, or a gesture taken over by a parent would leave the
                // button grey.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    background.clearColorFilter();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
