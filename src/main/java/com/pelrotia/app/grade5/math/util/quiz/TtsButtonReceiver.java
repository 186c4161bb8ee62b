/*
 * On a speech-synthesis on/off broadcast, asks the owner to show or remove the page's speech
 * button to match the current setting.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsButtonReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    TtsButtonReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refreshTtsButton();
    }
}
