package com.pelrotia.app.grade5.math.util.ui;

import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Keeps the toast message shown and cancels it after the specified length in milliseconds
 */
final class ToastTimer extends CountDownTimer
{

    final Toast toast;


    ToastTimer(long millisInFuture, long countDownInterval, final Toast toast)
    {
        super(millisInFuture, countDownInterval);

        this.toast = toast;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Each tick re-shows the toast to keep it visible beyond its own short duration. onFinish
        // then removes it.
        toast.show();
    }

    @Override
    public void onFinish()
    {
        toast.cancel();
    }

} //ToastTimer extends CountDownTimer
