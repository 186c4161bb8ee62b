package com.pelrotia.app.grade5.math;

import static com.pelrotia.app.grade5.math.UiSteps.idle;
import static com.pelrotia.app.grade5.math.UiSteps.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UniqueIdDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.quiz.DecimalKeyboard;
import com.pelrotia.app.grade5.math.util.quiz.ExerciseWebViewClient;
import com.pelrotia.app.grade5.math.widget.ChapterRow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * From the app's start, a theme opens its chapters, a chapter its exercise page, and the run plays the
 * page's part by sending the itooch:// calls the page would send through the web view's client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExercisesTest.RecordingWebView.class)
public class ExercisesTest {

	/** Keeps every URL the app loads into a web view: the page functions it calls. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	@Rule
	public final RunningServers servers = new RunningServers();

	private NavigationActivity activity;
	private Lesson theme;

	@Before
	public void clearLoaded() {
		RecordingWebView.loaded.clear();
	}

	/** Starts the app and taps the first theme cell of the home screen; returns the theme shown. */
	private Lesson openFirstTheme() throws Exception {
		activity = AppStartTest.launch(System.out);
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// popups the home screen offers on the first start
		}
		UiSteps.openTheme(activity, 0);
		String title = ((TextView) activity.findViewById(R.id.summary)).getText().toString();
		for (Lesson shown : new ContentDao(activity).listAll()) {
			theme = shown.getTitle().equals(title) ? shown : theme;
		}
		return theme;
	}

	private List<ChapterRow> rows() {
		return UiSteps.findAll(activity.getCurrentFragment().getView(), ChapterRow.class);
	}

	/** Opens the first theme's first chapter and goes through the tutorial to its ready button. */
	private ExerciseFragment openFirstChapter() throws Exception {
		openFirstTheme();
		UiSteps.openChapter(activity, 0);
		for (int id : new int[] { R.id.next, R.id.next, R.id.ready }) {
			activity.findViewById(id).performClick();
			idle(0);
		}
		return (ExerciseFragment) activity.getCurrentFragment();
	}

	private static ExerciseWebViewClient controller(ExerciseFragment fragment) throws Exception {
		Field field = ExerciseFragment.class.getDeclaredField("controllerJs");
		field.setAccessible(true);
		return (ExerciseWebViewClient) field.get(fragment);
	}

	private static String lastCall(String function) {
		String found = null;
		for (String url : RecordingWebView.loaded) {
			if (url.startsWith("javascript:" + function + "(")) {
				found = url;
			}
		}
		return found;
	}

	private int score() {
		Preferences prefs = Preferences.getInstance(activity);
		return new UserContentDao(activity).getOrCreateProgress(new PlayerDao(activity).getCurrentPlayer().getId(),
				prefs.getCurrentContent()).getScore();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void themeListsItsChaptersWithNotesLocksAndUnlockRow() throws Exception {
		openFirstTheme();
		List<Category> chapters = ContentAccess.getChaptersForContent(activity, theme.getSubtitle());
		List<ChapterRow> rows = rows();
		assertEquals(chapters.size(), rows.size());
		assertTrue(AppStartTest.shownTexts(activity).contains("1 - " + chapters.get(0).getName()));

		// The best note of the player shows as n/20, or as a letter once the notation setting says so.
		Attempt note = new Attempt();
		note.setTitle(chapters.get(0).getCategory());
		note.setSubtitle(theme.getSubtitle());
		note.setTime(new PlayerDao(activity).getCurrentPlayer().getId());
		note.setCount(17);
		new NoteDao(activity).insert(note);
		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.DATA_RESETTED);
		idle(0);
		assertEquals("17/20", ((TextView) rows().get(0).findViewById(R.id.chapterNote)).getText().toString());
		Preferences.getInstance(activity).setNotation("letter");
		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.NOTATION_CHANGED);
		idle(0);
		assertEquals("A", ((TextView) rows().get(0).findViewById(R.id.chapterNote)).getText().toString());

		// Beyond the free chapters a row is locked: it and the unlock row lead to the store.
		View unlockRow = (View) activity.findViewById(R.id.imageViewUnlock).getParent();
		unlockRow.performClick();
		idle(0);
		assertEquals(StoreActivity.class.getName(), nextStarted().getComponent().getClassName());
		rows().get(1).performClick();
		idle(0);
		assertEquals(StoreActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.getCurrentFragment() instanceof ChapterListFragment);

		// A restored purchase of the theme unlocks its chapters: no unlock row, the row opens the exercise.
		new LessonDao(activity).setPurchased(theme.getSubtitle(), true);
		Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.PURCHASED_ITEM_RESTORED);
		idle(0);
		assertNull(activity.findViewById(R.id.imageViewUnlock));
		rows().get(1).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ExerciseFragment, 10000);
		assertTrue(activity.getCurrentFragment() instanceof ExerciseFragment);
	}

	@Test
	public void practiseAChapterAnswersScoreAndEveryQuestionComesOncePerRound() throws Exception {
		ExerciseFragment fragment = openFirstChapter();
		// The page was copied from the assets and loaded.
		File page = new File(activity.getFilesDir(), "html/index.html");
		assertTrue(page.exists());
		assertTrue(RecordingWebView.loaded.contains("file://" + page.getPath()));

		// A round of the chapter plays each of its questions once.
		Category chapter = ContentAccess.getChaptersForContent(activity, theme.getSubtitle()).get(0);
		int total = 0;
		for (Question exercise : chapter.listItemsForContext(activity)) {
			Item example = new Item();
			example.setCaption(exercise.getImage());
			total += new UniqueIdDao(activity).listByExample(example).size();
		}
		assertTrue(total > 2);
		Set<String> seen = new HashSet<String>();
		int corrects = 0;
		for (int i = 0; i < total; i++) {
			Item question = controller(fragment).getQuestion();
			JsonObject sent = JsonParser.parseString(lastCall("loadExercice").replaceFirst("^javascript:loadExercice\\(", "")
					.replaceFirst("\\);$", "")).getAsJsonObject();
			assertEquals(question.getQuestion(), sent.get("questionLabel").getAsString());
			assertTrue(question.getQuestion(), seen.add(question.getTip()));
			send(fragment, "itooch://loadExercice/finished", 0);
			RecordingWebView.loaded.clear();
			boolean right = i % 2 == 0;
			if (question.isMultipleChoice()) {
				send(fragment, "itooch://question/answer/" + right, 0);
			} else {
				String answer = right ? question.getAnswer() : question.getAnswer() + "1";
				if (question.getKeyboard() == Item.KeyboardType.NUMERICKEYBOARD) {
					// Typed on the app's decimal keyboard, which hands the field's value to the page.
					send(fragment, "itooch://keyboard/numeric/show", 0);
					KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboardview);
					assertEquals(View.VISIBLE, keyboard.getVisibility());
					Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
					listener.setAccessible(true);
					for (char key : answer.toCharArray()) {
						((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(key, null);
					}
					assertEquals("javascript:setFreeAnswerFieldValue(\"" + answer + "\");", lastCall("setFreeAnswerFieldValue"));
					// Its OK key closes it and has the page submit the field; the next question's keys type again.
					((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(Keyboard.KEYCODE_DONE, null);
					assertEquals(View.GONE, keyboard.getVisibility());
					assertNotNull(lastCall("submitFreeAnswer"));
				}
				send(fragment, "itooch://question/answer/" + URLEncoder.encode(answer, "UTF-8") + "/", 0);
				// A wrong answer shows the expected one.
				assertEquals(right, lastCall("markFreeAnswer").startsWith("javascript:markFreeAnswer(true"));
				assertEquals(right, !lastCall("markFreeAnswer").contains(">" + question.getAnswer() + "</span>"));
			}
			corrects += right ? 1 : 0;
			assertEquals(3 * corrects, score());
			assertTrue(AppStartTest.shownTexts(activity).contains(String.valueOf(3 * corrects)));

			RecordingWebView.loaded.clear();
			fragment.getView().findViewById(R.id.imageButtonNext).performClick();
			idle(0);
			assertNotNull(lastCall("loadExercice"));
		}
		// A keyboard that the constructor bound to no answer field releases too.
		new DecimalKeyboard(fragment, R.id.keyboardview, 0, null).release();
	}

	@Test
	public void hintSolutionImageZoomAndAudioOpenTheirScreens() throws Exception {
		ExerciseFragment fragment = openFirstChapter();
		send(fragment, "itooch://loadExercice/finished", 0);
		Item question = controller(fragment).getQuestion();
		Preferences prefs = Preferences.getInstance(activity);

		send(fragment, "itooch://question/hint", 0);
		Intent hint = nextStarted();
		assertEquals(ModalActivity.class.getName(), hint.getComponent().getClassName());
		assertEquals("Hint", hint.getStringExtra("MODAL_TYPE"));

		// An image taller than the screen allows opens in the zoom viewer.
		File image = new File(prefs.getContentPath() + "images/zoom.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(10, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		send(fragment, "itooch://image/zoom/" + URLEncoder.encode(image.getPath(), "UTF-8"), 0);
		Intent zoom = nextStarted();
		assertEquals(ImageDisplayerActivity.class.getName(), zoom.getComponent().getClassName());
		ImageDisplayerActivity viewer = Robolectric.buildActivity(ImageDisplayerActivity.class, zoom).setup().get();
		AppStartTest.runUntil(() -> ((ViewGroup) viewer.findViewById(R.id.linearLayoutImageContainer)).getChildCount() > 0, 5000);
		assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.linearLayoutImageContainer)).getChildCount());

		// A clip of the content plays, and the page hears when it has ended.
		File clip = new File(prefs.getContentPath() + "media/intro.wav");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] { 0 });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		send(fragment, "itooch://audio/play/intro.wav", 0);
		AppStartTest.runUntil(() -> lastCall("audioEnded") != null, 3000);
		assertEquals("javascript:audioEnded(\"/intro.wav\");", lastCall("audioEnded"));

		// The solution opens in the modal page with the question's explanation.
		send(fragment, "itooch://question/solution", 0);
		Intent solution = nextStarted();
		assertEquals("Solution", solution.getStringExtra("MODAL_TYPE"));
		ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, solution).setup().get();
		File modalPage = new File(activity.getFilesDir(), "html/modal.html");
		assertEquals("file://" + modalPage.getPath(), shadowOf((WebView) modal.findViewById(R.id.webViewModal)).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(modalPage.toPath()), StandardCharsets.UTF_8)
				.contains("<p>" + question.getExplanation() + "</p>"));
	}

	@Test
	public void lessonDrawerReadyPopupAskFriendsAndBack() throws Exception {
		ExerciseFragment fragment = openFirstChapter();
		String lessonPage = "file://" + Preferences.getInstance(activity).getDataDirectory() + "html/";
		String lessonUrl = null;
		for (String url : RecordingWebView.loaded) {
			lessonUrl = url.startsWith(lessonPage) ? url : lessonUrl;
		}
		assertNotNull(lessonUrl);
		assertTrue(new File(lessonUrl.substring("file://".length())).exists());

		// The menu's lesson item opens the lesson drawer, whose zoom button enlarges the page's text.
		activity.findViewById(R.id.lesson).performClick();
		idle(0);
		assertTrue(activity.getLeftMenu().isMenuVisible());
		RecordingWebView.loaded.clear();
		View zoomIn = activity.findViewById(R.id.zoomInButton);
		zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		int size = Preferences.getInstance(activity).getInt("TEcmIgjJWE$l7CqL", 0);
		assertEquals("javascript:function vv() { v(" + (size / 10.0f) + ") } vv()", lastCall("function vv"));
		activity.getLeftMenu().closeMenu();
		idle(0);

		// Four right answers in a row offer the test once; the same streak later does not offer it again.
		boolean[] answers = { true, true, true, true, false, true, true };
		for (int i = 0; i < answers.length; i++) {
			send(fragment, "itooch://loadExercice/finished", 0);
			send(fragment, "itooch://question/answer/" + answers[i], 0);
			Intent started = nextStarted();
			assertEquals(i == 3, started != null && started.getComponent().getClassName().equals(ReadyPopupActivity.class.getName()));
			fragment.getView().findViewById(R.id.imageButtonNext).performClick();
			idle(0);
		}

		// With the banner shown, a question of several steps offers asking friends.
		View askFriends = activity.findViewById(R.id.ask_friends);
		assertEquals(View.VISIBLE, askFriends.getVisibility());
		askFriends.performClick();
		idle(0);
		assertEquals(AskFriendsActivity.class.getName(), nextStarted().getComponent().getClassName());

		fragment.getView().findViewById(R.id.imageButtonBack).performClick();
		AppStartTest.runUntil(() -> activity.getCurrentFragment() instanceof ChapterListFragment, 5000);
		assertTrue(activity.getCurrentFragment() instanceof ChapterListFragment);
		assertFalse(rows().isEmpty());
	}
}
