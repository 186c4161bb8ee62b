/*
 * A FrameLayout that takes every touch away from its children while the static
 * TutorialFragment.shown flag is true.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrotia.app.grade5.math.screens.TutorialFragment;

public class FrameLayout extends android.widget.FrameLayout {


    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return TutorialFragment.shown;
    }
}
