/*
 * A black banner that animates its width and height between its first measured size and a target
 * size read from styled attributes, which default to the screen size. toggle flips the expanded
 * flag and starts the matching pair of animators; only the height animator reports start and end
 * to this class, which sets the animating flag and broadcasts the new state when it ends. Helpers
 * work out the visible top and bottom by taking negative margins into account and test whether a
 * touch lands on a child. When clicks are disabled, every touch is intercepted so children get
 * none.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

public class ExpandableBannerLinearLayout extends LinearLayout implements Animator.AnimatorListener {

    enum Axis {
        HEIGHT, WIDTH
    }

    /**
     * Each size step is handed to a BannerAnimationListener for its axis.
     */
    private ValueAnimator widthAnimator;
    private ValueAnimator heightAnimator;
    private int expandedHeight;
    private int expandedWidth;
    private boolean touchBlocked = false;
    private boolean expanded = false;
    private boolean animating = false;
    /**
     * Screen size from the Activity, or (0,0) when the context is not an Activity.
     */
    private final Point screenSize;
    private final int collapsedHeight;
    private final int collapsedWidth;

    public ExpandableBannerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            this.screenSize = UiUtils.DisplayUtils.getDisplaySize((Activity) context);
        } else {
            this.screenSize = new Point();
        }

        setBackgroundColor(context.getResources().getColor(R.color.black));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableBannerLinearLayout);
        // Attribute index 0 is the target height and index 1 the target width, both defaulting to
        // the screen size.
        collapsedHeight = array.getDimensionPixelSize(0, screenSize.y);
        collapsedWidth = array.getDimensionPixelSize(1, screenSize.x);
        array.recycle();
    }

    private ValueAnimator animateSize(int from, int to, Axis axis) {
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(from, to);
        sizeAnimator.addUpdateListener(new BannerAnimationListener(this, axis));
        return sizeAnimator;
    }

    /**
     * Animates from the measured size to the attribute size. The measured size is cached on first
     * use, so later collapses return to the original size even after the layout has changed size.
     */
    private void expand() {
        if (!animating) {
            expandedHeight = expandedHeight == 0 ? getMeasuredHeight() : expandedHeight;
            expandedWidth = expandedWidth == 0 ? getMeasuredWidth() : expandedWidth;

            heightAnimator = animateSize(expandedHeight, collapsedHeight, Axis.HEIGHT);
            // Only the height animator reports to this listener, so the animating flag follows it.
            heightAnimator.addListener(this);
            heightAnimator.start();

            widthAnimator = animateSize(expandedWidth, collapsedWidth, Axis.WIDTH);
            widthAnimator.start();
        }
    }

    /**
     * Animates back from the attribute size to the cached measured size; it runs only when
     * expanded is true, which needs an earlier expand, so the cache is already filled.
     */
    private void collapse() {
        if (!animating) {

            heightAnimator = animateSize(collapsedHeight, expandedHeight, Axis.HEIGHT);
            heightAnimator.addListener(this);
            heightAnimator.start();

            widthAnimator = animateSize(collapsedWidth, expandedWidth, Axis.WIDTH);
            widthAnimator.start();
        }
    }

    /**
     * Reads the bottom margin from RelativeLayout, LinearLayout or FrameLayout params, and returns
     * 0 for any other params type.
     */
    private int getMarginBottom() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) layoutParams).bottomMargin;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            return ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
        } else if (layoutParams instanceof android.widget.FrameLayout.LayoutParams) {
            return ((android.widget.FrameLayout.LayoutParams) layoutParams).bottomMargin;
        }

        return 0;
    }

    private int getMarginTop() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) layoutParams).topMargin;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            return ((LinearLayout.LayoutParams) layoutParams).topMargin;
        } else if (layoutParams instanceof android.widget.FrameLayout.LayoutParams) {
            return ((android.widget.FrameLayout.LayoutParams) layoutParams).topMargin;
        }

        return 0;
    }

    /**
     * Flips the flag as soon as the animation starts, so onAnimationEnd broadcasts the new state.
     * Calls made during an animation are ignored.
     */
    public void toggle() {
        if (!animating) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
            expanded = !expanded;
        }
    }


    /**
     * Moves the touch into this layout's frame using its left edge and the margin-adjusted top,
     * then checks each child with strict bounds, so a touch exactly on a child's edge misses.
     */
    public boolean isTouchOnChild(MotionEvent event) {
        int touchX = Math.round(event.getX()) - getLeft();
        int touchY = Math.round(event.getY()) - getTopPosition();
        boolean hit = false;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if ((touchX > view.getLeft() && touchX < view.getRight()) &&
                    (touchY > view.getTop() && touchY < view.getBottom())) {
                hit = true;
                break;
            }
        }

        return hit;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Shifts the bottom down by a negative top margin and up by a negative bottom margin. For
     * example, a bottom of 300 with a top margin of -20 and a bottom margin of -10 gives 310.
     */
    public int getBottomPosition() {
        int bottom;
        int marginTop = getMarginTop();

        if (marginTop < 0)
            bottom = getBottom() - marginTop;
        else
            bottom = getBottom();

        int marginBottom = getMarginBottom();

        if (marginBottom < 0)
            bottom += marginBottom;

        return bottom;
    }

    /**
     * Same adjustment as getBottomPosition: a top of 100 with margins -20 and -10 gives 110.
     */
    public int getTopPosition() {
        int top;
        int marginTop = getMarginTop();

        if (marginTop < 0)
            top = getTop() - marginTop;
        else
            top = getTop();

        int marginBottom = getMarginBottom();

        if (marginBottom < 0)
            top += marginBottom;
        return top;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animating = false;
        Broadcasts.broadcastEvent(getContext(), expanded ?
                Broadcasts.EventBroadcast.BANNER_LAYOUT_EXPANDED : Broadcasts.EventBroadcast.BANNER_LAYOUT_COLLAPSED);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touches are blocked, every gesture is intercepted here and children receive
        // nothing.
        return touchBlocked;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only switches touch blocking and does not call the superclass, so it does not change the
        // view's own clickable state.
        touchBlocked = !clickable;
    }

}
