package com.pelrotia.app.blackboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A drawer of two children: a handle, then the content. A tap on the handle slides the content
 * out of it or back in, in the direction of the layout's orientation (down for vertical, right for
 * horizontal). It starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener,
        Animation.AnimationListener {

    private static final int DURATION = 250;

    private View handle;
    private View content;
    private boolean opened;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = getChildAt(0);
        content = getChildAt(1);
        handle.setOnClickListener(this);
        content.setVisibility(GONE);
    }

    public void open() {
        if (!opened) {
            opened = true;
            content.clearAnimation();
            content.setVisibility(VISIBLE);
            slide(true);
        }
    }

    public void close() {
        if (opened) {
            opened = false;
            slide(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    /**
     * Slides the content between its place and the handle's edge. Before the first layout the
     * content has no size, and the change is immediate.
     */
    private void slide(boolean in) {
        final boolean vertical = getOrientation() == VERTICAL;
        final int distance = vertical ? content.getHeight() : content.getWidth();
        if (distance == 0) {
            onAnimationEnd(null);
            return;
        }
        final int hidden = -distance;
        final TranslateAnimation animation = vertical
                ? new TranslateAnimation(0, 0, in ? hidden : 0, in ? 0 : hidden)
                : new TranslateAnimation(in ? hidden : 0, in ? 0 : hidden, 0, 0);
        animation.setDuration(DURATION);
        animation.setAnimationListener(this);
        content.startAnimation(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        content.setVisibility(opened ? VISIBLE : GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
