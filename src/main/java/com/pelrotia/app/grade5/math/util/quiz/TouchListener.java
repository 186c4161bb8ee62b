/*
 * Lets a touch place the cursor without opening the soft keyboard. The input type is cleared while
 * the field handles the event, then restored, and the event is reported as consumed.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class TouchListener implements View.OnTouchListener {
    final DecimalKeyboard owner;

    TouchListener(DecimalKeyboard dk) {
        owner = dk;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        EditText editText = (EditText)view;
        int inType = editText.getInputType();

        editText.setInputType(InputType.TYPE_NULL);
        editText.onTouchEvent(motionEvent);
        editText.setInputType(inType);

        return true;
    }
}
