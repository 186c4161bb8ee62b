/*
 * Plays one chapter test through the running app and checks everything it changes. The player's
 * power-up counts are set first, and the player record is read back through PlayerDao after each
 * power-up. Four right practice answers bring up the ready popup. Its result is handed back to the
 * activity, and six timed questions follow: one uses the time power-up, one runs out, one is
 * switched. The result screen's points are then checked against the stored progress, coins and
 * notes. Last come the later result stages, the rating and store screens, and the way back to the
 * chapter list and the theme list.
 */
package com.pelrotia.app.grade5.math;

import static com.pelrotia.app.grade5.math.UiSteps.idle;
import static com.pelrotia.app.grade5.math.UiSteps.openChapter;
import static com.pelrotia.app.grade5.math.UiSteps.openTheme;
import static com.pelrotia.app.grade5.math.UiSteps.send;
import static com.pelrotia.app.grade5.math.UiSteps.skipTutorial;
import static com.pelrotia.app.grade5.math.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.screens.ResultFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.widget.TimerView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A timed chapter test, from the app's start to its result screen and back home. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTestTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	public void takeAChapterTestFromTheStart() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		PlayerDao players = new PlayerDao(activity);
		Lifelines stock = players.getCurrentPlayer();
		// Two time power-ups and one switch power-up, so each use shows as a drop to 1 and to 0.
		stock.setTimeLeft(2);
		stock.setSwitchLeft(1);
		players.update(stock);
		// Coins before the test, compared at the end, where the test must add exactly one.
		int coins = stock.getRemaining();

		// The first chapter of the first theme, past the drawer tutorial, as a player does.
		openTheme(activity, 0);
		ExerciseFragment exercise = openChapter(activity, 0);
		skipTutorial(activity);
		View root = exercise.getView();
		WebView page = root.findViewById(R.id.webViewExercice);
		ShadowActivity shadow = shadowOf(activity);

		// Practice until the checker reaches "take the test": four good answers, then the ready popup.
		for (int q = 0; q < 4; q++) {
			// Each question starts with the page reporting it has loaded, then reports a right
			// answer.
			send(exercise, "itooch://loadExercice/finished", 1000);
			send(exercise, "itooch://question/answer/true", 1000);
			// After the fourth answer the ready popup starts instead of a next question, so there
			// is no next tap then.
			if (q < 3) {
				root.findViewById(R.id.imageButtonNext).performClick();
				idle(1000);
			}
		}
		ShadowActivity.IntentForResult ready = shadow.getNextStartedActivityForResult();
		assertEquals(ReadyPopupActivity.class.getName(), ready.intent.getComponent().getClassName());
		Activity popup = Robolectric.buildActivity(ReadyPopupActivity.class, ready.intent).setup().get();
		assertEquals(popup.getString(R.string.lets_go), text(popup.getWindow().getDecorView(), R.id.readyText));
		popup.findViewById(R.id.imageViewLetsGo).performClick();
		// Hands the popup's result code back to the activity as Android would; the idle lets the
		// test start.
		shadow.receiveResult(ready.intent, shadowOf(popup).getResultCode(), null);
		idle(4000);

		// Six timed questions: the time power-up stops the clock, the second question runs out of time.
		TimerView timer = (TimerView) root.findViewById(R.id.textViewTimeLeft);
		// left sums the remaining time of questions answered in time; allowed sums every
		// question's duration, the timed-out one included, so that one lowers the ratio.
		long left = 0, allowed = 0;
		for (int q = 1; q <= 6; q++) {
			send(exercise, "itooch://loadExercice/finished", 1000);
			assertEquals(q + "/6", text(root, R.id.textViewTestQuestionNb));
			if (q == 1) {
				root.findViewById(R.id.powerUps).performClick();
				idle(500);
				root.findViewById(R.id.powerTime).performClick();
				idle(1000);
				String stopped = text(root, R.id.textViewTimeLeft);
				// Five seconds pass with the shown time unchanged, which proves the clock stopped.
				idle(5000);
				assertEquals(stopped, text(root, R.id.textViewTimeLeft));
				assertEquals(1, players.getCurrentPlayer().getTimeLeft());
				assertFalse("once per question", root.findViewById(R.id.powerTime).isEnabled());
			}
			if (q == 3) {
				// The switch power-up replaces the question without counting it.
				root.findViewById(R.id.powerUps).performClick();
				idle(500);
				root.findViewById(R.id.powerSwitch).performClick();
				idle(1000);
				assertEquals(0, players.getCurrentPlayer().getSwitchLeft());
				// The replacement question loads but the counter stays at 3/6.
				send(exercise, "itooch://loadExercice/finished", 1000);
				assertEquals("3/6", text(root, R.id.textViewTestQuestionNb));
			}
			if (q == 2) {
				assertTrue(root.findViewById(R.id.powerTime).isEnabled());
				// Waits up to 120 s of looper time for the clock to reach 0:00; the page is then
				// told it timed out.
				AppStartTest.runUntil(() -> "0:00".equals(text(root, R.id.textViewTimeLeft)), 120000);
				assertFalse("the timer's end disables the power-ups", root.findViewById(R.id.powerTime).isEnabled());
				assertEquals("javascript:timeout();", shadowOf(page).getLastLoadedUrl());
			}
			// Every answer is right except the second one, which gives five good answers.
			send(exercise, "itooch://question/answer/" + (q != 2), 1000);
			allowed += timer.getDuration();
			if (q != 2) {
				left += timer.getRemainingTime();
			}
			root.findViewById(R.id.imageButtonNext).performClick();
			// No time passes after the last tap, so the result screen is first seen before its
			// later stages show.
			idle(q < 6 ? 1000 : 0);
		}

		assertTrue(activity.getCurrentFragment() instanceof ResultFragment);
		View result = activity.getCurrentFragment().getView();
		// The later stages start hidden: the next chapter and its unlock button come after the results.
		for (int later : new int[] { R.id.textViewNextChapterHeader, R.id.textViewNextChapter, R.id.imageViewUnlockAllChapter }) {
			assertTrue(result.findViewById(later).getVisibility() != View.VISIBLE);
		}
		idle(8000);
		assertEquals("50", text(result, R.id.textViewGoodAnswerPoints));
		int timeBonus = Integer.parseInt(text(result, R.id.textViewTimeBonusPoints));
		// The time left on each good answer counts once; five good answers give the note 17.
		assertEquals((int) (17 * 2 * ((float) left / allowed)), timeBonus);
		assertEquals(Integer.toString(50 + timeBonus), text(result, R.id.textViewTotalPoint));

		long playerId = Preferences.getInstance(activity).getLong("player_id");
		String content = Preferences.getInstance(activity).getCurrentContent();
		Progress score = new UserContentDao(activity).getOrCreateProgress(playerId, content);
		// The 12 are the four practice answers at 3 points each, the rate ExercisesTest checks.
		assertEquals(12 + 50 + timeBonus, score.getScore());
		assertEquals(2, score.getLevel());
		assertEquals(coins + 1, players.getCurrentPlayer().getRemaining());
		assertEquals(1, new NoteDao(activity).countLongNotes());

		// The stages run on: level up, then the next chapter with its unlock button.
		AppStartTest.runUntil(() -> result.findViewById(R.id.imageViewUnlockAllChapter).getVisibility() == View.VISIBLE, 30000);
		assertEquals(View.VISIBLE, result.findViewById(R.id.textViewNextChapter).getVisibility());
		// The rating screen is started while the stages run.
		assertEquals(RatingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		result.findViewById(R.id.imageViewUnlockAllChapter).performClick();
		assertEquals(StoreActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Back to the chapter list, then home: the theme counts one chapter played.
		idle(500);
		result.findViewById(R.id.imageButtonBack).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
		assertTrue(AppStartTest.shownTexts(activity).contains("17/20"));
		activity.onBackPressed();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 10000);
		assertTrue(AppStartTest.shownTexts(activity).contains("1/2"));
	}
}
