/*
 * Shows a calculator panel whose simple or scientific layout is chosen from a preference each time
 * the view is created. Every key press goes to a CalculatorEngine, and the screen, history and
 * memory display mirror its state. onClick dispatches by view id: operators and functions ask the
 * engine for a result and format it, engine exceptions become an error message, and unlisted ids
 * count as digit buttons whose label is appended. Extra buttons submit the shown value to the
 * exercise screen, dim the panel, or broadcast a calculator event.
 */
package com.pelrotia.app.grade5.math.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.CalculatorEngine;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.util.Locale;

/**
 * Calculator with a simple and a scientific layout.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class CalculatorFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = CalculatorFragment.class.getName();

	/**
	 * The inflated layout. Every findViewById below reads from it, so it must be set before the
	 * init methods run.
	 */
	View rootView;
	AutoResizeTextView screenText;
	TextView modeText, historyText;
	Button clearButton;
	Button pointButton;

	CalculatorEngine calculator;
	/**
	 * Changes only the decimal button's label; the engine still receives "." when that button is
	 * pressed.
	 */
	boolean useComma;
	boolean scientificMode = false;
	/**
	 * These stay null in the simple layout, which tells setAngleMode to skip the toggle and label
	 * update.
	 */
	ToggleButton degToggle = null;
	ToggleButton radToggle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Compared by reference with the Locale.FRANCE constant.
		useComma = LocaleUtil.getCurrentLocale() == Locale.FRANCE;
		calculator = new CalculatorEngine(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read on every view creation, so a preference change takes effect the next time the panel
		// is built.
		scientificMode = Preferences.getInstance(getActivity()).getBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR);

		View view;
		if (scientificMode) {
			view = inflater.inflate(R.layout.scientific_calculator, container, false);
		}
		else {
			view = inflater.inflate(R.layout.activity_calculator, container, false);
		}
		rootView = view;

		// Order matters here. rootView is set before these calls, and setAngleMode runs after
		// bindListeners so that the toggles exist in the scientific layout and get the degree-mode
		// state.
		updateDecimalButton();
		initScreen();
		bindListeners();
		setAngleMode(true);

		return view;
	}


	/***********************************************************
	 *
	 * INIT UI COMPONENTS
	 *
	 ***********************************************************/

	@SuppressWarnings("deprecation")
	private void initScreen() {
		screenText = (AutoResizeTextView) rootView.findViewById(R.id.textViewScreen);
		screenText.setText("0");

		if (scientificMode) {
			modeText = (TextView) rootView.findViewById(R.id.textViewDeg);
			modeText.setText("Deg");
		}

		historyText = (TextView) rootView.findViewById(R.id.textViewHistory);
		historyText.setText("");
	}

	private void updateDecimalButton() {
		clearButton = (Button) rootView.findViewById(R.id.ButtonC);
		pointButton = (Button) rootView.findViewById(R.id.ButtonPoint);

		if (useComma) {
			pointButton.setText(",");
		}
		else {
			pointButton.setText(".");
		}
	}

	private void bindListeners() {
		((Button) rootView.findViewById(R.id.Button1)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button0)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button2)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button3)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button4)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button5)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button6)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button7)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button8)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.Button9)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonAdd)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonC)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonMC)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonMR)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonM)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonDiv)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonMultiply)).setOnClickListener(this);
		((ImageButton) rootView.findViewById(R.id.ButtonSign)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonMinus)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonEqual)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonPoint)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonMM)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.ButtonPercent)).setOnClickListener(this);

		// These buttons exist only in the scientific layout.
		if (scientificMode) {
			((Button) rootView.findViewById(R.id.ButtonPi)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.ButtonInverse)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonCos)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonSin)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonTan)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.ButtonSqr)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonPow)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonExp)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonLn)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonLog)).setOnClickListener(this);
			((Button) rootView.findViewById(R.id.ButtonFact)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.ButtonBack)).setOnClickListener(this);

			degToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonDeg);
			radToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonRad);
			degToggle.setOnClickListener(this);
			radToggle.setOnClickListener(this);

			ToggleButton toggleInverse = (ToggleButton) rootView.findViewById(R.id.toggleButtonInv);
			toggleInverse.setOnClickListener(this);
			// Starts unchecked, which matches the plain Cos, Sin and Tan labels.
			toggleInverse.setChecked(false);
		}

		((Button) rootView.findViewById(R.id.buttonCopy)).setOnClickListener(this);
		// The close and hide views may be absent from a layout, so each is null-checked.
		View closeButton = rootView.findViewById(R.id.close);
		if (closeButton != null) {
			closeButton.setOnClickListener(this);
		}

		View hideButton = rootView.findViewById(R.id.hide);
		if (hideButton != null) {
			hideButton.setOnClickListener(this);
		}
	}

	/***********************************************************
	 *
	 * CLICK LISTENERS
	 *
	 ***********************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonSign:
			toggleSign();
			break;

		case R.id.ButtonEqual: {
			evaluate();
			break;
		}

		case R.id.ButtonC:
			onClearPressed();
			break;

		case R.id.ButtonMC:
			// A null value clears the memory. MR then changes nothing, because recallMemory
			// ignores null.
			calculator.setMemory((Double) null);
			break;

		case R.id.ButtonMR:
			recallMemory();
			break;

		case R.id.ButtonM:
			calculator.memoryAdd();
			break;

		case R.id.ButtonMM:
			calculator.memorySubtract();
			break;

		case R.id.ButtonDiv:
			applyBinaryOperator("/");
			break;

		case R.id.ButtonMultiply:
			applyBinaryOperator("*");
			break;

		case R.id.ButtonMinus:
			applyBinaryOperator("-");
			break;

		case R.id.ButtonAdd:
			applyBinaryOperator("+");
			break;

		case R.id.ButtonPercent:
			applyUnaryFunction("percent");
			break;

		case R.id.ButtonPoint:
			calculator.appendInput(".");
			updateScreen(true);
			break;

		case R.id.buttonCopy:
			copyResult();
			break;

		case R.id.hide:
			// Switches between fully opaque and half transparent.
			getView().setAlpha(getView().getAlpha() == 1 ? 0.5f : 1);
			break;

		case R.id.close:
			// Sends a broadcast instead of closing the fragment itself.
			Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.CALCULATOR_ASKED);
			break;

		case R.id.ButtonBack:
			deleteLast();
			break;

		case R.id.ButtonPow:
			applyBinaryOperator("^");
			break;

		case R.id.ButtonSqr:
			applyUnaryFunction("sqrt");
			break;

		case R.id.ButtonLn:
			applyUnaryFunction("ln");
			break;

		case R.id.ButtonLog:
			applyUnaryFunction("log");
			break;

		case R.id.ButtonFact:
			applyUnaryFunction("!");
			break;

		case R.id.ButtonExp:
			applyUnaryFunction("exp");
			break;

		case R.id.ButtonTan:
			applyUnaryFunction("tan");
			break;

		case R.id.ButtonSin:
			applyUnaryFunction("sin");
			break;

		case R.id.ButtonCos:
			applyUnaryFunction("cos");
			break;

		case R.id.ButtonInverse:
			applyUnaryFunction("inverse");
			break;

		case R.id.ButtonPi:
			insertPi();
			break;

		case R.id.toggleButtonInv:
			toggleInverse(v);
			break;

		case R.id.toggleButtonRad:
			setAngleMode(false);
			break;

		case R.id.toggleButtonDeg:
			setAngleMode(true);
			break;

		// Any other registered view is treated as a Button whose label is the input, such as a
		// digit.
		default:
			appendButtonText(v);
			break;
		}
	}

	/**
	 * Submits the displayed text as the answer. The fragment in mainLayout must be an
	 * ExerciseFragment.
	 */
	private void copyResult() {
		((ExerciseFragment) getFragmentManager().findFragmentById(R.id.mainLayout)).submitAnswer(screenText.getText().toString());
	}


	/***********************************************************
	 *
	 * BUTTON CLICKS
	 *
	 ***********************************************************/

	private void appendButtonText(View v) {
		Button b = (Button) v;
		calculator.appendInput(b.getText().toString());
		updateScreen(true);
	}

	private void toggleSign() {
		calculator.toggleSign();
		updateScreen(false);
	}

	private void onClearPressed() {
		// The label "C" means input is in progress, since updateScreen(true) sets it. The first
		// press clears only the current entry and switches the label to "AC"; the next press
		// resets everything.
		if (clearButton.getText().equals("C")) {
			clearButton.setText("AC");
			calculator.clearEntry();
			screenText.setText("0");
		}
		else {
			reset(true);
		}
	}

	private void evaluate() {
		try {
			calculator.evaluate();
			updateScreen(false);
			// reset(false) clears the history and the engine state but leaves the result on
			// screen.
			reset(false);
		}
		catch (CalculatorEngine.CalculatorException ce) {
			showError();
		}
	}

	private void applyBinaryOperator(String operator) {
		try {
			final Double resultNumber = calculator.applyOperator(operator);
			if (resultNumber != null) {
				// The intermediate result and the operator move to the history line, for example
				// "12+", and the screen restarts at 0. A null result leaves both untouched.
				historyText.setText(calculator.format(resultNumber) + operator);
				screenText.setText("0");
			}
		}
		catch (CalculatorEngine.CalculatorException ce) {
			showError();
		}
	}

	private void applyUnaryFunction(String function) {
		try {
			final Double resultNumber = calculator.applyFunction(function);
			// A null result leaves the screen unchanged.
			if (resultNumber != null) {
				screenText.setText(calculator.format(resultNumber));
			}
		}
		catch (CalculatorEngine.CalculatorException ce) {
			showError();
		}
	}

	private void recallMemory() {
		Double memoryValue = calculator.getMemory();
		if (memoryValue != null) {
			screenText.setText(calculator.format(memoryValue));
		}
	}

	private void toggleInverse(View v) {
		ToggleButton inverseButton = (ToggleButton) v;
		// The engine and the button labels both follow the toggle's checked state.
		calculator.setInverse(inverseButton.isChecked());

		if (inverseButton.isChecked()) {
			((Button) rootView.findViewById(R.id.ButtonCos)).setText("Acos");
			((Button) rootView.findViewById(R.id.ButtonSin)).setText("Asin");
			((Button) rootView.findViewById(R.id.ButtonTan)).setText("Atan");
		}
		else {
			((Button) rootView.findViewById(R.id.ButtonCos)).setText("Cos");
			((Button) rootView.findViewById(R.id.ButtonSin)).setText("Sin");
			((Button) rootView.findViewById(R.id.ButtonTan)).setText("Tan");
		}
	}

	private void deleteLast() {
		// The screen is refreshed only if the engine removed something.
		if (calculator.removeLast()) {
			updateScreen(true);
		}
	}

	/**
	 * Switches between degree and radian mode.
	 *
	 * @param degreeMode Set to true to set degree mode or to false for radian mode.
	 */
	private void setAngleMode(boolean degreeMode) {
		calculator.setDegreeMode(degreeMode);

		if (degToggle == null || radToggle == null) {
			return;
		}

		// The button for the active mode is disabled, so only the other mode can be chosen.
		degToggle.setEnabled(!degreeMode);
		radToggle.setEnabled(degreeMode);

		if (degreeMode) {
			modeText.setText("Deg");
		}
		else {
			modeText.setText("Rad");
		}
	}

	private void insertPi() {
		calculator.setPi();
		// The screen shows pi formatted by the engine.
		screenText.setText(calculator.format(Math.PI));
	}

	/**
	 * all=false keeps the screen text, as after an evaluation; all=true also resets the screen to
	 * 0.
	 */
	private void reset(boolean all) {
		calculator.clear(all);
		historyText.setText("");
		clearButton.setText("AC");

		if (all) {
			screenText.setText("0");
		}
	}

	/**
	 * true shows the raw input as typed and sets "C", so the next clear press clears only the
	 * entry. false shows the engine's computed value and leaves the clear label as it is.
	 */
	private void updateScreen(boolean allClear) {
		if (allClear) {
			screenText.setText(calculator.getInputText());
			clearButton.setText("C");
		}
		else {
			screenText.setText(calculator.getValueText());
		}
	}

	private void showError() {
		reset(true);
		// Set after reset so the error text replaces the "0" that reset writes.
		screenText.setText(R.string.error);
	}
}
