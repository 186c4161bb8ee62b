package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.SoundPlayer;

import java.util.concurrent.TimeUnit;

/**
 * A TextView displaying a timer countdown with ticks every second.
 */
public class TimerView extends TitleTextView {

    /** The total duration of the timer, in milliseconds. */
    private int durationMs;

    /** The elapsed time of the timer, in milliseconds. */
    private int elapsedMs;

    /** If true, ticking of the timer pauses. */
    boolean paused = false;

    private final TickRunnable tickRunnable = new TickRunnable();
    private final Handler handler = new Handler();

    /**
     * Create a new TextView.
     * @param context the context
     * @param attrs an optional AttributeSet
     */
    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String formatTime(int ms) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(minutes);
        // Example: 65000 ms gives "1:05". A negative remainder such as -3000 gives "0:00".
        String secondsStr = seconds < 10 ? "0" + (seconds < 0 ? "0" : seconds) : Long.toString(seconds);

        return minutes + ":" + secondsStr;
    }

    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            if (!paused) {
                // The timer finishes only when elapsedMs equals durationMs exactly, advancing in
                // 1000 ms steps.
                elapsedMs += 1000;
                setText(getRemainingString());
                if (elapsedMs == durationMs) {
                    onFinished();
                    return;
                }
            }
            // While paused it keeps rescheduling without advancing elapsed time.
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Called when the timer elapses its total duration and stops.
     */
    private void onFinished() {
        // With the return in run, this guarantees no further ticks.
        stopTicking();
        SoundPlayer.playSound(getContext(), R.raw.timeout);
        Broadcasts.broadcastEvent(getContext(), Broadcasts.EventBroadcast.TIMER_DID_END);
    }

    private void applyActiveColor() {
        setTextColor(getResources().getColor(R.color.white));
    }

    public void applyInactiveColor() {
        setTextColor(getResources().getColor(R.color.gray));
    }

    public void showTime(int ms) {
        applyActiveColor();
        setText(formatTime(ms));
    }

    private String getRemainingString() {
        return formatTime(getRemainingTime());
    }

    public int getDuration() {
        return durationMs;
    }

    public void setDuration(int ms) {
        this.durationMs = ms;
    }

    public int getRemainingTime() {
        return durationMs - elapsedMs;
    }

    public void stopTicking() {
        handler.removeCallbacksAndMessages(null);
    }

    public void start(int duration) {
        this.durationMs = duration;
        elapsedMs = 0;
        // Prevents a second tick chain if start is called while running.
        stopTicking();
        showTime(durationMs);
        // The first tick runs after one second, so 30000 shows "0:30" for a full second before "0:29".
        handler.postDelayed(tickRunnable, 1000);
    }

    private final BroadcastReceiver timerReceiver = new TimerDisplayReceiver(this);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Broadcasts.registerReceiver(getContext(), Broadcasts.ActionBroadcast.INTERSTITIAL_TOGGLE, timerReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Broadcasts.unregisterReceiver(getContext(), timerReceiver);
    }
}
