/*
 * Callbacks that ExerciseWebViewClient makes about answer correctness (sent through
 * onLoadingStateChanged), exercise loading, answer-field values and keyboard visibility. Each call
 * is null-checked.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Question;

public interface ExerciseCallback {

    void onLoadingStateChanged(boolean good);
    void onExerciseLoaded(Question exercice, Item question);
    void onAnswerFieldChanged(String value);
    void onKeyboardShow();
    void onKeyboardHide();
    void onNumericKeyboardShow();
}
