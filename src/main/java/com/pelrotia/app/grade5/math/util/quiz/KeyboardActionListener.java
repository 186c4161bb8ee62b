/*
 * Applies keypad presses to the focused view when its class is exactly EditText, and mirrors the
 * result to the page. Done hides the keypad and submits. Delete and clear edit the text. Other
 * keys are appended, with a lone 0 replaced by a digit. The separator is refused when already
 * present or when the field is empty, and no key is appended once 12 decimals exist. After each
 * key the callback gets the normalized text, or the raw text if normalizing throws.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;

class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
    final DecimalKeyboard owner;

    KeyboardActionListener(DecimalKeyboard kb) {
        owner = kb;
    }

    @Override
    public void onKey(int keyCode, int[] ints) {
        View v = owner.fragment.getActivity().getWindow().getCurrentFocus();

        // The exact class comparison ignores EditText subclasses.
        if (v == null || v.getClass() != EditText.class)
            return;

        Editable cc = ((EditText)v).getText();

        int length = cc.toString().length();
        boolean hasDecimalSign = cc.toString().contains(owner.separator);
        boolean decimalPressed = (owner.separatorCode == keyCode);
        // Computed before editing. With separator '.', the text '3.123456789012' has 12 digits
        // after it, so no further key is inserted.
        boolean hasMaxDecimals = (hasDecimalSign && cc.toString().substring(cc.toString().indexOf(owner.separator) + 1).length() >= 12);

        if (keyCode == Keyboard.KEYCODE_DONE) {
            owner.hide(false);
            owner.setFieldFocusable(false);

            if (owner.callback != null)
                owner.callback.submitAnswer();
        }
        else {
            if (cc == null)
                return;

            if (keyCode == Keyboard.KEYCODE_DELETE && length > 0) {
                cc.delete(length - 1, length);
            }
            else if (keyCode == 55006) {
                // clear key
                cc.clear();
            }
            else {
                // if only zero is in the field, and numeric is received, replace it
                if (cc.toString().equals("0") && length > 0 && !decimalPressed) {
                    cc.delete(length - 1, length);
                    --length;
                }

                if (!(hasDecimalSign && decimalPressed)
                 && !(cc.toString().isEmpty() && decimalPressed)
                 && !hasMaxDecimals
                 && keyCode != Keyboard.KEYCODE_DELETE) {
                    // The key code itself is cast to the character, so keypad codes must be
                    // character codes.
                    cc.insert(length, Character.toString((char) keyCode));
                }
            }
        }

        if (owner.callback != null) {
            try {
                // The second argument tells normalizeAnswer whether the text had a separator
                // before this key or the separator was just pressed.
                owner.callback.setAnswerText(
                    NetworkUtils.normalizeAnswer(
                        cc.toString(),
                        (hasDecimalSign || decimalPressed)
                    )
                );
            }
            catch(NumberFormatException e) {
                Logger.logException(DecimalKeyboard.TAG, "Error while settings free answer field value", e);

                // pass answer as typed in
                owner.callback.setAnswerText(cc.toString());
            }
        }
    }

    @Override public void onPress(int i) {}
    @Override public void onRelease(int i) {}
    @Override public void onText(CharSequence charSequence) {}
    @Override public void swipeLeft() {}
    @Override public void swipeRight() {}
    @Override public void swipeDown() {}
    @Override public void swipeUp() {}
}
