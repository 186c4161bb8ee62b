/*
 * A RelativeLayout that expands by playing a shared size animator and collapses with a fresh
 * animator from its current height to 0, with each step handled by a RelativeExpandHeightListener.
 * The shared sizeAnimator is package-visible and must be assigned before expand is called; a
 * MeasureOnPreDrawListener is added to the view tree when the view is attached.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    ValueAnimator sizeAnimator;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    final ValueAnimator createSizeAnimator(int from, int to) {
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(from, to);
        sizeAnimator.addUpdateListener(new RelativeExpandHeightListener(this));
        return sizeAnimator;
    }

    public void toggle() {
        // Only GONE counts as collapsed, so an INVISIBLE layout is collapsed again rather than
        // expanded.
        if (getVisibility() == View.GONE)
            expand();
        else
            collapse();
    }

    public void expand() {
        setVisibility(View.VISIBLE);
        sizeAnimator.start();
    }

    public void collapse() {
        // Each collapse builds a new animator and leaves the shared expand animator unchanged.
        ValueAnimator sizeAnimator = createSizeAnimator(getHeight(), 0);
        sizeAnimator.addListener(new RelativeCollapseListener(this));
        sizeAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(new MeasureOnPreDrawListener(this));
    }
}
