package com.pelrotia.app.grade5.math.util.ui;

import android.content.Context;

/**
 * Performs a UI thread switch so that the message is displayed to the user
 */
final class ToastResourceRunnable implements Runnable
{

    /**
     * Holds the arguments so showResourceToastNow can run later on the main thread. The string is
     * resolved at that point.
     */
    final Context context;
    final int resId;
    final int duration;


    ToastResourceRunnable(final Context context, final int resId, final int duration)
    {
        this.context  = context;
        this.resId    = resId;
        this.duration = duration;
    }

    @Override
    public void run()
    {
        ToastUtils.showResourceToastNow(context, resId, duration);
    }

} //class ToastResourceRunnable implements Runnable
