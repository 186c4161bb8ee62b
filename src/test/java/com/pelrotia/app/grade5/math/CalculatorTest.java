package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.screens.TutorialFragment;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.widget.CalculatorFragment;
import com.pelrotia.app.grade5.math.widget.ChapterRow;
import com.pelrotia.app.grade5.math.widget.ThemeCellView;
import com.pelrotia.stubs.server.AppServers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calculator in an exercise, from the app's start: asked for as the app asks, keys pressed, the value copied
 * into the answer, closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		servers.start(AppServers.settingPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/**
	 * From the theme list, opens the chapter at the given places (theme, chapter, from 0) and lets the page load
	 * questions, pressing Next, until the loaded one satisfies the condition.
	 */
	static ExerciseFragment openExercise(NavigationActivity activity, int theme, int chapter,
			Predicate<ExerciseFragment> until) throws Exception {
		findAll(activity.getCurrentFragment().getView(), ThemeCellView.class).get(theme).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment
				&& findAll(activity.getCurrentFragment().getView(), ChapterRow.class).size() > chapter, 10000);
		findAll(activity.getCurrentFragment().getView(), ChapterRow.class).get(chapter).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ExerciseFragment, 10000);
		ExerciseFragment exercise = (ExerciseFragment) activity.getCurrentFragment();
		// The first exercise shows the tutorial, which locks the screen's buttons until "ready".
		if (TutorialFragment.shown) {
			activity.findViewById(R.id.ready).performClick();
			AppStartTest.runUntil(() -> false, 0);
		}
		WebView webView = (WebView) exercise.getView().findViewById(R.id.webViewExercice);
		for (int i = 0; i < 20; i++) {
			// Robolectric's web view runs no JavaScript: the page's call that tells its question is loaded.
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "itooch://loadExercice/finished");
			AppStartTest.runUntil(() -> false, 0);
			if (until.test(exercise)) {
				return exercise;
			}
			exercise.getView().findViewById(R.id.imageButtonNext).performClick();
		}
		throw new AssertionError("No such question in the chapter");
	}

	static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	private static void press(View root, int... ids) {
		for (int id : ids) {
			root.findViewById(id).performClick();
		}
	}

	@Test
	public void calculatorInAnExercise() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// The area questions of "Perimeter and area" (Geometry) offer the calculator.
		ExerciseFragment exercise = openExercise(activity, 2, 0,
				e -> e.getView().findViewById(R.id.imageButtonCalculator).getVisibility() == View.VISIBLE);
		View container = exercise.getView().findViewById(R.id.calculatorContainer);
		Fragment calculator = exercise.getFragmentManager().findFragmentById(R.id.calculatorContainer);
		assertTrue(calculator instanceof CalculatorFragment);

		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.CALCULATOR_ASKED);
		AppStartTest.runUntil(() -> false, 0);
		assertEquals(View.VISIBLE, container.getVisibility());
		View keys = calculator.getView();
		assertNull(keys.findViewById(R.id.ButtonSin));
		TextView screen = (TextView) keys.findViewById(R.id.textViewScreen);
		TextView clear = (TextView) keys.findViewById(R.id.ButtonC);
		String point = activity.getString(R.string.decimal_separator);
		// 2 + 3 × 4 = 14; C clears the entry and arms AC; 1 ÷ 0 is an error.
		press(keys, R.id.Button2, R.id.ButtonAdd, R.id.Button3, R.id.ButtonMultiply, R.id.Button4, R.id.ButtonEqual);
		assertEquals("14", screen.getText().toString());
		press(keys, R.id.Button5);
		assertEquals("C", clear.getText().toString());
		press(keys, R.id.ButtonC);
		assertEquals("AC", clear.getText().toString());
		assertEquals("0", screen.getText().toString());
		press(keys, R.id.ButtonC, R.id.Button1, R.id.ButtonDiv, R.id.Button0, R.id.ButtonEqual);
		assertEquals(activity.getString(R.string.error), screen.getText().toString());
		// 7 M+, AC, 2,5 × MR = 17,5, copied into the answer; the calculator closes.
		press(keys, R.id.Button7, R.id.ButtonM, R.id.ButtonC, R.id.Button2, R.id.ButtonPoint, R.id.Button5,
				R.id.ButtonMultiply, R.id.ButtonMR, R.id.ButtonEqual);
		assertEquals("17" + point + "5", screen.getText().toString());
		press(keys, R.id.buttonCopy);
		AppStartTest.runUntil(() -> false, 0);
		EditText answer = (EditText) exercise.getView().findViewById(R.id.decimalEditText);
		assertEquals("17" + point + "5", answer.getText().toString());
		assertNotEquals(View.VISIBLE, container.getVisibility());

		// The settings' calculator switch, second option: the scientific layout.
		((ViewGroup) activity.findViewById(R.id.calculatorType)).getChildAt(1).performClick();
		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.CALCULATOR_ASKED);
		AppStartTest.runUntil(() -> false, 0);
		assertEquals(View.VISIBLE, container.getVisibility());
		keys = exercise.getFragmentManager().findFragmentById(R.id.calculatorContainer).getView();
		screen = (TextView) keys.findViewById(R.id.textViewScreen);
		// In degrees sin 30 = 0,5; inverse: asin 1 = 90; √ of a negative number is an error.
		press(keys, R.id.Button3, R.id.Button0, R.id.ButtonSin);
		assertEquals("0" + point + "5", screen.getText().toString());
		press(keys, R.id.toggleButtonInv, R.id.Button1, R.id.ButtonSin);
		assertEquals("Asin", ((TextView) keys.findViewById(R.id.ButtonSin)).getText().toString());
		assertEquals("90", screen.getText().toString());
		press(keys, R.id.Button4, R.id.ButtonSign, R.id.ButtonSqr);
		assertEquals(activity.getString(R.string.error), screen.getText().toString());

		press(keys, R.id.close);
		AppStartTest.runUntil(() -> false, 0);
		assertNotEquals(View.VISIBLE, container.getVisibility());
	}
}
