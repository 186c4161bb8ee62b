package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;

/**
 * Performs a UI thread switch so that the message is displayed to the user
 */
final class ToastTextRunnable implements Runnable
{

    /**
     * Holds the arguments so showTextToastNow can run later on the main thread, where Toast
     * requires a Looper.
     */
    final Context context;
    final String message;
    final int duration;


    ToastTextRunnable(final Context context, final String message, final int duration)
    {
        this.context  = context;
        this.message  = message;
        this.duration = duration;
    }

    @Override
    public void run()
    {
        ToastUtils.showTextToastNow(context, message, duration);
    }

} //class ToastTextRunnable implements Runnable
