/*
 * A one-shot pre-draw hook for an ExpandableLinearLayout. Just before the next draw, it hides the
 * layout, measures it with no size limits to get its full natural size, and then has the layout
 * build its animator.
 */
package com.pelrotia.app.grade5.math.widget;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ExpandableLinearLayout layout;

    LayoutPreDrawListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first so it runs only once, even though hiding and measuring
        // can trigger later draw passes.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);

        layout.setVisibility(View.GONE);

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        layout.measure(widthSpec, heightSpec);
        layout.initAnimator();
        // Returning true lets the current draw proceed.
        return true;
    }
}
