/*
 * Checks the result screen end to end on a launched app: the grade tables in Grades, and the
 * points, level, coin and best note that ResultFragment stores across retries. It also checks the
 * buttons and home screens that reflect them, and when RatingActivity may show. Tests that drive
 * screens go through showResult, which swaps in a ResultFragment and waits for it, then read the
 * stored state back through the DAOs. The RunningServers rule resets the process state and starts
 * the servers for each test, so stored progress, notes and coins start the same in every test.
 */
package com.pelrotia.app.grade5.math;

import static com.pelrotia.app.grade5.math.UiSteps.idle;
import static com.pelrotia.app.grade5.math.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.screens.ResultFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.quiz.Grades;
import com.pelrotia.app.grade5.math.widget.ChapterRow;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen's rules (grade, bonuses, level, best note, buttons), the score popup and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Waits up to 10 s for the ResultFragment to become the current fragment and returns its root
	 * view. Each call replaces the screen, but its stored effects add to those of earlier calls in
	 * the same test, which the retry steps rely on.
	 */
	private static View showResult(NavigationActivity activity, Category chapter, int good, long time, long allowed) throws Exception {
		idle(500);
		activity.showFragment(ResultFragment.newInstance(chapter, good, time, allowed));
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ResultFragment, 10000);
		return activity.getCurrentFragment().getView();
	}

	@Test
	public void gradeIsTheThresholdOfTheGoodAnswers() {
		// The index is the number of good answers out of six, so notes[good] is the note for that
		// count: 4 good answers give 13, letter B+, the first passing count.
		int[] notes = { 0, 3, 7, 10, 13, 17, 20 };
		String[] letters = { "E", "D", "C-", "B-", "B+", "A", "A+" };
		for (int good = 0; good <= 6; good++) {
			assertEquals(notes[good], Grades.thresholdAt(good));
			assertEquals(letters[good], Grades.gradeLetter(notes[good]));
			assertEquals(good >= 4, Grades.isPassingGrade(good));
		}
		// 12 lies between the thresholds 10 and 13 and gets no letter; 13, the note of four good
		// answers, is the lowest distinction.
		assertEquals("", Grades.gradeLetter(12));
		assertFalse(Grades.isDistinction(12));
		assertTrue(Grades.isDistinction(13));
	}

	@Test
	public void retriesKeepTheBestNoteAndPayBonusesOnce() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// The first chapter of the first theme; every showResult below scores this same chapter,
		// so its best note and bonuses build up from one call to the next.
		Category chapter = new LessonDao(activity).listByTheme(new ContentDao(activity).listAll().get(0)).get(0);
		PlayerDao players = new PlayerDao(activity);
		int coins = players.getCurrentPlayer().getRemaining();
		long playerId = Preferences.getInstance(activity).getLong("player_id");
		String content = Preferences.getInstance(activity).getCurrentContent();
		// Query key for NoteDao.getByExample: the chapter's category as title and the player id in
		// its time field.
		Attempt example = new Attempt();
		example.setTitle(chapter.getCategory());
		example.setTime(playerId);

		// Six good answers in half the allowed time: 60 + time bonus 20 * 2 * 0.5 + strike 100; level up and a coin.
		View result = showResult(activity, chapter, 6, 30000, 60000);
		assertEquals("20", text(result, R.id.textViewTimeBonusPoints));
		assertEquals("100", text(result, R.id.textViewStrikeBonusPoint));
		assertEquals("180", text(result, R.id.textViewTotalPoint));
		// Progress is read per player and current content: 180 is this first result's total, and
		// level 2 is the level-up the six-answer result gives.
		Progress progress = new UserContentDao(activity).getOrCreateProgress(playerId, content);
		assertEquals(180, progress.getScore());
		assertEquals(2, progress.getLevel());
		assertEquals(coins + 1, players.getCurrentPlayer().getRemaining());
		// The stored best note is thresholdAt(6) = 20.
		assertEquals(20, new NoteDao(activity).getByExample(example).getCount());

		// The same again: no strike bonus over a stored 20, no second level up or coin.
		result = showResult(activity, chapter, 6, 30000, 60000);
		assertEquals("", text(result, R.id.textViewStrikeBonusPoint));
		// 80 = 60 for the answers + 20 time bonus, with the strike bonus dropped; the score
		// becomes 180 + 80 = 260.
		assertEquals("80", text(result, R.id.textViewTotalPoint));
		progress = new UserContentDao(activity).getOrCreateProgress(playerId, content);
		assertEquals(260, progress.getScore());
		assertEquals(2, progress.getLevel());
		assertEquals(coins + 1, players.getCurrentPlayer().getRemaining());

		// A failed retry keeps the best note and offers restarting the test or the chapter instead of Next.
		View failed = showResult(activity, chapter, 2, 0, 60000);
		// Two good answers give the note thresholdAt(2) = 7, below the stored 20, so the note
		// stays 20 while the 20 points still add to the score: 260 + 20 = 280.
		assertEquals("20", text(failed, R.id.textViewTotalPoint));
		assertEquals(280, new UserContentDao(activity).getOrCreateProgress(playerId, content).getScore());
		assertEquals(20, new NoteDao(activity).getByExample(example).getCount());
		// The restart buttons may come up later, hence the wait of up to 30 s before the other
		// buttons are checked.
		AppStartTest.runUntil(() -> failed.findViewById(R.id.imageViewRestartTest).getVisibility() == View.VISIBLE, 30000);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.imageViewRestartChapter).getVisibility());
		assertTrue(failed.findViewById(R.id.imageButtonNext).getVisibility() != View.VISIBLE);
		failed.findViewById(R.id.imageViewRestartTest).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ExerciseFragment, 10000);
		View exercise = activity.getCurrentFragment().getView();
		// Restarting the test opens the same chapter's exercise at question 1 of 6 with its timer
		// shown.
		AppStartTest.runUntil(() -> "1/6".equals(text(exercise, R.id.textViewTestQuestionNb)), 10000);
		assertEquals(chapter.getName(), text(exercise, R.id.textViewChapterTitle));
		assertEquals(View.VISIBLE, exercise.findViewById(R.id.textViewTimeLeft).getVisibility());

		// Home: the theme shows the played chapter and its star; the score button shows level and points.
		activity.onBackPressed();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 10000);
		// The 20/20 chapter shows its star; the others none.
		List<ChapterRow> rows = UiSteps.findAll(activity.getCurrentFragment().getView(), ChapterRow.class);
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imageViewStared).getVisibility());
		assertNotNull(((ImageView) rows.get(0).findViewById(R.id.imageViewStared)).getDrawable());
		// INVISIBLE rather than GONE, so a row without a star keeps the star's space.
		assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.imageViewStared).getVisibility());
		idle(500);
		activity.onBackPressed();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ThemeListFragment, 10000);
		assertTrue(AppStartTest.shownTexts(activity).contains("1/2"));
		idle(500);
		// The score button opens ScorePopupActivity, which must show the level 2 reached above.
		activity.findViewById(R.id.imageButtonScore).performClick();
		Activity popup = UiSteps.next(activity, ScorePopupActivity.class);
		assertTrue(AppStartTest.shownTexts(popup).contains(activity.getString(R.string.level) + " 2"));
	}

	@Test
	public void ratingIsOfferedOnceAfterTheFirstGoodNote() throws Exception {
		// A bare Activity built by Robolectric serves as context; no app screen is launched for
		// this test.
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		NoteDao notes = new NoteDao(context);
		// With no stored note the prompt is not offered; one note of 13, the distinction
		// threshold, makes it available.
		assertFalse(RatingActivity.canShow(context));
		Attempt note = new Attempt();
		note.setTitle("chapter-1");
		note.setCount(13);
		notes.insert(note);
		assertTrue(RatingActivity.canShow(context));

		// Accept opens the store; the device has a store app for the market link.
		Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(context.getString(R.string.uri_app_market) + context.getPackageName()));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new android.content.pm.ActivityInfo();
		storeApp.activityInfo.packageName = "store";
		storeApp.activityInfo.name = "store.Main";
		// Registers an activity for the market intent on Robolectric's package manager, so the
		// accept click finds an app to open the store link with.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, storeApp);
		Activity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		rating.findViewById(R.id.rating_accept).performClick();
		// The started intent must carry the same data URI that NetworkUtils.getStoreIntent builds.
		assertEquals(NetworkUtils.getStoreIntent(context).getData(), shadowOf(rating).getNextStartedActivityForResult().intent.getData());

		// Deny closes it, and the pack state keeps it from showing again.
		idle(500);
		rating.findViewById(R.id.rating_deny).performClick();
		assertTrue(rating.isFinishing());
		// Deny stores the state "consumed" under the pack key "undefined", and canShow then
		// answers false.
		assertEquals("consumed", Preferences.getInstance(context).getPackState("undefined"));
		assertFalse(RatingActivity.canShow(context));

		// Two good notes are no longer the first one.
		Preferences.getInstance(context).setPackState("undefined");
		// setPackState is called with the key alone just before, so the final false is checked
		// with two stored good notes, 13 and 17.
		Attempt second = new Attempt();
		second.setTitle("chapter-2");
		second.setCount(17);
		notes.insert(second);
		assertFalse(RatingActivity.canShow(context));
	}
}
