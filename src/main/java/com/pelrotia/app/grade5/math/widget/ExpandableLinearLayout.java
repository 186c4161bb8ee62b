/*
 * A LinearLayout that shows or hides itself by animating its height, with each animation step
 * handled by an ExpandHeightListener. The expand animator runs from 0 to the measured height and
 * is built by initAnimator, which must have run before expanding; a LayoutPreDrawListener is added
 * to the view tree when the view is attached. Collapsing builds a fresh animator from the current
 * height to 0 with a CollapseAnimationListener attached.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    ValueAnimator sizeAnimator;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    protected ValueAnimator createSizeAnimator(int from, int to) {
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(from, to);
        sizeAnimator.addUpdateListener(new ExpandHeightListener(this));
        return sizeAnimator;
    }

    protected void initAnimator (){
        // Uses the measured height, so it has to run after measurement.
        sizeAnimator = createSizeAnimator(0, getMeasuredHeight());
    }

    /**
     * The view is made visible before the animation starts. An extra listener stays on the shared
     * animator, so it also runs on every later expansion.
     */
    public void expandWith(ValueAnimator.AnimatorUpdateListener listener) {
        setVisibility(View.VISIBLE);

        if (listener != null)
            sizeAnimator.addUpdateListener(listener);

        sizeAnimator.start();
    }

    /**
     * Based only on visibility, so the view still counts as expanded while a collapse animation
     * runs.
     */
    public boolean isExpanded() {
        return getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (!isExpanded())
            expand();
        else
            collapse();
    }

    public void expand() {
        expandWith(null);
    }

    public void collapse() {
        if (isExpanded()) {
            ValueAnimator sizeAnimator = getCollapseAnimator();
            sizeAnimator.addListener(new CollapseAnimationListener(this));
            sizeAnimator.start();
        }
    }

    protected ValueAnimator getCollapseAnimator (){
        return createSizeAnimator(getHeight(), 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(new LayoutPreDrawListener(this));
    }
}
