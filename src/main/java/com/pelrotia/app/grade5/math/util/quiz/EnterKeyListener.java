/*
 * Makes the hardware Enter key submit the free-text answer by calling the page's
 * submitFreeAnswer() through the owner's WebView. Only the key-down event is consumed, and every
 * other key passes through.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final ExerciseWebViewClient owner;

    EnterKeyListener(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            owner.webView.loadUrl("javascript:submitFreeAnswer();");

            return true;
        }
        return false;
    }
}
