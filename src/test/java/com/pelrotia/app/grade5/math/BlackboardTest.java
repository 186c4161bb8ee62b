package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pelrotia.app.blackboard.widget.ColorPickerDialog;
import com.pelrotia.app.blackboard.widget.FingerPaintView;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.Broadcasts;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The blackboard over an exercise, from the app's start: asked for as the app asks, strokes drawn in the picked
 * colour, erased, undone and redone, trashed after the confirmation, saved to a file, closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackboardTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/** A finger stroke across the board at height y, from x1 to x2. */
	private static void stroke(View board, float y, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (float x = x1; x <= x2; x += 10) {
			board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/** The board's colour at (x, y), as drawn on the screen. */
	private static int pixel(View board, int x, int y) {
		Bitmap shot = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new android.graphics.Canvas(shot));
		return shot.getPixel(x, y);
	}

	private static void click(View root, int id) throws InterruptedException {
		root.findViewById(id).performClick();
		UiSteps.idle(0);
	}

	@Test
	public void blackboardInAnExercise() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		ExerciseFragment exercise = UiSteps.openExercise(activity, 0, 0, e -> true);
		View overlay = activity.findViewById(R.id.exercice_overlay);

		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.BLACKBOARD_ASKED);
		UiSteps.idle(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		FingerPaintView board = UiSteps.findAll(overlay, FingerPaintView.class).get(0);
		assertTrue(board.getWidth() > 100 && board.getHeight() > 100);
		// The tools slide out of their handle; the chalk is see-through until the toggle says otherwise.
		ViewGroup drawer = (ViewGroup) overlay.findViewById(R.id.slidingDrawer_finger_paint);
		drawer.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, drawer.getChildAt(1).getVisibility());
		assertEquals(0.75f, board.getAlpha(), 0);
		click(overlay, R.id.tb_finger_paint_alpha);
		assertEquals(1f, board.getAlpha(), 0);

		// Red, from the colour picker.
		click(overlay, R.id.ib_finger_paint_color_edit);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageButtonRed).performClick();
		assertEquals(ColorPickerDialog.colorRed,
				((ColorDrawable) overlay.findViewById(R.id.feedback_palette_color).getBackground()).getColor());
		stroke(board, 50, 20, 90);
		stroke(board, 80, 20, 90);
		int red = pixel(board, 50, 50);
		assertEquals(0xFC, Color.red(red), 4);

		// The eraser hides the palette and rubs out what it goes over; undo brings it back, redo rubs it out again.
		click(overlay, R.id.tb_finger_paint_eraser);
		assertEquals(View.INVISIBLE, overlay.findViewById(R.id.feedback_palette).getVisibility());
		stroke(board, 50, 20, 90);
		assertEquals(0, Color.alpha(pixel(board, 50, 50)));
		click(overlay, R.id.ib_finger_paint_undo);
		assertEquals(red, pixel(board, 50, 50));
		click(overlay, R.id.ib_finger_paint_redo);
		assertEquals(0, Color.alpha(pixel(board, 50, 50)));
		click(overlay, R.id.ib_finger_paint_redo);
		assertEquals(activity.getString(R.string.info_redo_cancel), ShadowToast.getTextOfLatestToast());

		// Trash asks first: cancel keeps the drawing, OK wipes it and leaves the eraser.
		click(overlay, R.id.ib_finger_paint_trash);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(red, pixel(board, 50, 80));
		click(overlay, R.id.ib_finger_paint_trash);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UiSteps.idle(0);
		assertEquals(0, Color.alpha(pixel(board, 50, 80)));
		assertEquals(false, ((CompoundButton) overlay.findViewById(R.id.tb_finger_paint_eraser)).isChecked());
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.feedback_palette).getVisibility());
		click(overlay, R.id.ib_finger_paint_undo);
		assertEquals(activity.getString(R.string.info_undo_cancel), ShadowToast.getTextOfLatestToast());

		// Save writes the drawing as a picture file.
		stroke(board, 50, 20, 90);
		click(overlay, R.id.ib_finger_paint_save);
		String saved = activity.getString(R.string.info_status_saving_drawing_success);
		AppStartTest.runUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
		File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".png") && files[0].length() > 0);

		click(overlay, R.id.button_close_blackboard);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(exercise.isResumed());
	}
}
