// Stand-in for the MenuDrawer library (net.simonvt.menudrawer): a small working sliding drawer with only
// what the app calls. attach() moves the activity's content into the drawer, the menu layout is inflated
// into the window beside it (so the activity finds the menu's views and fragment containers), and the
// content slides aside to show the menu: by toggleMenu/closeMenu, or by a swipe from the edge
// (TOUCH_MODE_BEZEL) and a tap or swipe on the content to close. Listeners hear every state change and slide.
package net.simonvt.menudrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout {

    /** How the menu sits: BEHIND, under the content that slides away. */
    public enum Type {
        BEHIND
    }

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    /** The drawer wraps the whole window content. */
    public static final int MENU_DRAG_WINDOW = 1;

    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    private static final int BEZEL_DP = 24;

    private final Position position;
    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private final int touchSlop;
    private final int bezelSize;

    private int menuSize;
    private int state = STATE_CLOSED;
    private float offset;
    private Drawable dropShadow;
    private int dropShadowSize;
    private int maxAnimationDuration = 600;
    private int touchMode = TOUCH_MODE_BEZEL;
    private OnDrawerStateChangeListener listener;
    private ValueAnimator animator;

    private float downX;
    private float dragStartOffset;
    private boolean fromBezel;
    private boolean onOpenContent;
    private boolean dragging;

    private MenuDrawer(Activity activity, Position position) {
        super(activity);
        this.position = position;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        bezelSize = (int) (BEZEL_DP * activity.getResources().getDisplayMetrics().density);

        menuContainer = new FrameLayout(activity);
        menuContainer.setVisibility(INVISIBLE);
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity()));

        contentContainer = new FrameLayout(activity);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Puts a drawer around what the activity shows now (call it after setContentView). A second drawer
     * wraps the first one.
     */
    public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
        // Both type and dragMode are ignored here, and the drawer always wraps the children of
        // android.R.id.content, unlike the MenuDrawer library, which builds a different drawer for
        // each Type (it also has STATIC and OVERLAY) and, for MENU_DRAG_WINDOW, wraps the window's
        // decor view rather than the content view.
        MenuDrawer drawer = new MenuDrawer(activity, position);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            root.removeViewAt(0);
            drawer.contentContainer.addView(child, params);
        }
        root.addView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return drawer;
    }

    private int gravity() {
        return (position == Position.LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    public void setMenuView(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    public void setMenuSize(int size) {
        menuSize = size;
        menuContainer.setLayoutParams(new LayoutParams(size, LayoutParams.MATCH_PARENT, gravity()));
        if (state == STATE_OPEN) {
            setOffset(openOffset());
        }
    }

    public int getMenuSize() {
        return menuSize;
    }

    public void setDropShadow(int resId) {
        dropShadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setDropShadowSize(int size) {
        dropShadowSize = size;
        invalidate();
    }

    public void setMaxAnimationDuration(int duration) {
        maxAnimationDuration = duration;
    }

    /**
     * Any mode other than TOUCH_MODE_NONE works like TOUCH_MODE_BEZEL in this stub. The library
     * also has TOUCH_MODE_FULLSCREEN, where a drag starting anywhere on the closed content opens
     * the menu.
     */
    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isMenuVisible() {
        return offset != 0 || state == STATE_OPENING || state == STATE_OPEN;
    }

    public void toggleMenu() {
        if (state == STATE_OPEN || state == STATE_OPENING) {
            closeMenu();
        } else {
            animateTo(openOffset());
        }
    }

    public void closeMenu() {
        animateTo(0);
    }

    private float openOffset() {
        return position == Position.LEFT ? menuSize : -menuSize;
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            setState(target == 0 ? STATE_CLOSED : STATE_OPEN);
            return;
        }
        setState(target == 0 ? STATE_CLOSING : STATE_OPENING);
        long duration = menuSize == 0 ? 0 : (long) (maxAnimationDuration * Math.min(1f, Math.abs(target - offset) / menuSize));
        final ValueAnimator anim = ValueAnimator.ofFloat(offset, target);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animator = null;
                    setOffset(target);
                    setState(target == 0 ? STATE_CLOSED : STATE_OPEN);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void setOffset(float value) {
        offset = value;
        contentContainer.setTranslationX(value);
        menuContainer.setVisibility(value == 0 ? INVISIBLE : VISIBLE);
        invalidate();
        if (listener != null) {
            listener.onDrawerSlide(menuSize == 0 ? 0 : Math.abs(value) / menuSize, (int) value);
        }
    }

    private void setState(int newState) {
        if (newState != state) {
            int oldState = state;
            state = newState;
            if (listener != null) {
                listener.onDrawerStateChange(oldState, newState);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dropShadow != null && dropShadowSize > 0 && offset != 0) {
            int edge;
            if (position == Position.LEFT) {
                edge = (int) offset;
                dropShadow.setBounds(edge - dropShadowSize, 0, edge, getHeight());
            } else {
                edge = getWidth() + (int) offset;
                dropShadow.setBounds(edge, 0, edge + dropShadowSize, getHeight());
            }
            dropShadow.draw(canvas);
        }
    }

    private boolean isOnContent(float x) {
        return position == Position.LEFT ? x >= offset : x <= getWidth() + offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchMode == TOUCH_MODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragStartOffset = offset;
                dragging = false;
                fromBezel = state == STATE_CLOSED
                        && (position == Position.LEFT ? downX < bezelSize : downX > getWidth() - bezelSize);
                onOpenContent = state == STATE_OPEN && isOnContent(downX);
                return onOpenContent;
            case MotionEvent.ACTION_MOVE:
                if ((fromBezel || onOpenContent) && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchMode == TOUCH_MODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return fromBezel || onOpenContent;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (fromBezel || onOpenContent) && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float value = dragStartOffset + ev.getX() - downX;
                    value = position == Position.LEFT ? Math.max(0, Math.min(menuSize, value))
                            : Math.min(0, Math.max(-menuSize, value));
                    setState(STATE_DRAGGING);
                    setOffset(value);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    animateTo(Math.abs(offset) > menuSize / 2f ? openOffset() : 0);
                    return true;
                }
                if (onOpenContent) {
                    onOpenContent = false;
                    closeMenu();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }
}
