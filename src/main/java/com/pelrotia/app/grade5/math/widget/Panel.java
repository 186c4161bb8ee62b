package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.pelrotia.app.grade5.math.R;

/**
 * A panel whose content slides in from one side (attribute panelSide: top, bottom, left, right).
 * Children: the content, and optionally a handle on the inner side of it (for top and left the
 * content is the first child, for bottom and right the last). The handle opens and closes the
 * panel by a tap, a drag or a fling; setOpen does it from code. It starts closed. Closed, the
 * content is GONE, and an animated close also hides the panel (PanelAnimationListener).
 */
public class Panel extends LinearLayout {

    public interface StateListener {
        void onPanelOpened(Panel panel);

        void onPanelClosed(Panel panel);
    }

    enum State {
        READY, ANIMATING, TRACKING, FLYING
    }

    static final int TOP = 0;
    static final int BOTTOM = 1;
    static final int LEFT = 2;
    static final int RIGHT = 3;

    State state = State.READY;
    /** The running or last move closes the panel. */
    boolean shrinking;
    View content;
    int side;
    /** LinearLayout.VERTICAL (1) for top and bottom panels, HORIZONTAL otherwise. */
    int orientation;
    float velocity;
    int contentWidth;
    int contentHeight;
    /** Offset of the panel while dragged or flung. */
    float trackX;
    float trackY;
    boolean linearFlying = false;
    /** Duration of a full-length slide, in ms. */
    int duration = 400;
    Interpolator interpolator;
    final Animation.AnimationListener animationListener = new PanelAnimationListener(this);
    final Runnable animationRunner = new PanelAnimator(this);
    final GestureHandler gestureHandler = new GestureHandler();
    final GestureDetector gestureDetector;

    private View handle;
    private StateListener listener;
    /** State reached by the last finished move. */
    private boolean open;
    /** An open waits for the content to be laid out before it animates. */
    private boolean openPending;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.Panel);
        side = values.getInt(R.styleable.Panel_panelSide, TOP);
        values.recycle();
        setOrientation(side == TOP || side == BOTTOM ? VERTICAL : HORIZONTAL);
        orientation = getOrientation();
        gestureDetector = new GestureDetector(context, gestureHandler);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final boolean contentFirst = side == TOP || side == LEFT;
        content = getChildAt(contentFirst ? 0 : getChildCount() - 1);
        if (getChildCount() > 1) {
            handle = getChildAt(contentFirst ? 1 : 0);
            handle.setClickable(true);
            handle.setOnTouchListener(new PanelTouchListener(this));
        }
        content.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A closed content is measured too, so a slide knows its length before the first open.
        if (content.getVisibility() == GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        contentWidth = content.getMeasuredWidth();
        contentHeight = content.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (openPending) {
            openPending = false;
            slide();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (state == State.TRACKING || state == State.FLYING) {
            canvas.translate(trackX, trackY);
        }
        super.dispatchDraw(canvas);
    }

    public void setOnPanelListener(StateListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens or closes the panel, sliding when animate is true. Ignored while a move runs or when
     * the panel is already in that state.
     */
    public void setOpen(boolean open, boolean animate) {
        if (state != State.READY || open == this.open) {
            return;
        }
        shrinking = !open;
        if (open) {
            setVisibility(VISIBLE);
            content.setVisibility(VISIBLE);
        }
        if (!animate) {
            setContentVisibility(open ? VISIBLE : GONE);
            postProcess();
        } else if (open) {
            openPending = true;
            requestLayout();
        } else {
            slide();
        }
    }

    void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    /**
     * Runs once a move has ended: keeps and tells the listener the new state.
     */
    void postProcess() {
        open = !shrinking;
        if (listener != null) {
            if (shrinking) {
                listener.onPanelClosed(this);
            } else {
                listener.onPanelOpened(this);
            }
        }
    }

    /**
     * Runs the slide, or ends the move at once while the content has no size to slide over.
     */
    private void slide() {
        if ((orientation == VERTICAL ? contentHeight : contentWidth) > 0) {
            animationRunner.run();
        } else {
            state = State.READY;
            if (shrinking) {
                setContentVisibility(GONE);
            }
            postProcess();
        }
    }

    /**
     * Offset of the panel when the content is fully hidden.
     */
    private float closedOffset() {
        switch (side) {
            case TOP:
                return -contentHeight;
            case BOTTOM:
                return contentHeight;
            case LEFT:
                return -contentWidth;
            default:
                return contentWidth;
        }
    }

    private static float clamp(float value, float bound) {
        return bound < 0 ? Math.max(bound, Math.min(0, value)) : Math.min(bound, Math.max(0, value));
    }

    /**
     * Gestures on the handle. Events reach it through PanelTouchListener, shifted so that they stay
     * relative to where the handle was drawn when the gesture began.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private float scrollX;
        private float scrollY;

        /** The panel's offset at the start of the drag. */
        void setInitialOffset(int x, int y) {
            scrollX = x;
            scrollY = y;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrollX = scrollY = 0;
            if (state != State.READY) {
                return false;
            }
            shrinking = open;
            if (!shrinking) {
                // The content shows from now on, kept out of sight until the finger moves.
                content.setVisibility(VISIBLE);
                state = State.TRACKING;
                trackX = orientation == VERTICAL ? 0 : closedOffset();
                trackY = orientation == VERTICAL ? closedOffset() : 0;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (state != State.TRACKING && state != State.READY) {
                return false;
            }
            state = State.READY;
            trackX = trackY = 0;
            slide();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (state != State.TRACKING && state != State.READY) {
                return false;
            }
            state = State.TRACKING;
            if (orientation == VERTICAL) {
                scrollY -= distanceY;
                trackY = clamp(scrollY, closedOffset());
            } else {
                scrollX -= distanceX;
                trackX = clamp(scrollX, closedOffset());
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (state != State.TRACKING && state != State.READY) {
                return false;
            }
            state = State.FLYING;
            velocity = orientation == VERTICAL ? velocityY : velocityX;
            post(animationRunner);
            return true;
        }
    }
}
