/*
 * An ImageView that tints itself grey while pressed, as long as it is clickable and feedback is
 * enabled. A non-clickable view consumes touches without calling the superclass, so no click
 * handling runs, and making it non-clickable clears any filter. applyDefaultFilter sets a
 * grayscale filter, which a later touch release or setClickable(false) also clears.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

/**
 * ImageViewColorFilter
 * Applies a grey tint when pressed, clears it when released.
 */

public class ImageViewColorFilter extends ImageView{

    private boolean feedbackEnabled = true;

    public ImageViewColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyTint () {
        setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
    }

    public void applyDefaultFilter() {
        setColorFilter(UiUtils.BitmapUtils.createGrayscaleFilter());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Starts as true so that touches on a non-clickable view are still consumed.
        boolean touchEventResult = true;

        if (isClickable()) {
            if (feedbackEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        applyTint();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Clears every color filter, including a grayscale filter from
                        // applyDefaultFilter.
                        clearColorFilter();
                        break;
                }
            }
            touchEventResult = super.onTouchEvent(event);
        }

        return touchEventResult;
    }

    @Override
    public void setClickable(boolean b) {
        super.setClickable(b);
        if (!b) {
            clearColorFilter();
        }
    }

    /**
     * Turns the press tint on or off; clicks still reach the superclass either way.
     */
    public void setFeedback (boolean feedback) {
        this.feedbackEnabled = feedback;
    }
}
