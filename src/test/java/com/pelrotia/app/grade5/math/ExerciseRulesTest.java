/*
 * Checks the rules that exercises depend on. Items are compared by value when they use a numeric
 * keyboard, with the decimal separator set by the locale, and as trimmed text that ignores case
 * otherwise. The speech synthesizer splits text at a dash into separate utterances.
 * ProductSelector opens chapters up to a free rank, and one more once the current pack's uid is
 * stored under the racoled key. Only the RunningServers rule is shared; item builds a bare Item
 * that holds just a keyboard type and an answer.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.database.ProductSelector;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SpeechSynthesizer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The rules practice rests on: answer checking, speech, and which chapters are open. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRulesTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * Sets only the two fields that isAnswerCorrect is tested on here.
	 */
	private static Item item(Item.KeyboardType keyboard, String answer) {
		Item item = new Item();
		item.setKeyboard(keyboard);
		item.setAnswer(answer);
		return item;
	}

	@Test
	public void numericAnswersCompareByValueWithTheDotAsDecimalSeparator() {
		Item item = item(Item.KeyboardType.NUMERICKEYBOARD, "4.5");
		// 4.50 and 4.5 are the same value, and the spaces around the answer are ignored.
		assertTrue(item.isAnswerCorrect("4.50"));
		assertTrue(item.isAnswerCorrect(" 4.5 "));
		// In English the comma groups thousands, as the decimal keyboard shows them.
		assertFalse(item.isAnswerCorrect("4,5"));
		// The comma is read as a thousands group, so 1,234.5 equals 1234.5.
		assertTrue(item(Item.KeyboardType.NUMERICKEYBOARD, "1234.5").isAnswerCorrect("1,234.5"));
		assertFalse(item.isAnswerCorrect("4.6"));
		assertFalse(item.isAnswerCorrect("no digits"));
		// The sign counts.
		assertFalse(item(Item.KeyboardType.NUMERICKEYBOARD, "-3").isAnswerCorrect("3"));
	}

	@Test
	@Config(qualifiers = "+fr")
	public void numericAnswersInFrenchUseTheComma() {
		// With the French qualifier the comma is the decimal separator, so 4,50 equals 4,5.
		Item item = item(Item.KeyboardType.NUMERICKEYBOARD, "4,5");
		assertTrue(item.isAnswerCorrect("4,50"));
		assertFalse(item.isAnswerCorrect("4,6"));
	}

	@Test
	@Config(qualifiers = "+fr")
	public void speechSaysTheTextWithAPauseForEachDash() {
		Context context = RuntimeEnvironment.getApplication();
		// The speech engine the synthesizer asks for is installed and speaks the content's language.
		ResolveInfo engine = new ResolveInfo();
		engine.serviceInfo = new ServiceInfo();
		engine.serviceInfo.packageName = "com.google.android.tts";
		engine.serviceInfo.name = "com.google.android.tts.Service";
		// Registers a speech service for the TTS intent so that the synthesizer finds an engine.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
		ShadowTextToSpeech.addLanguageAvailability(new Locale(context.getString(R.string.speech_synthesis_language)));
		Preferences.getInstance(context).setSpeechSynthesisOn(true);

		SpeechSynthesizer speech = new SpeechSynthesizer(context);
		// Runs the main looper so the engine's start-up finishes before isEnabled is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(speech.isEnabled());
		speech.speak("7 - 3 = 4");
		// The dash splits "7 - 3 = 4" into three queued entries, with the two parts of the text on
		// either side of the middle one.
		assertEquals(Arrays.asList("7", "F7C6qrzji0Ry", "3 = 4"),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
	}

	@Test
	public void freeAnswersCompareTheWholeTextIgnoringCase() {
		// Trimmed and compared without case, so " acute " matches Acute.
		assertTrue(item(Item.KeyboardType.STANDARDKEYBOARD, "Acute").isAnswerCorrect(" acute "));
		// Text comparison: 3/4 and 6/8 are equal in value but do not match.
		assertFalse(item(Item.KeyboardType.STANDARDKEYBOARD, "3/4").isAnswerCorrect("6/8"));
		// Only a numeric keyboard compares by value.
		assertFalse(item(Item.KeyboardType.STANDARDKEYBOARD, "4.5").isAnswerCorrect("4.50"));
	}

	@Test
	public void chaptersOpenUpToTheFreeRankAndOneMoreForTheRacoledPack() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		ContentItem pack = new PackDao(activity).findCurrent();
		List<Lesson> themes = new ContentDao(activity).listForGroup(pack);
		Lesson theme = themes.get(0);
		List<Category> chapters = ContentAccess.getChaptersForContent(activity, theme.getSubtitle());
		// The pack's free chapters (3) are shared among its themes (3): the first of each is open.
		ProductSelector selector = ProductSelector.create(activity);
		assertTrue(selector.isAvailable(chapters.get(0)));
		assertFalse(selector.isAvailable(chapters.get(1)));
		// findNext returns the chapter that follows, even when that chapter is locked.
		assertEquals(chapters.get(1).getCategory(), selector.findNext(chapters.get(0)).getCategory());
		// After the last chapter there is no next one.
		assertNull(selector.findNext(chapters.get(chapters.size() - 1)));

		Preferences.getInstance(activity).putString(Preferences.ContentKey.CONTENT_RACOLED, pack.getUid());
		// A new selector is created after the key is stored, and it opens the second chapter.
		assertTrue(ProductSelector.create(activity).isAvailable(chapters.get(1)));
	}
}
