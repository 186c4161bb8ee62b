package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.widget.CalculatorFragment;
import com.pelrotia.app.grade5.math.widget.ChapterRow;
import com.pelrotia.app.grade5.math.widget.ThemeCellView;
import com.pelrotia.stubs.server.AppServers;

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

	/** From the theme list, opens the first theme's first chapter and lets its first question load. */
	static ExerciseFragment openExercise(NavigationActivity activity) throws Exception {
		find(activity.getCurrentFragment().getView(), ThemeCellView.class).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
		find(activity.getCurrentFragment().getView(), ChapterRow.class).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ExerciseFragment, 10000);
		ExerciseFragment exercise = (ExerciseFragment) activity.getCurrentFragment();
		// Robolectric's web view runs no JavaScript: the page's call that tells its question is loaded.
		WebView webView = (WebView) exercise.getView().findViewById(R.id.webViewExercice);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "itooch://loadExercice/finished");
		AppStartTest.runUntil(() -> false, 0);
		return exercise;
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void press(View root, int... ids) {
		for (int id : ids) {
			root.findViewById(id).performClick();
		}
	}

	@Test
	public void keysComputeAndCopyIntoTheAnswer() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		ExerciseFragment exercise = openExercise(activity);
		View container = exercise.getView().findViewById(R.id.calculatorContainer);
		Fragment calculator = exercise.getFragmentManager().findFragmentById(R.id.calculatorContainer);
		assertTrue(calculator instanceof CalculatorFragment);

		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.CALCULATOR_ASKED);
		AppStartTest.runUntil(() -> false, 0);
		assertEquals(View.VISIBLE, container.getVisibility());

		View keys = calculator.getView();
		TextView screen = (TextView) keys.findViewById(R.id.textViewScreen);
		// 2 + 3 × 4 = 14, then 1 ÷ 0 is an error.
		press(keys, R.id.Button2, R.id.ButtonAdd, R.id.Button3, R.id.ButtonMultiply, R.id.Button4, R.id.ButtonEqual);
		assertEquals("14", screen.getText().toString());
		press(keys, R.id.ButtonC, R.id.ButtonC, R.id.Button1, R.id.ButtonDiv, R.id.Button0, R.id.ButtonEqual);
		assertEquals(activity.getString(R.string.error), screen.getText().toString());
		// 7 M+, AC, 2,5 × MR = 17,5
		press(keys, R.id.Button7, R.id.ButtonM, R.id.ButtonC, R.id.Button2, R.id.ButtonPoint, R.id.Button5,
				R.id.ButtonMultiply, R.id.ButtonMR, R.id.ButtonEqual);
		String shown = screen.getText().toString();
		assertEquals("17" + activity.getString(R.string.decimal_separator) + "5", shown);

		press(keys, R.id.buttonCopy);
		AppStartTest.runUntil(() -> false, 0);
		EditText answer = (EditText) exercise.getView().findViewById(R.id.decimalEditText);
		assertEquals(shown, answer.getText().toString());
		assertNotEquals(View.VISIBLE, container.getVisibility());
	}
}
