package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;

/**
 * Counts 3, 2, 1 before a test round and then tells its delegate the round may start. It also
 * flashes the name of an activated power-up (POWER_ACTIVATED, through CountdownReceiver).
 */
public class CountDownView extends TitleTextView {

    /** Receives the end of the countdown and the activated power-ups. */
    public interface CountDownDelegate {
        void onCountDownReset(CountDownView field);

        void onCountDownEvent(CountDownView field, PowerUpController.PowerUpType powerUp);
    }

    private static final int COUNT_FROM = 3;
    private static final int UNSET = Integer.MIN_VALUE;

    CountDownDelegate owner;
    final Handler handler = new Handler();

    private final Drawable countdownBackground;
    private final BroadcastReceiver powerUpReceiver = new CountdownReceiver(this);
    private final TickRunnable tickRunnable = new TickRunnable();
    private int count;
    private int countdownWidth = UNSET;
    private int countdownHeight = UNSET;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countdownBackground = getBackground();
    }

    public void setOnCountDownDelegate(CountDownDelegate delegate) {
        owner = delegate;
    }

    /**
     * true runs the countdown; false skips it, so the round starts at once.
     */
    public void setRunning(boolean running) {
        stop();
        if (running) {
            handler.post(new CountdownStartRunnable(this));
        } else {
            finish();
        }
    }

    /**
     * Hides the countdown and tells the delegate the round may start.
     */
    private void finish() {
        setVisibility(INVISIBLE);
        if (owner != null) {
            owner.onCountDownReset(this);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        animate().cancel();
    }

    void startCountdown() {
        stop();
        if (countdownWidth != UNSET) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = countdownWidth;
            params.height = countdownHeight;
            setLayoutParams(params);
        }
        applyBackground(countdownBackground);
        setVisibility(VISIBLE);
        count = COUNT_FROM;
        handler.post(tickRunnable);
    }

    /**
     * Sets width and height to size (ViewGroup.LayoutParams.MATCH_PARENT is -1). The layout's
     * size is kept for the next countdown.
     */
    void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (countdownWidth == UNSET) {
            countdownWidth = params.width;
            countdownHeight = params.height;
        }
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    @SuppressWarnings("deprecation")
    void applyBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    /**
     * Shows text at full opacity and scale fromScale, and returns an animator already heading to
     * toScale; the caller adds to it and starts it.
     */
    ViewPropertyAnimator animateText(int fromScale, int toScale, String text) {
        animate().cancel();
        setVisibility(VISIBLE);
        setText(text);
        setAlpha(1f);
        setScaleX(fromScale);
        setScaleY(fromScale);
        return animate().scaleX(toScale).scaleY(toScale);
    }

    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            if (count > 0) {
                animateText(2, 1, Integer.toString(count)).setDuration(500).start();
                count--;
                handler.postDelayed(this, 1000);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Broadcasts.registerReceiver(getContext(), Broadcasts.ActionBroadcast.POWER_ACTIVATED, powerUpReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        Broadcasts.unregisterReceiver(getContext(), powerUpReceiver);
    }
}
