/*
 * When speech synthesis finishes speaking, resets the page's TextToSpeech state. The null check
 * skips the call once the owner's release() has cleared webView, should a broadcast still arrive.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsOffReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    TtsOffReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.webView != null) {
            owner.webView.loadUrl("javascript:TextToSpeech.allOff();");
        }
    }
}
