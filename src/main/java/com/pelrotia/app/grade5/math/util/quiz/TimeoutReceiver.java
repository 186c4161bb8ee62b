/*
 * When the timer-end broadcast arrives, tells the owner to call the page's timeout() function.
 * ExerciseWebViewClient registers and unregisters it.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeoutReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    TimeoutReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onTimeout();
    }
}
