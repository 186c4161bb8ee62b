/*
 * On-screen decimal keypad that replaces the system soft keyboard for a fragment's answer field.
 * The constructor loads the keypad layout, keeps soft input hidden, reads the separator and its
 * key code from resources, and attaches focus, click and touch listeners to the field. show and
 * hide toggle the keypad and ask the callback to scroll by its height. KeyboardActionListener
 * edits the focused field. release drops the fragment, view and callback, so nothing else should
 * be called afterwards.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrotia.app.grade5.math.R;

public class DecimalKeyboard
{
    static final String TAG = DecimalKeyboard.class.getName();

    long lastFocusTime = 0L;

    private EditText answerField;
    private KeyboardView keyboardView;

    Fragment fragment;
    final String separator;
    final int separatorCode;

    final private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardActionListener(this);

    ExerciseWebViewClient callback;


    public DecimalKeyboard(Fragment fragment, int kbId, int afId, ExerciseWebViewClient callback) {
        this.fragment = fragment;

        keyboardView = (KeyboardView) this.fragment.getActivity().findViewById(kbId);
        keyboardView.setKeyboard(new Keyboard(this.fragment.getActivity(), R.layout.decimal_keyboard));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(actionListener);
        this.fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        separator = this.fragment.getResources().getString(R.string.decimal_separator);
        // The code resource must hold an integer string, or parseInt throws.
        separatorCode = Integer.parseInt(this.fragment.getResources().getString(R.string.decimal_separator_code));
        this.callback = callback;

        // afId of 0 or below attaches no field. answerField then stays null, and setFieldFocusable
        // and release skip it.
        if (afId > 0) {
            answerField = (EditText) this.fragment.getView().findViewById(afId);
            attachTo(afId);
        }
    }

    /**
     * Makes the field unfocusable first, so show(boolean) is what restores focusability. The
     * scroll-down runs only when skipScroll is true, which dismiss passes and the done key does
     * not.
     */
    final void hide(boolean skipScroll) {
        setFieldFocusable(false);
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);

        if (callback != null && skipScroll)
            callback.scrollDownToAnswerField(measureHeight());
    }

    /**
     * Before the first layout the measured height is 0, so 30% of the screen height plus 3 is used
     * instead; a 1920 px screen gives 579.
     */
    private int measureHeight() {
        int kbHeight = keyboardView.getMeasuredHeight();

        return kbHeight >= 1 ? kbHeight : (int)((double) fragment.getResources().getDisplayMetrics().heightPixels * 0.3 + 3.0);
    }


    public void dismiss() {
        hide(true);
    }

    /**
     * The system soft keyboard is hidden only when a view is given. show(boolean) passes
     * answerField, which may be null.
     */
    public void show(View view) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (callback != null)
            callback.scrollUpToAnswerField(measureHeight(), false);
    }

    /**
     * The page's request for the keyboard: the answer field, which a hide left unfocusable, takes
     * focusable as given, so that the keys type into it again once it has the focus.
     */
    public void show(boolean focusable) {
        setFieldFocusable(focusable);
        show(answerField);
    }

    public void setFieldFocusable(boolean focusable) {
        if (answerField != null) {
            answerField.setFocusable(focusable);
            answerField.setFocusableInTouchMode(focusable);
        }
    }

    /**
     * Looks the id up among the activity's views, then gives the field this keyboard's listeners
     * and a signed decimal number input type.
     */
    public void attachTo(int editId) {
        EditText tv = (EditText) fragment.getActivity().findViewById(editId);
        tv.setOnFocusChangeListener(new FocusListener(this));
        tv.setOnClickListener(new ClickListener(this));
        tv.setOnTouchListener(new TouchListener(this));
        tv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public long getLastFocusTime() {
        return lastFocusTime;
    }

    /**
     * Clears answerField's listeners only when the constructor got afId > 0 and set it.
     */
    public void release() {
        this.callback = null;
        this.keyboardView = null;
        this.fragment = null;

        if (answerField != null) {
            answerField.setOnTouchListener(null);
            answerField.setOnClickListener(null);
            answerField.setOnFocusChangeListener(null);
        }
    }
}
