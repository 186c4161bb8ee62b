/*
 * Shows the results screen after a chapter quiz: it scores the run, saves the best attempt and the
 * player's progress, then reveals the outcome in timed stages. newInstance sets the chapter and
 * quiz numbers on the fields. onCreate loads progress only when a chapter is set, and
 * onViewCreated runs bindResults and then animateResults. The Next button moves a step counter
 * from the score page to the level-up page and on to the end message or next-chapter page. All
 * reveals are Runnables posted on one Handler, which onNextPressed and releaseViews clear before
 * moving on.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.RatingActivity;
import com.pelrotia.app.grade5.math.ScorePopupActivity;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.database.ProductSelector;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.BeltResources;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.powerups.DailyPowerUps;
import com.pelrotia.app.grade5.math.util.quiz.Grades;
import com.pelrotia.app.grade5.math.util.social.FacebookSharer;
import com.pelrotia.app.grade5.math.util.social.PlusSharer;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.ui.BitmapUtils;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.AutoResizeTextView;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade5.math.widget.ImageViewColorFilter;
import com.pelrotia.app.grade5.math.widget.ItoochImageView;

import java.io.File;
import java.io.InputStream;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = ResultFragment.class.getName();

	// Player info
	private long playerId;

	/**
	 * Read from Preferences in onCreate and passed with playerId to getOrCreateProgress.
	 */
	String playerKey = null;

	/**
	 * Loaded or created in onCreate; bindResults writes the new level and score into it and saves
	 * it through UserContentDao.
	 */
	Progress progress;

	/**
	 * Score before this quiz, copied from progress in onCreate. animateResults then increments it
	 * once per earned point, so after the count-up it holds the old score plus totalPoints.
	 */
	int points = 0;

	/**
	 * Level before this quiz; a level-up sets level to beltLevel + 1.
	 */
	int beltLevel = 0;

	/**
	 * Null when the fragment was not built by newInstance, for example when the system recreates
	 * it with the no-argument constructor. In that case onCreate and onViewCreated skip all setup.
	 */
	Category chapter = null;

	/**
	 * The view fields are looked up in bindResults or onViewCreated, and most are nulled again by
	 * releaseViews.
	 */
	AutoResizeTextView pointsText;
	TextView beltUnlockedText;
	TextView percentUnlockedText;
	ImageView beltImage;
	TextView titleText;
	TextView levelText;
	TextView goodAnswerText;
	TextView goodAnswerPointsText;
	TextView timeBonusText;
	TextView timeBonusPointsText;
	TextView strikeBonusText;
	TextView strikeBonusPointText;
	TextView totalText;
	TextView totalPointText;
	TextView nextChapterText;
	TextView nextChapterHeaderText;
	TextView levelUpHeaderText;
	ImageViewColorFilter nextButton;
	ButtonColorFilter startChapterButton;
	ButtonColorFilter unlockAllButton;
	ButtonColorFilter restartTestButton;
	ButtonColorFilter restartChapterButton;
	ImageView separatorView;
	ItoochImageView beltBottomView;
	ButtonColorFilter backToHomeButton;
	/**
	 * Created in onCreate only when a chapter is set, so every lifecycle method null-checks it
	 * before forwarding. onResume also uses it as the sign that the views were bound.
	 */
	FacebookSharer resultHelper;
	/**
	 * Connected in onResume and disconnected in onStop, but only when resultHelper exists.
	 */
	PlusSharer lifecycleTracker;
	/**
	 * File written by setupShare for the share image and deleted in releaseViews; stays null if
	 * saving failed or sharing is off.
	 */
	String shareImagePath;

	/**
	 * Divisor of the time bonus in bindResults.
	 */
	long timeLimit = 0;

	long timeLeft = 0;

	/**
	 * Correct answers in the quiz; 6 earns the strike bonus, and fewer than 4 switches
	 * animateResults to the restart layout.
	 */
	int goodAnswers = 0;

	/**
	 * Either 0 or 100; also decides whether the strike rows are revealed.
	 */
	int strikeBonus = 0;

	/**
	 * Sum of this quiz's bonuses; also the number of count-up ticks on phones.
	 */
	int totalPoints = 0;

	int timeBonus;

	/** The level. */
	int level;

	/** The next_chapter. */
	Category nextChapter = null;

	int mode = 1;

	/**
	 * Chapter completion from ContentAccess; 100 sets completed and ends the flow with the
	 * theme-completed message.
	 */
	int percentUnlocked;

	/**
	 * Handler() binds to the Looper of the thread that builds the fragment, so the posted reveals
	 * run on that thread.
	 */
	private final transient Handler handler = new Handler();

	/**
	 * 0 while the score page is shown, 1 once the level-up page is reached; onNextPressed
	 * navigates away for any other value.
	 */
	int step = 0;

	/**
	 * Chooses the home screen over the chapter's lesson when navigateNext leaves.
	 */
	private boolean completed = false;

	/**
	 * Registered for STORE_CLOSED in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver storeReceiver = new ResultRefreshReceiver(this);

	/**
	 * Values go straight into fields, not into an arguments Bundle, so they are lost if the system
	 * recreates the fragment; chapter is then null and setup is skipped.
	 */
	public static BaseFragment newInstance(final Category chapter,
			final int goodAnswers, final long timeLeft, final long timeAllowed) {
		final ResultFragment frag = new ResultFragment();
		frag.chapter = chapter;
		frag.goodAnswers = goodAnswers;
		frag.timeLeft = timeLeft;
		frag.timeLimit = timeAllowed;
		return frag;
	}

	/**
	 * Replaces the score pages with a final message. With theme true it shows the theme-end text
	 * plus the title of the lesson found by the chapter's icon URL, and marks the belt view as
	 * theme completed. Otherwise it shows the chapter-end text. The back-to-home button appears in
	 * both cases.
	 */
	private void showEndMessage(final Boolean theme) {
		hideResults();

		beltBottomView.hideBelt();
		if (beltUnlockedText != null) {
			beltUnlockedText.setVisibility(View.INVISIBLE);
		}

		final TextView themeTitleTextView = (TextView) getView().findViewById(
				R.id.tvThemeTitle);
		themeTitleTextView.setTypeface(FontUtil.getTypeface());
		String message;
		if (theme) {
			Logger.logVerbose(TAG, "Theme is completed");
			final ContentDao lessonDAO = new ContentDao(
					getActivity());
			final Lesson lesson = lessonDAO.findByUniqueId(chapter
					.getIconUrl());
			message = getResources().getString(R.string.end_theme)
					+ System.getProperty("line.separator") + lesson.getTitle();
			beltBottomView.showThemeCompleted();
		} else {
			message = getResources().getString(R.string.end_chapter);
		}
		themeTitleTextView.setText(message);

		backToHomeButton.setVisibility(View.VISIBLE);
		themeTitleTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Finds the category by name under the current chapter's icon URL and opens an
	 * ExerciseFragment with the test flag. This serves both the next chapter and restarting the
	 * current one.
	 */
	private void openChapterFragment(final String chapterName, final boolean test) {
		final LessonDao lessonDAO = new LessonDao(getActivity());
		final Category lesson = lessonDAO.findByIds(chapterName,
				chapter.getIconUrl());
		BaseFragment fragment = ExerciseFragment
				.newInstance(lesson, test);
		getNavigation().showFragment(fragment);
	}

	/**
	 * Must run after onCreate has loaded progress and after the view exists, since it reads
	 * getView throughout. It computes the points, stores the best attempt and the new score, fills
	 * every text, and leaves the score rows invisible so animateResults can reveal them.
	 */
	private void bindResults() {
		// The threshold index sets the time bonus and is what gets stored as the attempt's count.
		final int passThresholdIndex = Grades.thresholdAt(goodAnswers);
		// The bonus grows with the share of the allowed time that was left, and the int cast
		// truncates it. Threshold index 5 with 30 left of 60 allowed gives 5 * 2 * 0.5 = 5.
		// Because the division is in float, a timeLimit of 0 gives Infinity or NaN, which the cast
		// turns into Integer.MAX_VALUE or 0.
		timeBonus = (int) (passThresholdIndex * 2 * ((float) timeLeft / timeLimit));
		// Ten points per correct answer, for example 6 correct gives 60.
		final int goodAnswerPoints = goodAnswers * 10;

		// record highest score
		final NoteDao dao = new NoteDao(
				getActivity());
		// An example record with title and time set looks up this player's stored attempt for the
		// chapter.
		final Attempt exampleRecord = new Attempt();
		exampleRecord.setTitle(chapter.getCategory());
		exampleRecord.setTime(playerId);
		Attempt attemptRecord = dao.getByExample(exampleRecord);

		boolean create = false;
		// With no stored attempt, a new one starts at count 0 and is inserted below by the count
		// check instead of being updated.
		if (attemptRecord == null) {
			attemptRecord = new Attempt();
			attemptRecord.setSubtitle(chapter.getIconUrl());
			attemptRecord.setTitle(chapter.getCategory());
			attemptRecord.setCount(0);
			attemptRecord.setTime(playerId);
			create = true;
		}

		// The strike needs all 6 correct and a stored count other than 20. With 6 correct, index 5
		// and half the time left, the total is 60 + 5 + 100 = 165.
		if (goodAnswers == 6 && attemptRecord.getCount() != 20) {
			strikeBonus = 100;
		}
		totalPoints = timeBonus + goodAnswerPoints + strikeBonus;

		// level up
		if (Grades.isPassingGrade(goodAnswers) && attemptRecord.getCount() < 13) {
			// A level-up also awards a daily coin. The level is saved into progress here and
			// written out further down.
			level = beltLevel + 1;
			progress.setLevel(level);
			DailyPowerUps
					.awardCoin(getActivity());
		} else {
			// -1 tells onNextPressed to skip the level-up page.
			level = -1; // no level up
		}

		// The stored count only rises: it is rewritten when the new index is equal or higher, so a
		// weaker run keeps the earlier best.
		if (attemptRecord.getCount() <= passThresholdIndex) {
			attemptRecord.setCount(passThresholdIndex);
			if (create) {
				dao.insert(attemptRecord);
			} else {
				attemptRecord.setSubtitle(chapter.getIconUrl());
				attemptRecord.setTitle(chapter.getCategory());
				dao.update(attemptRecord);
			}
		}

		// next chapter recommended
		if (Grades.isDistinction(attemptRecord.getCount())
				|| Grades.isPassingGrade(goodAnswers)) {
			// nextChapter stays null unless the stored count is a distinction or this run passed.
			// A null next chapter blanks the header and leads onNextPressed to the end message.
			nextChapter = ProductSelector.create(
					getActivity()).findNext(chapter);
			if (nextChapter != null) {
				final String nextChapterName = nextChapter.getName();
				// Looked up only when a next chapter exists, so nextChapterText can stay null;
				// later code checks it.
				nextChapterText = (TextView) getView().findViewById(
						R.id.textViewNextChapter);
				nextChapterText
						.setText(nextChapterName);
			}
		}

		final UserContentDao userContentDao = new UserContentDao(
				getActivity());
		progress.setElapsed(playerId);
		// The saved score already includes this quiz, because it is taken before animateResults
		// starts raising points.
		progress.setScore(points + totalPoints);
		userContentDao.update(progress);

		pointsText = (AutoResizeTextView) getView().findViewById(
				R.id.textViewNbPoints);
		// Phones show the running total, the level and the belt image. On tablets levelText and
		// beltImage stay null, which is why onResume checks levelText.
		if (!DisplayUtils.isTablet()) {
			final String formattedPoints = NetworkUtils.formatNumber(points)
					+ System.getProperty("line.separator")
					+ getResources().getString(R.string.points_caps);
			pointsText = (AutoResizeTextView) getView().findViewById(
					R.id.textViewNbPoints);
			pointsText.setText(formattedPoints);

			levelText = (TextView) getView().findViewById(R.id.textViewLevel);
			final String levelText2 = getResources().getString(R.string.level)
					.toUpperCase(LocaleUtil.getLocale())
					+ System.getProperty("line.separator") + beltLevel;
			levelText.setText(levelText2);

			beltImage = (ImageView) getView().findViewById(R.id.imageViewbelt);

			// Level 1 keeps the image set in the layout; other levels load the image from
			// BeltResources.
			if (beltLevel != 1) {
				final int resId = BeltResources.getBeltImageId(beltLevel);
				beltImage.setImageResource(resId);
			}
		}

		goodAnswerText = (TextView) getView().findViewById(
				R.id.textViewGoodAnswser);
		final String goodChoiceText = getResources().getQuantityString(
				R.plurals.good_answer, goodAnswers, goodAnswers);
		goodAnswerText.setText(goodChoiceText);
		goodAnswerPointsText = (TextView) getView().findViewById(
				R.id.textViewGoodAnswerPoints);
		goodAnswerPointsText.setText(Integer.toString(goodAnswerPoints));

		timeBonusText = (TextView) getView().findViewById(
				R.id.textViewTimeBonus);
		timeBonusPointsText = (TextView) getView().findViewById(
				R.id.textViewTimeBonusPoints);
		timeBonusPointsText.setText(Integer.toString(timeBonus));

		strikeBonusText = (TextView) getView().findViewById(
				R.id.textViewStrikeBonus);
		strikeBonusPointText = (TextView) getView().findViewById(
				R.id.textViewStrikeBonusPoint);
		// Without a strike the points text keeps its layout value; the row is only revealed when
		// the bonus is non-zero.
		if (strikeBonus != 0) {
			strikeBonusPointText.setText(Integer.toString(strikeBonus));
		}

		totalText = (TextView) getView().findViewById(R.id.textViewTotal);
		totalPointText = (TextView) getView().findViewById(
				R.id.textViewTotalPoint);
		totalPointText.setText(Integer.toString(totalPoints));

		levelUpHeaderText = (TextView) getView().findViewById(
				R.id.textViewLevelUpHeader);
		// Built now, shown later by animateLevelUp.
		final String levelUpText = getResources().getString(R.string.level)
				.toUpperCase(LocaleUtil.getLocale())
				+ " "
				+ level
				+ " "
				+ getResources().getString(R.string.unlocked).toUpperCase(
						LocaleUtil.getLocale());
		levelUpHeaderText.setText(levelUpText);

		// beltUnlockedText is only looked up for belt threshold levels; otherwise it stays null
		// and hideResults, onResume and the size code check it.
		if (BeltResources.isBeltThreshold(level)) {
			final String beltUnlockedString = BeltResources
					.getUnlockedBeltTextUpper(level, getActivity());
			beltUnlockedText = (TextView) getView().findViewById(
					R.id.textBeltUnlocked);
			beltUnlockedText.setText(beltUnlockedString);
		}

		// update chapter completion percentage
		percentUnlocked = ContentAccess.getCompletionPercent(getActivity(),
				chapter.getIconUrl());
		percentUnlockedText = (TextView) getView().findViewById(
				R.id.textPercentUnlocked);
		final String percent = percentUnlocked + "% "
				+ getResources().getString(R.string.percentUnlocked);
		percentUnlockedText.setText(percent);

		// theme complete!?
		if (percentUnlocked == 100) {
			completed = true;
		}

		nextChapterHeaderText = (TextView) getView().findViewById(
				R.id.textViewNextChapterHeader);
		if (nextChapter != null) {
			final String nextChapterHeaderString = getResources().getString(
					R.string.next_chapter);
			nextChapterHeaderText.setText(nextChapterHeaderString);
		} else {
			// An empty header keeps the unlock page free of a next-chapter title when there is
			// none.
			final String emptyString = "";
			nextChapterHeaderText.setText(emptyString);
		}

		// All score rows start hidden so the timed RevealRunnables can show them one by one.
		goodAnswerText.setVisibility(View.INVISIBLE);
		goodAnswerPointsText.setVisibility(View.INVISIBLE);
		timeBonusText.setVisibility(View.INVISIBLE);
		timeBonusPointsText.setVisibility(View.INVISIBLE);
		strikeBonusText.setVisibility(View.INVISIBLE);
		strikeBonusPointText.setVisibility(View.INVISIBLE);
		totalText.setVisibility(View.INVISIBLE);
		totalPointText.setVisibility(View.INVISIBLE);

		// On displays 480 pixels wide or less, the result texts are forced to size 30 so they fit.
		if (DisplayUtils.getDisplaySize(getActivity()).x <= 480) {
			goodAnswerText.setTextSize(30);
			goodAnswerPointsText.setTextSize(30);
			timeBonusText.setTextSize(30);
			timeBonusPointsText.setTextSize(30);
			strikeBonusText.setTextSize(30);
			strikeBonusPointText.setTextSize(30);
			totalText.setTextSize(30);
			totalPointText.setTextSize(30);
			if (nextChapterText != null) {
				nextChapterText.setTextSize(30);
			}
			if (levelUpHeaderText != null) {
				levelUpHeaderText.setTextSize(30);
			}
			if (beltUnlockedText != null) {
				beltUnlockedText.setTextSize(30);
			}
			if (percentUnlockedText != null) {
				percentUnlockedText.setTextSize(30);
			}
		}
	}

	/**
	 * Each press clears pending reveals so an earlier page cannot pop up over the next one.
	 */
	final void onNextPressed() {
		// before advancing, clear all posted animation
		handler.removeCallbacksAndMessages(null);
		switch (step) {
		case 0:
			// pressed when results were shown
			if (goodAnswers > 3 && level != -1) {
				// after test results
				++step;
				animateLevelUp();
			} else if (level == -1) {
				// failed, so skip level up, go to unlock all
				++step;
				onNextPressed();
			}
			
		    RatingActivity.show(getActivity());
			
			break;
		case 1:
			// pressed when level up was shown
			if (percentUnlocked == 100 || nextChapter == null) {
				showEndMessage(percentUnlocked == 100);
			} else {
				animateUnlockAll();
			}
			break;
		default:
			navigateNext();
			break;
		}
	}

	/**
	 * Builds one timeline of delays. Each label/points pair is 50 ms apart, and each new pair
	 * comes 1200 ms after the last. With a strike the reveals fall at 1200, 1250, 2450, 2500,
	 * 3700, 3750, 4950 and 5000 ms, and the count-up starts at 6200.
	 */
	private void animateResults() {
		beltBottomView.showBelt(beltLevel, false);
		long time = 1200;
		handler.postDelayed(new RevealRunnable(goodAnswerText), time);
		handler.postDelayed(new RevealRunnable(goodAnswerPointsText),
				time += 50);
		handler.postDelayed(new RevealRunnable(timeBonusText), time += 1200);
		handler.postDelayed(new RevealRunnable(timeBonusPointsText),
				time += 50);
		if (goodAnswers == 6 && strikeBonus != 0) {
			handler.postDelayed(new RevealRunnable(strikeBonusText),
					time += 1200);
			handler.postDelayed(new RevealRunnable(strikeBonusPointText),
					time += 50);
		}
		handler.postDelayed(new RevealRunnable(totalText), time += 1200);
		handler.postDelayed(new RevealRunnable(totalPointText), time += 50);

		time += 1200;

		boolean playSound = true;
		if (!DisplayUtils.isTablet()) {
			// Each tick adds one to points and posts a snapshot of the text 10 ms after the
			// previous tick; only the first tick plays a sound. For 165 points the ticks run from
			// 6200 to 7840 ms, and the reload is posted at 8350.
			for (int i = 0; i < totalPoints; ++i) {
				++points;
				final String formattedPoints = NetworkUtils.formatNumber(points)
						+ System.getProperty("line.separator")
						+ getResources().getString(R.string.points_caps);
				handler.postDelayed(new RevealRunnable(formattedPoints,
						pointsText, playSound), time);
				time += 10;
				playSound = false;
			}
		}
		handler.postDelayed(new ReloadRunnable(this), time += 500);

		// With fewer than 4 correct, the total row moves under the time bonus and the restart
		// buttons appear 700 ms later. Next is hidden, so the player must choose a restart or go
		// back. Otherwise a refresh is posted 2000 ms after the reload.
		if (goodAnswers < 4) {
			time += 700;
			// move 'TOTAL' to be under 'BONUS SCORE' points
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) totalText
					.getLayoutParams();
			lParams.addRule(RelativeLayout.ALIGN_LEFT,
					R.id.textViewTimeBonus);
			lParams.addRule(RelativeLayout.BELOW, R.id.textViewTimeBonus);
			lParams = (RelativeLayout.LayoutParams) totalPointText
					.getLayoutParams();
			lParams.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.textViewTimeBonusPoints);

			// restart chapter/test buttons
			handler.postDelayed(new RevealRunnable(restartTestButton), time);
			handler.postDelayed(new RevealRunnable(restartChapterButton), time);

			// hide 'Next' button (instead manual navigation)
			nextButton.setVisibility(View.INVISIBLE);
			separatorView
					.setImageResource(R.drawable.results_vertical_separator_small);
			separatorView.setVisibility(View.VISIBLE);
		} else {
			handler.postDelayed(new RefreshRunnable(this),
					time += 2000);
		}
	}

	/**
	 * Clears the score page and redraws the belt with the level-up flag. The header and level text
	 * appear at 1200 ms. A belt threshold adds the belt text at 2400 and the phone icon update at
	 * 2600, and the percent then appears at 3800. Without a threshold the percent moves under the
	 * header and appears at 2400. The delayed refresh follows 3000 ms after the percent.
	 */
	private void animateLevelUp() {
		hideResults();
		beltBottomView.hideBelt();
		beltBottomView.showBelt(beltLevel, true);
		long time = 1200;
		handler.postDelayed(new RevealRunnable(levelUpHeaderText), time);
		handler.postDelayed(new LevelTextRunnable(this), time);
		if (BeltResources.isBeltThreshold(level)) {
			final boolean tablet = DisplayUtils.isTablet();
			handler.postDelayed(new RevealRunnable(beltUnlockedText),
					time += 1200);
			time += 200;
			if (!tablet) {
				handler.postDelayed(new IconUpdateRunnable(this),
						time);
			}

			// The score popup is shown only when the rating prompt cannot be, so only one of them
			// appears.
			if (!RatingActivity.canShow(getActivity())) {
				ScorePopupActivity.show(getActivity());
			}

			setupShare();
		} else {
			// move 'PERCENT UNLOCKED' to be under 'LEVEL 1" UNLOCKED'
			final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) percentUnlockedText
					.getLayoutParams();
			lParams.addRule(RelativeLayout.BELOW,
					R.id.textViewLevelUpHeader);
		}
		handler.postDelayed(new RevealRunnable(percentUnlockedText),
				time += 1200);
		handler.postDelayed(new DelayedRefreshRunnable(this),
				time += 3000);
	}

	/**
	 * Shows nothing when there is no next chapter. The header appears at 1200 ms and the chapter
	 * name at 2400. The start button appears at 3600 when the chapter is available. The unlock
	 * button appears 1200 ms after the last reveal, at 3600 or 4800, when the store is enabled and
	 * the chapter is locked.
	 */
	private void animateUnlockAll() {
		hideResults();

		if (nextChapter != null) {
			handler.postDelayed(new RevealRunnable(nextChapterHeaderText),
					1200);
			handler.postDelayed(new RevealRunnable(nextChapterText), 1200 + 1200);
			long time = 2400;
			if (ProductSelector.create(getActivity())
					.isAvailable(nextChapter)) {
				handler.postDelayed(new RevealRunnable(startChapterButton),
						time += 1200);
			}
			if (AppStartup.isStoreEnabled(getActivity())
					&& !ContentAccess.isUnlocked(getActivity(), chapter.getIconUrl())) {
				final int unlockButtonText = LocaleUtil.useFullVersionLabel() ? R.string.full_version
						: R.string.unlock_all_chapters;
				unlockAllButton.setText(unlockButtonText);
				if (!LocaleUtil.useFullVersionLabel()) {
					// Unit 0 is pixels, so this sets the label to 80% of its current pixel size to
					// fit the longer unlock-all text.
					unlockAllButton.setTextSize(0,
							(float) (unlockAllButton.getTextSize() * 0.8));
				}
				handler.postDelayed(new RevealRunnable(unlockAllButton),
						time += 1200);
			}
		}
	}

	/**
	 * Used before each new page. Next becomes GONE rather than INVISIBLE, and beltUnlockedText is
	 * checked because it only exists for belt levels.
	 */
	private void hideResults() {
		separatorView.setVisibility(View.INVISIBLE);

		goodAnswerText.setVisibility(View.INVISIBLE);
		goodAnswerPointsText.setVisibility(View.INVISIBLE);
		timeBonusText.setVisibility(View.INVISIBLE);
		timeBonusPointsText.setVisibility(View.INVISIBLE);
		strikeBonusText.setVisibility(View.INVISIBLE);
		strikeBonusPointText.setVisibility(View.INVISIBLE);
		totalText.setVisibility(View.INVISIBLE);
		totalPointText.setVisibility(View.INVISIBLE);
		restartTestButton.setVisibility(View.INVISIBLE);
		restartChapterButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.GONE);

		levelUpHeaderText.setVisibility(View.INVISIBLE);
		if (beltUnlockedText != null) {
			beltUnlockedText.setVisibility(View.INVISIBLE);
		}
		percentUnlockedText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs only when the share feature flag is on and the preferences allow sharing. The share
	 * text uses the displayed total, the chapter name and the belt name in lower case. The belt
	 * image is saved to a file; a failure is only logged and leaves shareImagePath null. The three
	 * share buttons start unclickable until toggleShareButtons reveals them.
	 */
	private void setupShare() {
		if (LocaleUtil.isFeatureEnabled(getActivity(),
				LocaleUtil.FeatureFlag.SHARE_ENABLED)
				&& Preferences.getInstance(getActivity()).isShareAllowed()) {
			getView().findViewById(R.id.share).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.share).setOnClickListener(
					new MenuClickListener(this));

			final View facebookShareView = getView().findViewById(
					R.id.shareFacebook);
			final View twitterShareView = getView().findViewById(
					R.id.shareTwitter);
			final View googleShareView = getView().findViewById(
					R.id.shareGoogle);

			final String levelName = getString(
					BeltResources.getBeltStringId(level)).toLowerCase(
					LocaleUtil.getLocale());
			final String shareText = getString(R.string.share_score_end_test,
					totalPointText.getText(), chapter.getName(), levelName);
			try {
				final InputStream stream = BeltResources.openBeltImageStream(
						getActivity(), level);
				final Drawable beltImg = Drawable.createFromStream(stream,
						null);
				shareImagePath = BitmapUtils.saveDrawable(getActivity()
						.getBaseContext(), beltImg, levelName);
				stream.close();
			} catch (final Exception e) {
				Logger.logException(TAG, "Error while getting belt image", e);
			}

			facebookShareView.setOnClickListener(new FacebookShareListener(this, shareText));
			twitterShareView.setOnClickListener(new TwitterShareListener(this, levelName));
			googleShareView.setOnClickListener(new ShareClickListener(this, shareText));

			facebookShareView.setClickable(false);
			twitterShareView.setClickable(false);
			googleShareView.setClickable(false);
		}
	}

	/**
	 * The Facebook button's alpha is the open/closed state: 0 means hidden, so the call opens the
	 * buttons, and any other value closes them. Tablets fan the buttons out around the share
	 * button. Phones hide the belt and slide them left in a row by 4.75, 3 and 1.25 button widths.
	 * Clickability follows the new state.
	 */
	final void toggleShareButtons() {
		final View facebookShareView = getView().findViewById(
				R.id.shareFacebook);
		final View twitterShareView = getView().findViewById(R.id.shareTwitter);
		final View googleShareView = getView().findViewById(R.id.shareGoogle);

		final boolean show = facebookShareView.getAlpha() == 0;

		final int alpha = show ? 1 : 0;

		if (DisplayUtils.isTablet()) {
			facebookShareView
					.animate()
					.setDuration(150)
					.setStartDelay(show ? 0 : 100)
					.translationX(show ? -facebookShareView.getMeasuredWidth()
							: 0).alpha(alpha);

			twitterShareView
					.animate()
					.setDuration(150)
					.setStartDelay(50)
					.translationY(
							show ? -twitterShareView.getMeasuredHeight() : 0)
					.translationX(
							show ? 0.5f * twitterShareView.getMeasuredHeight()
									: 0).alpha(alpha);

			googleShareView
					.animate()
					.setDuration(150)
					.setStartDelay(show ? 100 : 0)
					.translationX(
							show ? googleShareView.getMeasuredWidth() : 0)
					.translationY(
							show ? -googleShareView.getMeasuredWidth() : 0)
					.alpha(alpha);
		} else {
			beltBottomView.hideBelt();
			facebookShareView.animate().setDuration(150)
					.setStartDelay(show ? 0 : 100)
					.translationX(show ? -4.75f * facebookShareView.getMeasuredWidth() : 0)
					.alpha(alpha);
			twitterShareView.animate().setDuration(150)
					.setStartDelay(show ? 0 : 100)
					.translationX(show ? -3.0f * twitterShareView.getMeasuredWidth() : 0).alpha(alpha);
			googleShareView.animate().setDuration(150)
					.setStartDelay(show ? 0 : 100)
					.translationX(show ? -1.25f * googleShareView.getMeasuredWidth() : 0).alpha(alpha);
		}

		facebookShareView.setClickable(show);
		twitterShareView.setClickable(show);
		googleShareView.setClickable(show);
	}

	@Override
	public void onValidClick(final View v) {
		super.onValidClick(v);
		if (v.getId() == R.id.imageButtonBack) {
			onRefresh();
		} else if (v.getId() == R.id.imageButtonNext) {
			onNextPressed();
		} else if (v.getId() == R.id.imageViewUnlockAllChapter) {
			openStore();
		} else if (v.getId() == R.id.imageViewStartChapter) {
			openChapterFragment(nextChapter.getCategory(), false);
		} else if (v.getId() == R.id.imageViewRestartTest) {
			openChapterFragment(chapter.getCategory(), true);
		} else if (v.getId() == R.id.imageViewRestartChapter) {
			openChapterFragment(chapter.getCategory(), false);
		}
	}

	/**
	 * Views are released first so no pending reveal runs against the screen being left.
	 */
	public void navigateNext() {
		releaseViews();
		if (completed) {
			getNavigation().showHomeFragment();
		} else {
			getNavigation().showLessonById(chapter.getIconUrl());
		}
	}

	/**
	 * Also called from onDestroyView. Removing the posted runnables first keeps them from touching
	 * views that are nulled below. Deleting the saved belt image removes the share file once the
	 * screen is left.
	 */
	public void releaseViews() {
		handler.removeCallbacksAndMessages(null);

		if (shareImagePath != null) {
			final File toDelete = new File(shareImagePath);
			toDelete.delete();
		}

		// be kind to others
		titleText = null;
		pointsText = null;
		levelText = null;
		goodAnswerText = null;
		goodAnswerPointsText = null;
		timeBonusText = null;
		timeBonusPointsText = null;
		strikeBonusText = null;
		strikeBonusPointText = null;
		totalText = null;
		totalPointText = null;
		nextChapterText = null;
		levelUpHeaderText = null;
		beltUnlockedText = null;
		percentUnlockedText = null;
		startChapterButton = null;
		unlockAllButton = null;
		nextButton = null;
		beltImage = null;
		restartTestButton = null;
		restartChapterButton = null;
		nextChapterHeaderText = null;
		separatorView = null;
	}

	/**
	 * Swaps the unlock button for the start-chapter button once the chapter is unlocked, but only
	 * if the unlock button is currently visible.
	 */
	public void updateUnlockAllButton() {
		if (unlockAllButton.getVisibility() == View.VISIBLE
				&& ContentAccess.isUnlocked(getActivity(), chapter.getIconUrl())) {
			unlockAllButton.setVisibility(View.GONE);
			startChapterButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes its view visible and plays a sound chosen by the view's id. Being an inner class, it
	 * reaches the fragment's activity for the sound.
	 */
	private class RevealRunnable implements Runnable {

		private final View view;

		/**
		 * Used only by the count-up, which sets the running total on the points text.
		 */
		private String text = null;

		/**
		 * True only for the first count-up tick, so the strike sound plays once per count.
		 */
		private boolean playStrikeSound = false;

		/**
		 * Instantiates a new reveal runnable.
		 *
		 * @param v
		 *            the view to display
		 */
		public RevealRunnable(final View v) {
			view = v;
		}

		/**
		 * Instantiates a new reveal point runnable.
		 *
		 * @param txt
		 *            the text to display
		 * @param v
		 *            the view to display
		 */
		public RevealRunnable(final String txt, final TextView v) {
			this(v);
			text = txt;
		}

		/**
		 * Instantiates a new reveal point runnable.
		 *
		 * @param txt
		 *            the text to display
		 * @param v
		 *            the view to display
		 * @param play
		 *            if the sound should be played
		 */
		public RevealRunnable(final String txt, final TextView v,
				final boolean play) {
			this(txt, v);
			playStrikeSound = play;
		}

		@Override
		public void run() {
			view.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.textViewGoodAnswser
					|| view.getId() == R.id.textViewTimeBonus
					|| view.getId() == R.id.textViewStrikeBonus) {
				SoundPlayer.playSound(getActivity(),
						com.pelrotia.app.grade5.math.R.raw.points);
			} else if (view.getId() == R.id.textViewNbPoints) {
				if (playStrikeSound) {
					SoundPlayer.playSound(getActivity(),
							com.pelrotia.app.grade5.math.R.raw.strike);
				}
				((TextView) view).setText(text);
			} else if (view.getId() == R.id.textViewLevelUpHeader) {
				SoundPlayer.playSound(getActivity(),
						com.pelrotia.app.grade5.math.R.raw.level_up);
			} else if (view.getId() == R.id.textBeltUnlocked) {
				SoundPlayer.playSound(getActivity(),
						com.pelrotia.app.grade5.math.R.raw.achievement);
			} else if (view.getId() == R.id.textViewTotalPoint) {
				// Tablets skip the count-up, so the strike sound plays when the total is revealed
				// instead.
				if (DisplayUtils.isTablet())
					SoundPlayer.playSound(getActivity(),
							com.pelrotia.app.grade5.math.R.raw.strike);
			}
		}
	}

	@Override
	public void onRefresh() {
		if (BannerAdController.shouldShowBanner(getActivity())) {
			BannerAdController.showInterstitial(getActivity());
		}
		navigateNext();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultHelper != null) {
			resultHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set pending message
		if (chapter != null) {
			setPendingMessage(getString(R.string.result_activity));

			// get player saved data
			playerId = Preferences.getInstance(getActivity()).getLong("player_id");
			playerKey = Preferences.getInstance(getActivity()).getPlayerKey();
			// can create the player to fetch attributes
			final UserContentDao userContentDao = new UserContentDao(
					getActivity());
			progress = userContentDao.getOrCreateProgress(playerId, playerKey);
			points = progress.getScore();
			beltLevel = progress.getLevel();

			resultHelper = new FacebookSharer(getActivity());
			resultHelper.onCreate(savedInstanceState);
			lifecycleTracker = new PlusSharer(getActivity());

			Broadcasts.registerReceiver(getActivity(),
					Broadcasts.EventBroadcast.STORE_CLOSED, storeReceiver);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_result, container, false);
	}

	@Override
	public void onDestroy() {
		if (resultHelper != null) {
			resultHelper.onDestroy();
		}
		Broadcasts.unregisterReceiver(getActivity(), storeReceiver);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		releaseViews();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (resultHelper != null) {
			resultHelper.onPause();
		}
	}

	/**
	 * A null resultHelper means onCreate skipped setup and the views were never bound, so only the
	 * superclass runs. Otherwise the app font is applied again, with null checks for views that
	 * may not exist on this device or result.
	 */
	@Override
	public void onResume() {
		if (resultHelper == null) {
			super.onResume();
			return;
		}
		resultHelper.resume();
		lifecycleTracker.connect();

		if (nextChapterText != null) {
			nextChapterText.setTypeface(FontUtil.getTypeface());
		}
		titleText.setTypeface(FontUtil.getTypeface());
		if (pointsText != null) {
			pointsText.setTypeface(FontUtil.getTypeface());
		}
		if (levelText != null) {
			levelText.setTypeface(FontUtil.getTypeface());
		}
		goodAnswerText.setTypeface(FontUtil.getTypeface());
		goodAnswerPointsText.setTypeface(FontUtil.getTypeface());
		timeBonusText.setTypeface(FontUtil.getTypeface());
		timeBonusPointsText.setTypeface(FontUtil.getTypeface());
		if (strikeBonusText != null) {
			strikeBonusText.setTypeface(FontUtil.getTypeface());
		}
		if (strikeBonusPointText != null) {
			strikeBonusPointText.setTypeface(FontUtil.getTypeface());
		}
		totalText.setTypeface(FontUtil.getTypeface());
		totalPointText.setTypeface(FontUtil.getTypeface());
		levelUpHeaderText.setTypeface(FontUtil.getTypeface());
		if (beltUnlockedText != null) {
			beltUnlockedText.setTypeface(FontUtil.getTypeface());
		}
		percentUnlockedText.setTypeface(FontUtil.getTypeface());
		nextChapterHeaderText.setTypeface(FontUtil.getTypeface());

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (resultHelper != null) {
			resultHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (resultHelper != null) {
			resultHelper.onStop();
			lifecycleTracker.disconnect();
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (chapter != null) {
			bindResults();

			titleText = (TextView) getView()
					.findViewById(R.id.textViewResultTitle);
			final ImageView backButton = (ImageView) getView().findViewById(
					R.id.imageButtonBack);
			backButton.setOnClickListener(this);
			nextButton = (ImageViewColorFilter) getView().findViewById(
					R.id.imageButtonNext);
			nextButton.setOnClickListener(this);
			startChapterButton = (ButtonColorFilter) getView().findViewById(
					R.id.imageViewStartChapter);
			startChapterButton.setOnClickListener(this);
			unlockAllButton = (ButtonColorFilter) getView().findViewById(
					R.id.imageViewUnlockAllChapter);
			unlockAllButton.setOnClickListener(this);
			restartTestButton = (ButtonColorFilter) getView().findViewById(
					R.id.imageViewRestartTest);
			restartTestButton.setOnClickListener(this);
			restartChapterButton = (ButtonColorFilter) getView().findViewById(
					R.id.imageViewRestartChapter);
			restartChapterButton.setOnClickListener(this);
			separatorView = (ImageView) getView().findViewById(
					R.id.imageViewHorizontalSep);
			beltBottomView = (ItoochImageView) getView().findViewById(R.id.imageViewBeltBottom);

			backToHomeButton = (ButtonColorFilter) getView().findViewById(
					R.id.imageViewBackToHome);
			backToHomeButton.setOnClickListener(new RetryClickListener(this));

			animateResults();
		}
	}

}
