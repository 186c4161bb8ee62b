/*
 * On a text-size broadcast, reapplies the preferred default font size to the owner's WebView and
 * refreshes the page's speech button.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FontSizeReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    FontSizeReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.updateFontSize();
    }
}
