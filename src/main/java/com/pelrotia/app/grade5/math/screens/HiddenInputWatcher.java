package com.pelrotia.app.grade5.math.screens;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes what is typed into the hidden field, which holds the soft keyboard's focus, on to the
 * web page's answer field.
 */
class HiddenInputWatcher implements TextWatcher {
	final ExerciseFragment owner;

	HiddenInputWatcher(ExerciseFragment owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.controllerJs.setAnswerText(s.toString());
	}
}
