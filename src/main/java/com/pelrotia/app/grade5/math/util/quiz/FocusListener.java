/*
 * Focus listener on the answer field. It records the focus-change time on the keyboard, shows the
 * keypad on gaining focus and dismisses it on losing focus.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.view.View;

class FocusListener implements View.OnFocusChangeListener {
    final DecimalKeyboard owner;

    FocusListener(DecimalKeyboard dk) {
        owner = dk;
    }

    @Override
    public void onFocusChange(View v, boolean focused) {
        owner.lastFocusTime = System.currentTimeMillis();

        if (focused) {
            owner.show(v);
        }
        else {
            owner.dismiss();
        }
    }
}
