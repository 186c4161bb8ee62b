/*
 * Drives the calculator inside an exercise from a real app start: AppStartTest.launch reaches the
 * theme list, UiSteps.openExercise picks a Geometry exercise whose calculator button is visible,
 * and a CALCULATOR_ASKED broadcast shows the CalculatorFragment hosted in calculatorContainer.
 * Keys are pressed by clicking their ids under the fragment's view, and results are read from
 * textViewScreen, with expected decimals built from the decimal_separator resource. The basic
 * layout is checked first and its value copied into the answer; then the settings' switch selects
 * the scientific layout, and the fragment in the container is looked up again before its keys are
 * used.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.widget.CalculatorFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calculator in an exercise, from the app's start: asked for as the app asks, keys pressed, the value copied
 * into the answer, closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Clicks the views with the given ids in the given order, with no looper idling between
	 * clicks, so the assertions after it only see what the click handlers did synchronously.
	 */
	private static void press(View root, int... ids) {
		for (int id : ids) {
			root.findViewById(id).performClick();
		}
	}

	@Test
	public void calculatorInAnExercise() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// The area questions of "Perimeter and area" (Geometry) offer the calculator.
		ExerciseFragment exercise = UiSteps.openExercise(activity, 2, 0,
				e -> e.getView().findViewById(R.id.imageButtonCalculator).getVisibility() == View.VISIBLE);
		View container = exercise.getView().findViewById(R.id.calculatorContainer);
		// The fragment is already in the container before it is asked for; the broadcast only
		// makes the container visible.
		Fragment calculator = exercise.getFragmentManager().findFragmentById(R.id.calculatorContainer);
		assertTrue(calculator instanceof CalculatorFragment);

		// Asked for the same way the app asks; idling the main looper lets the receiver run before
		// visibility is checked.
		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.CALCULATOR_ASKED);
		UiSteps.idle(0);
		assertEquals(View.VISIBLE, container.getVisibility());
		View keys = calculator.getView();
		// The basic layout has no sin key, so null here shows that the simple calculator comes
		// first.
		assertNull(keys.findViewById(R.id.ButtonSin));
		TextView screen = (TextView) keys.findViewById(R.id.textViewScreen);
		TextView clear = (TextView) keys.findViewById(R.id.ButtonC);
		String point = activity.getString(R.string.decimal_separator);
		// 2 + 3 × 4 = 14; C clears the entry and arms AC; 1 ÷ 0 is an error.
		press(keys, R.id.Button2, R.id.ButtonAdd, R.id.Button3, R.id.ButtonMultiply, R.id.Button4, R.id.ButtonEqual);
		// The result is 14, not 20, so × is applied before + rather than left to right.
		assertEquals("14", screen.getText().toString());
		press(keys, R.id.Button5);
		// A digit typed after a result turns the clear key into C; pressing it clears only the
		// entry to 0 and arms AC for the next press.
		assertEquals("C", clear.getText().toString());
		press(keys, R.id.ButtonC);
		assertEquals("AC", clear.getText().toString());
		assertEquals("0", screen.getText().toString());
		// The first C here is the armed AC, which resets everything before 1 ÷ 0 produces the
		// error text.
		press(keys, R.id.ButtonC, R.id.Button1, R.id.ButtonDiv, R.id.Button0, R.id.ButtonEqual);
		assertEquals(activity.getString(R.string.error), screen.getText().toString());
		// 7 M+, AC, 2,5 × MR = 17,5, copied into the answer; the calculator closes.
		press(keys, R.id.Button7, R.id.ButtonM, R.id.ButtonC, R.id.Button2, R.id.ButtonPoint);
		assertEquals("2" + point, screen.getText().toString());
		press(keys, R.id.Button5, R.id.ButtonMultiply, R.id.ButtonMR, R.id.ButtonEqual);
		assertEquals("17" + point + "5", screen.getText().toString());
		// Copy writes the screen's text into the exercise's decimalEditText and hides the
		// container once the looper has run.
		press(keys, R.id.buttonCopy);
		UiSteps.idle(0);
		EditText answer = (EditText) exercise.getView().findViewById(R.id.decimalEditText);
		assertEquals("17" + point + "5", answer.getText().toString());
		assertNotEquals(View.VISIBLE, container.getVisibility());

		// The settings' calculator switch, second option: the scientific layout.
		((ViewGroup) activity.findViewById(R.id.calculatorType)).getChildAt(1).performClick();
		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.CALCULATOR_ASKED);
		UiSteps.idle(0);
		assertEquals(View.VISIBLE, container.getVisibility());
		// The fragment and its screen are fetched again after the switch, because the keys pressed
		// below belong to the scientific layout.
		keys = exercise.getFragmentManager().findFragmentById(R.id.calculatorContainer).getView();
		screen = (TextView) keys.findViewById(R.id.textViewScreen);
		// In degrees sin 30 = 0,5; inverse: asin 1 = 90; √ of a negative number is an error.
		press(keys, R.id.Button3, R.id.Button0, R.id.ButtonSin);
		assertEquals("0" + point + "5", screen.getText().toString());
		// With Inv on, the sin key reads Asin, and asin 1 = 90 degrees.
		press(keys, R.id.toggleButtonInv, R.id.Button1, R.id.ButtonSin);
		assertEquals("Asin", ((TextView) keys.findViewById(R.id.ButtonSin)).getText().toString());
		assertEquals("90", screen.getText().toString());
		// The sign key turns 4 into -4, so the square root is taken of a negative number.
		press(keys, R.id.Button4, R.id.ButtonSign, R.id.ButtonSqr);
		assertEquals(activity.getString(R.string.error), screen.getText().toString());

		press(keys, R.id.close);
		UiSteps.idle(0);
		assertNotEquals(View.VISIBLE, container.getVisibility());
	}
}
