package com.pelrotia.app.grade5.math.util;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
	
	/**
	 * Hides the soft keyboard for the given fields when an EditText has the focus
	 */
	public static void hideKeyboard(Activity activity, EditText ... editTexts) {
		// Acts only when the focused view is an EditText. Each passed field's own window token is
		// used, focused or not.
		if (activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus() instanceof EditText) {
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
				for (EditText editText : editTexts) {
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		}
	}

}
