/*
 * Robolectric tests that launch NavigationActivity through AppStartTest and drive it by clicks,
 * key events and dialog buttons. They cover the side menu, the settings panel, the debug menu and
 * the tutorial of the first exercise. The static helpers advance the main looper by fixed amounts
 * of fake time, so the app's click throttle, menu animations and posted work have run before each
 * check. Results are read from the intents the activity asked to start, the latest dialog, the
 * DAOs and Preferences, and the visible views.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.screens.TutorialFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.widget.ChapterRow;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The side menu and its items, the settings panel, the debug menu and the tutorial of the first exercise.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Moves the main looper's fake clock forward by millis and runs every task that falls due;
	 * idle(0) runs only what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a view of the window once the app's click throttle has let time pass. */
	private static void tap(NavigationActivity home, int id) {
		// The wait before the click lets the throttle accept it; without it a tap right after
		// another could be ignored.
		idle(600);
		// getNextStartedActivity removes one queued intent per call, so this empty loop drains
		// everything started earlier and started() sees only this tap's intent.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// only what this tap starts counts
		}
		// performClick returns false when the view has no click listener, so the assertion also
		// fails for a view that does nothing.
		assertTrue(home.findViewById(id).performClick());
		// Gives menu animations and posted work 1500 ms to finish before the caller checks the
		// result.
		idle(1500);
	}

	/** Taps option index of a settings switch. */
	private static void pick(NavigationActivity home, int id, int index) {
		// index counts the switch's option views from 0 in layout order; unlike tap, the click
		// result is not checked.
		idle(600);
		((ViewGroup) home.findViewById(id)).getChildAt(index).performClick();
		idle(1500);
	}

	private static void pressMenuKey(NavigationActivity home) {
		// Both the down and the up event are sent, so the activity sees one whole press of the
		// menu key.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(1500);
	}

	/** Moves a seek bar by the keys, as a user does. */
	private static void slide(SeekBar bar, int keyCode, int steps) {
		// Each key-down moves the bar by its key increment, firing its change listener just as a
		// user's arrow press would.
		for (int i = 0; i < steps; i++) {
			bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		// Lets the app apply the new value before the caller reads it.
		idle(500);
	}

	/** The activity that the last tap asked for. */
	private static String started(NavigationActivity home) {
		// Popping the intent means a second call sees the next one; assertNotNull fails the test
		// when the tap started nothing.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull("nothing started", next);
		// Explicit intents yield the short class name, such as ".PlayerListActivity"; implicit
		// ones yield the action, a space and the data string, which the tests match with
		// startsWith(Intent.ACTION_VIEW).
		return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getDataString();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when no dialog was ever shown or the latest one is already dismissed; the cast
		// that follows needs an AlertDialog.
		assertTrue(dialog != null && dialog.isShowing());
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	/**
	 * button is one of the DialogInterface.BUTTON_ constants; the click goes to the most recent
	 * dialog.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle(1000);
	}

	private static List<String> chapterNotes(NavigationActivity home) {
		List<String> notes = new ArrayList<String>();
		// Reads the note text of every ChapterRow under the current fragment's view, in the order
		// findAll returns them, so get(0) is the first chapter.
		for (ChapterRow row : UiSteps.findAll(home.getCurrentFragment().getView(), ChapterRow.class)) {
			notes.add(((TextView) row.findViewById(R.id.chapterNote)).getText().toString());
		}
		return notes;
	}

	/** Opens the first chapter by its play button. */
	private static void openFirstChapter(NavigationActivity home) throws InterruptedException {
		idle(600);
		// Needs a chapter list on screen with at least one row, otherwise get(0) throws.
		ChapterRow row = UiSteps.findAll(home.getCurrentFragment().getView(), ChapterRow.class).get(0);
		row.findViewById(R.id.imageViewPlayChapter).performClick();
		// Opening the exercise is asynchronous, so the call waits up to 5000 ms for
		// ExerciseFragment to become current.
		AppStartTest.runUntil(() -> home.getCurrentFragment() instanceof ExerciseFragment, 5000);
	}

	@Test
	public void sideMenuFromHomeScreen() throws Exception {
		// The flag must be set before launch, because the debug button checked below exists only
		// in a debuggable application.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		NavigationActivity home = AppStartTest.launch(System.out);

		tap(home, R.id.imageButtonOptions);
		assertTrue(home.getRightMenu().isMenuVisible());
		pressMenuKey(home);
		assertFalse(home.getRightMenu().isMenuVisible());
		pressMenuKey(home);
		assertTrue(home.getRightMenu().isMenuVisible());
		// From the home screen the menu hides the lesson item, which tutorialInFirstExercise finds
		// in an exercise.
		assertEquals(View.GONE, home.findViewById(R.id.lesson).getVisibility());

		tap(home, R.id.changePlayer);
		assertEquals(".PlayerListActivity", started(home));
		// Starting another activity closes the menu, which is why each group below reopens it with
		// toggleMenu.
		assertFalse(home.getRightMenu().isMenuVisible());

		home.toggleMenu();
		idle(1000);
		tap(home, R.id.privacy);
		assertEquals(".WebViewActvity", started(home));
		tap(home, R.id.share);
		// The share item unfolds its sub-items in the menu itself, and follow-us folds them away
		// again.
		assertTrue(home.findViewById(R.id.shareTwitter).isShown());
		tap(home, R.id.followUs);
		assertFalse(home.findViewById(R.id.shareTwitter).isShown());
		assertTrue(home.findViewById(R.id.newsletter).isShown());
		tap(home, R.id.newsletter);
		assertEquals(".WebViewActvity", started(home));
		tap(home, R.id.followFacebook);
		assertTrue(started(home).startsWith(Intent.ACTION_VIEW));
		tap(home, R.id.betaTestor);
		ShadowDialog.getLatestDialog().dismiss();
		tap(home, R.id.feedback);
		// The feedback screen is started asynchronously, so the call waits for an intent before
		// reading it.
		AppStartTest.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
		assertEquals(".FeedbackActivity", started(home));

		home.toggleMenu();
		idle(1000);
		tap(home, R.id.restorePurchases);
		// The restore answer arrives asynchronously; with nothing bought, the dialog says there is
		// nothing to restore.
		AppStartTest.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals("There is nothing to restore.", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		tap(home, R.id.removeAdsButton);
		assertEquals(".StoreActivity", started(home));
		home.toggleMenu();
		idle(1000);
		tap(home, R.id.license);
		assertEquals(".ActivateLicenseActivity", started(home));

		// Debug build: the debug menu's buttons change what they say.
		home.toggleMenu();
		idle(1000);
		tap(home, R.id.debugButton);
		Dialog debug = ShadowDialog.getLatestDialog();
		PlayerDao players = new PlayerDao(home);
		// State is taken before the debug buttons run, so the assertions after the loop compare
		// against it.
		Lifelines before = players.getCurrentPlayer();
		Category chapter = new LessonDao(home).listAll().get(0);
		float version = new PackDao(home).findCurrent().getVersion();
		// All eight debug buttons are clicked in turn in the same dialog, with 300 ms after each;
		// the assertions then check their combined effects on the player, pack state, first
		// chapter, pack version, notes and jackpot flag.
		for (int id : new int[] { R.id.button_debug_add_coins, R.id.button_debug_add_level, R.id.button_debug_rating,
				R.id.button_debug_edit_chapter, R.id.button_debug_lock_content, R.id.button_debug_force_content_update,
				R.id.button_debug_scores, R.id.button_force_jackpot }) {
			debug.findViewById(id).performClick();
			idle(300);
		}
		assertEquals(before.getRemaining() + 1, players.getCurrentPlayer().getRemaining());
		assertEquals("undefined", Preferences.getInstance(home).getPackState(null));
		Category changed = new LessonDao(home).get(chapter.getId());
		// A chapter named "Sums" would read "42Sums" after the edit.
		assertEquals("42" + chapter.getName(), changed.getName());
		assertEquals(!chapter.isPremium(), changed.isPremium());
		assertEquals(version - 1f, new PackDao(home).findCurrent().getVersion(), 0.001f);
		assertFalse(new NoteDao(home).listAll().isEmpty());
		assertTrue(PowerUpController.jackpotPending);
	}

	@Test
	public void settingsFromSideMenu() throws Exception {
		// Music volume is fixed at 5 before launch, so one step to the right later must give
		// exactly 6.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		NavigationActivity home = AppStartTest.launch(System.out);
		long me = Preferences.getInstance(home).getLong("player_id");
		// Makes sure a player named Other exists and returns its id, so the data reset can be
		// shown to spare other players.
		long other = new PlayerDao(home).idForName("Other");
		NoteDao notes = new NoteDao(home);
		UserContentDao progress = new UserContentDao(home);
		// Inserts one note per chapter of every theme for each of the two players: 17 for the
		// current player and 3 for Other.
		for (Lesson theme : new ContentDao(home).listAll()) {
			for (Category chapter : new LessonDao(home).listByTheme(theme)) {
				for (long player : new long[] { me, other }) {
					Attempt note = new Attempt();
					note.setTitle(chapter.getCategory());
					note.setSubtitle(theme.getSubtitle());
					// The player's id is stored in the note's time field; the reset checks further
					// down look notes up by that same field.
					note.setTime(player);
					note.setCount(player == me ? 17 : 3);
					notes.insert(note);
				}
			}
		}
		String pack = new PackDao(home).findCurrent().getUid();
		// One progress row per player for the current pack; after the reset only Other's remains.
		progress.getOrCreateProgress(me, pack);
		progress.getOrCreateProgress(other, pack);

		// Notation: the chapter rows show n/20 or letters.
		UiSteps.openTheme(home, 0);
		// The current player's 17 shows as "17/20" in the first chapter row.
		assertEquals("17/20", chapterNotes(home).get(0));
		home.toggleMenu();
		tap(home, R.id.settings);
		assertTrue(home.findViewById(R.id.settingsMenu).isShown());
		// Option 1 switches to letters, so 17 shows as "A"; option 0 brings back "17/20".
		pick(home, R.id.notationSystem, 1);
		assertEquals("A", chapterNotes(home).get(0));
		pick(home, R.id.notationSystem, 0);
		assertEquals("17/20", chapterNotes(home).get(0));

		// Calculator type and speech.
		pick(home, R.id.calculatorType, 1);
		assertTrue(Preferences.getInstance(home).getBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR));
		pick(home, R.id.speechSynthesis, 1);
		assertTrue(Preferences.getInstance(home).isSpeechEnabled());

		// Sharing off: the menu's share item says so; on again only after the confirmation.
		pick(home, R.id.socialNetwork, 0);
		tap(home, R.id.share);
		assertEquals("Sharing is turned off in the settings.", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		pick(home, R.id.socialNetwork, 1);
		// Refusing the confirmation leaves sharing off and option 1 unselected; only the positive
		// answer switches it on.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Preferences.getInstance(home).isShareAllowed());
		assertFalse(((ViewGroup) home.findViewById(R.id.socialNetwork)).getChildAt(1).isSelected());
		pick(home, R.id.socialNetwork, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Preferences.getInstance(home).isShareAllowed());

		// Effects volume: the sounds follow. Music volume: the stream follows.
		slide((SeekBar) home.findViewById(R.id.seekbarEffects), KeyEvent.KEYCODE_DPAD_LEFT, 5);
		// Every media source gets a 100 ms duration with no preparation delay, so the shadow
		// MediaPlayer can play the click.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MediaPlayer sound = SoundPlayer.playSound(home, R.raw.click);
		assertEquals(0.5f, shadowOf(sound).getLeftVolume(), 0.001f);
		slide((SeekBar) home.findViewById(R.id.seekbarVolume), KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Reset data from the home screen: the current player's notes and progress go, the list refreshes.
		home.onBackPressed();
		idle(1000);
		home.onBackPressed();
		AppStartTest.runUntil(() -> home.getCurrentFragment() instanceof ThemeListFragment, 5000);
		// "2/2" is shown before the reset and "0/2" after it, which proves the list refreshed
		// itself.
		assertTrue(AppStartTest.shownTexts(home).contains("2/2"));
		home.toggleMenu();
		tap(home, R.id.settings);
		tap(home, R.id.resetData);
		// The current player is still Guest, so the confirmation names Guest.
		assertEquals("Delete all the results of Guest?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		Attempt example = new Attempt();
		example.setTime(me);
		// Notes with the current player's id are gone, while those with Other's id remain.
		assertTrue(notes.listByExample(example).isEmpty());
		example.setTime(other);
		assertFalse(notes.listByExample(example).isEmpty());
		assertEquals(1, progress.listAll().size());
		assertFalse(AppStartTest.shownTexts(home).contains("2/2"));
		assertTrue(AppStartTest.shownTexts(home).contains("0/2"));

		// Text size: the exercise page follows.
		home.getRightMenu().closeMenu();
		UiSteps.openTheme(home, 0);
		openFirstChapter(home);
		WebView page = (WebView) home.getCurrentFragment().getView().findViewById(R.id.webViewExercice);
		// The exercise page starts at 18, and three steps of the text-size bar raise it to 24
		// while the page stays open.
		assertEquals(18, page.getSettings().getDefaultFontSize());
		home.toggleMenu();
		idle(1000);
		tap(home, R.id.settings);
		slide((SeekBar) home.findViewById(R.id.textSize), KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		assertEquals(24, page.getSettings().getDefaultFontSize());

		// Reset contents: the content tables are made again from the feed, and the app restarts.
		tap(home, R.id.resetContents);
		// Reset contents ends with System.exit; NoExit turns that into a SecurityException, and
		// finally always restores the previous manager so later tests can exit normally.
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			answer(DialogInterface.BUTTON_POSITIVE);
		} catch (SecurityException restarted) {
			// System.exit after the relaunch
		} finally {
			System.setSecurityManager(system);
		}
		// The chapters table is left empty while the themes come back from the feed, and Other
		// survives the reset.
		assertTrue(new LessonDao(home).listAll().isEmpty());
		assertFalse(new ContentDao(home).listAll().isEmpty());
		assertNotNull(new PlayerDao(home).get(other));
		// The restart shows up as an intent for NavigationActivity.
		assertEquals(".NavigationActivity", started(home));
	}

	@Test
	public void tutorialInFirstExercise() throws Exception {
		NavigationActivity home = AppStartTest.launch(System.out);
		UiSteps.openTheme(home, 0);
		openFirstChapter(home);
		// TutorialFragment.shown is a static flag that this test reads to know whether the
		// tutorial is up.
		assertTrue(TutorialFragment.shown);
		TextView message = (TextView) home.findViewById(R.id.message);
		assertEquals(home.getString(R.string.swipe_to_see_options), message.getText().toString());

		// Back ends it and goes back to the chapters; skipped, it is shown again in the next exercise.
		home.onBackPressed();
		AppStartTest.runUntil(() -> home.getCurrentFragment() instanceof ChapterListFragment, 5000);
		assertFalse(TutorialFragment.shown);
		openFirstChapter(home);
		assertTrue(TutorialFragment.shown);

		// Show me opens the options drawer, which closes again by itself.
		tap(home, R.id.showMe);
		idle(0);
		assertFalse(home.getRightMenu().isMenuVisible());
		tap(home, R.id.next);
		assertEquals(home.getString(R.string.swipe_to_see_lesson), ((TextView) home.findViewById(R.id.message)).getText().toString());
		idle(600);
		// A plain click followed by 1200 ms is used here instead of tap, so the lesson drawer can
		// be seen open before it closes within the next 3000 ms.
		home.findViewById(R.id.showMe).performClick();
		idle(1200);
		assertTrue(home.getLeftMenu().isMenuVisible());
		idle(3000);
		assertFalse(home.getLeftMenu().isMenuVisible());
		tap(home, R.id.next);
		assertTrue(home.findViewById(R.id.ready).isShown());
		// Ready ends the tutorial for good: the flag drops and the preference stops asking for it.
		tap(home, R.id.ready);
		assertFalse(TutorialFragment.shown);
		assertFalse(Preferences.getInstance(home).shouldShowTutorial());

		// In the exercise the menu offers the lesson and the blackboard.
		home.toggleMenu();
		idle(1000);
		// In an exercise the menu hides player change and offers lesson and blackboard instead.
		assertEquals(View.GONE, home.findViewById(R.id.changePlayer).getVisibility());
		tap(home, R.id.lesson);
		assertTrue(home.getLeftMenu().isMenuVisible());
		home.getLeftMenu().closeMenu();
		idle(1500);
		home.toggleMenu();
		idle(1000);
		tap(home, R.id.blackboard);
		assertEquals(View.VISIBLE, home.findViewById(R.id.exercice_overlay).getVisibility());

		// It does not come back.
		home.getCurrentFragment().onRefresh();
		home.getCurrentFragment().onRefresh();
		AppStartTest.runUntil(() -> home.getCurrentFragment() instanceof ChapterListFragment, 5000);
		openFirstChapter(home);
		assertFalse(TutorialFragment.shown);
		assertNull(home.getFragmentManager().findFragmentById(R.id.tutorialLayout));
	}

	/** Turns the System.exit of a restart into an exception, so the test's process goes on. */
	private static class NoExit extends SecurityManager {
		/**
		 * Allowing every other permission check lets setSecurityManager and the rest of the test
		 * run undisturbed.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			// The exit status is put in the message, and the test catches the exception.
			throw new SecurityException("exit " + status);
		}
	}
}
