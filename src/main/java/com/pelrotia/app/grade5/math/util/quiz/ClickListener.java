/*
 * Click listener that DecimalKeyboard attaches to the answer field; each click shows the keypad
 * for the clicked view.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.view.View;

class ClickListener implements View.OnClickListener {
    final DecimalKeyboard owner;

    ClickListener(DecimalKeyboard dk) {
        owner = dk;
    }

    @Override
    public void onClick(View v) {
        owner.show(v);
    }
}
