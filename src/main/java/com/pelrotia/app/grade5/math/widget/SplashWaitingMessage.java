/*
 * A campaign text view that drives waiting messages through a Runnable posted to its own Handler.
 * start first runs stop and then posts the ticker at once. stop removes everything pending on this
 * handler.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.pelrotia.app.grade5.math.R;

/**
 * A TextView that shows waiting messages.
 */
public class SplashWaitingMessage extends CampaignTextView {

    /**
     * Fifteen string resource ids, package-visible so code outside this class can use them.
     */
    static final int[] waitingMessages = {
            R.string.itooch_waiting0,
            R.string.itooch_waiting1,
            R.string.itooch_waiting2,
            R.string.itooch_waiting3,
            R.string.itooch_waiting4,
            R.string.itooch_waiting5,
            R.string.itooch_waiting6,
            R.string.itooch_waiting7,
            R.string.itooch_waiting8,
            R.string.itooch_waiting9,
            R.string.itooch_waiting10,
            R.string.itooch_waiting11,
            R.string.itooch_waiting12,
            R.string.itooch_waiting13,
            R.string.itooch_waiting14};

    /**
     * Created with no arguments, the Handler is bound to the Looper of the thread that constructs
     * the view.
     */
    final Handler handler = new Handler();

    private final Runnable ticker = new SplashMessageRotator(this);

    /**
     * Create a new TextView.
     * @param context the context
     * @param attrs an optional AttributeSet
     */
    public SplashWaitingMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        stop();
        handler.post(ticker);
    }

    public void stop() {
        // A null token removes every pending callback and message on this handler, including any
        // queued ticker.
        handler.removeCallbacksAndMessages(null);
    }
}
