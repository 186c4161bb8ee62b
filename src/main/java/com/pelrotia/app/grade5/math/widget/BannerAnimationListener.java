/*
 * Drives an ExpandableBannerLinearLayout's size from a running ValueAnimator. On each frame it
 * writes the animator's integer value into the layout's width or height, whichever axis was given
 * at construction, and reapplies the params so the layout is measured again.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class BannerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final ExpandableBannerLinearLayout layout;
    private final ExpandableBannerLinearLayout.Axis orientation;

    BannerAnimationListener(ExpandableBannerLinearLayout layout, ExpandableBannerLinearLayout.Axis orientation) {
        this.layout = layout;
        this.orientation = orientation;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator that produces Integer values, as ValueAnimator.ofInt does;
        // a float animator would throw ClassCastException here.
        final int value = (Integer) animation.getAnimatedValue();
        final ViewGroup.LayoutParams lp = layout.getLayoutParams();
        switch (orientation) {
            case WIDTH:
                lp.width = value;
                break;
            case HEIGHT:
                lp.height = value;
                break;
        }
        // Setting the same params object back requests a new layout pass; changing lp alone would
        // not resize the view.
        layout.setLayoutParams(lp);
    }
}
