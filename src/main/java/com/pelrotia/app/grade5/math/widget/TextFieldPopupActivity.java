/*
 * Abstract base for a one-field popup screen. onCreate inflates the layout, finds the views, binds
 * the close and save buttons, forces the keyboard visible and then calls setupContent. Save passes
 * the text to onSubmit and closes only when it returns true; every close hides the keyboard first.
 */
package com.pelrotia.app.grade5.math.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.KeyboardUtils;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

public abstract class TextFieldPopupActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Runs last in onCreate, after every view field is set.
	 */
	protected abstract void setupContent();

	/**
	 * Return true to close the popup, false to keep it open.
	 */
	protected abstract boolean onSubmit(String value);

	protected TextView summary;

	protected EditText textField;

	protected TextView extraText;

	protected ButtonColorFilter saveButton;

	@Override
	protected void bindCloseButton() {
		super.bindCloseButton();
		// The layout's save view must be a ButtonColorFilter or this cast fails.
		saveButton = (ButtonColorFilter) findViewById(R.id.imageButtonSave);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		KeyboardUtils.hideKeyboard(this, textField);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Going through finish() makes Back hide the keyboard too.
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_textfield_popup);

		summary = (TextView) findViewById(R.id.summary);

		textField = (EditText) findViewById(R.id.textField);
		// OR keeps the layout's input type flags while turning off suggestions.
		textField.setInputType(textField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		textField.requestFocus();

		extraText = (TextView) findViewById(R.id.extraText);
		
		bindCloseButton();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setupContent();
	}

	@Override
	protected void onResume() {
		summary.setTypeface(UiUtils.FontUtil.getTypeface());
		super.onResume();
	}

	@Override
	public void onSingleClick(final View view) {
		// super runs for every click; only the save button is handled here.
		super.onSingleClick(view);
		if (view.getId() == R.id.imageButtonSave) {
			if (onSubmit(textField.getText().toString())) {
				finish();
			}
		}
	}
}
