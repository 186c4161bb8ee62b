/*
 * Runs one exercise screen for a lesson, in training or test mode, around a WebView whose
 * questions are driven by ExerciseWebViewClient, which calls back here when a question loads, an
 * answer is judged or the keyboard is wanted. A round begins in startRound. In test mode the
 * CountDownView runs first, and its reset callback clears the counters and loads the first
 * question. Each next press then advances up to six questions before ResultFragment gets the
 * correct count and times. In training mode, correct answers add points to the stored Progress
 * instead. The calculator, blackboard and tutorial overlays share the panelLocked flag, and a
 * small state machine fed by global layout passes tracks the soft keyboard.
 */
package com.pelrotia.app.grade5.math.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.AskFriendsActivity;
import com.pelrotia.app.grade5.math.FeedbackActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.ReadyPopupActivity;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.ItoochTracker;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.util.quiz.ExerciseCallback;
import com.pelrotia.app.grade5.math.util.quiz.ExerciseWebViewClient;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.BlackboardFragment;
import com.pelrotia.app.grade5.math.widget.CalculatorFragment;
import com.pelrotia.app.grade5.math.widget.CountDownView;
import com.pelrotia.app.grade5.math.widget.ExerciseInfoLayout;
import com.pelrotia.app.grade5.math.widget.ExpandableBannerLinearLayout;
import com.pelrotia.app.grade5.math.widget.ImageViewColorFilter;
import com.pelrotia.app.grade5.math.widget.ItoochImageView;
import com.pelrotia.app.grade5.math.widget.Panel;
import com.pelrotia.app.grade5.math.widget.PowerUpsLayout;
import com.pelrotia.app.grade5.math.widget.TimerView;

public class ExerciseFragment extends BaseFragment implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, TutorialFragment.TutorialListener,
		BannerAdController.BannerListener, ExerciseCallback, CountDownView.CountDownDelegate {

	private static final String TAG = ExerciseFragment.class.getName();
	transient private Handler handler = new Handler();

	private Preferences preferences;
	private long playerId;
	private String playerName = null;

	EditText hiddenEditText, answerEditText;
	private ImageViewColorFilter backButton, nextButton, calculatorButton;
	private ImageViewColorFilter blackboardButton, askFriendsButton;
	private Category lesson;
	private CountDownView countDownView;
	private boolean isSwitching;
	private TimerView timerView;
	private TextView chapterTitle;
	ImageView tickerImage;
	private ImageView onOffImage;
	private View exerciseOverlay, exerciseLayout, lessonHandle;
	private LessonFragment lessonFragment;
	private TextView takeTestText;
	private WebView webView;
	private ClickableRestorer clearClickableTask = new ClickableRestorer();
	private BlackboardFragment blackboardFragment;
	TextView questionNumberText;
	View calculatorContainer;
	private ExpandableBannerLinearLayout adsLayout;
	private BannerAdController adsManager;
	private View powerUpsButton, bar;
	private ExerciseInfoLayout exerciseInfo;
	/**
	 * Chosen by newInstance, then flipped by startRound; decides whether answers feed the
	 * six-question test tally or the training score.
	 */
	boolean isTest = false;
	/**
	 * questionsAnswered is 0 before a test starts, then nextQuestion raises it through 1..6; grade
	 * is read from the stored Progress level in onViewCreated.
	 */
	int grade, questionsAnswered = 0;
	/**
	 * In milliseconds. timeLeft sums the clock remaining at each correct test answer, and
	 * timeAllowed sums each loaded test question's time; both go to ResultFragment.
	 */
	long timeLeft = 0, timeAllowed = 0;
	int correctCount = 0;
	private Progress progress;
	PowerUpsLayout powerUpsLayout;
	private Panel topPanel = null;
	private TutorialFragment tutorial = null;
	ExerciseWebViewClient controllerJs;

	/**
	 * Stays true until the first onResume, so the startRound call made from onViewCreated neither
	 * starts nor pauses the countdown.
	 */
	boolean firstResume = true;
	/**
	 * Set by setLessonVisible while the calculator, blackboard or tutorial is up; while it is
	 * true, onValidClick ignores every button except the calculator.
	 */
	boolean panelLocked = false;

	/**
	 * keyboardState is -1 when idle, 0 once a keyboard was asked for and 1 once a layout pass saw
	 * it open. calculatorState is 0 when unusable for the current item, 1 when open and -1 when
	 * closed but usable.
	 */
	private int keyboardHeight = 0, keyboardState = -1,
			calculatorState = 0;

	/**
	 * Only state 1 counts as open, so a calculator that is unusable (0) or closed (-1) is left
	 * alone.
	 */
	private void hideCalculatorIfOpen() {
		if (calculatorState == 1) { // if calculator is open
			toggleCalculator();
		}
	}

	/**
	 * Open or close the calculator panel.
	 */
	final void toggleCalculator() {
		// State 0 is set by resetCalculatorState for items that are not single-step, so the toggle
		// does nothing for them.
		if (calculatorState == 0) { // Not ready for use yet
			return;
		}

		controllerJs.stopTextToSpeech();

		// Phones use the sliding topPanel. The container is made visible first so the panel has
		// content, and the panel's open flag is flipped with animation.
		if (DisplayUtils.isPhone()) {

			calculatorContainer.setVisibility(View.VISIBLE);
			topPanel.setOpen(!topPanel.isOpen(), true);

		} else {
			if (calculatorContainer.getVisibility() == View.VISIBLE) { // Open,
																		// so
																		// close
				calculatorContainer.setVisibility(View.INVISIBLE);
				hideCalculator();
			} else { // Closed so we open it
						// in the bottom right corner
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) calculatorContainer
						.getLayoutParams();
				Point size = DisplayUtils.getDisplaySize(getActivity());
				// Pins the calculator 20dp from the bottom-right corner. For a 1280x800 display, a
				// 300x400 container and 20dp = 40px, topMargin = 800-400-40 = 360 and leftMargin =
				// 1280-300-40 = 940.
				params.topMargin = size.y - calculatorContainer.getHeight() - DisplayUtils.dpToPx(20);
				params.leftMargin = size.x - calculatorContainer.getWidth() - DisplayUtils.dpToPx(20);
				calculatorContainer.setVisibility(View.VISIBLE);
				calculatorContainer.requestLayout();
				showCalculator();
			}
		}
	}

	/**
	 * Show the calculator Panel
	 */
	final void showCalculator() {
		AnalyticsTracker.sendScreenView(getActivity(), "Calculator");
		setLessonVisible(true);
		calculatorButton.setClickable(true);

		// Because the state is set to 1 before the reset, resetCalculatorState sees an open
		// calculator and toggles it; when the previous state was 0, the state therefore ends at 0.
		int previousState = calculatorState;
		calculatorState = 1;
		if (previousState == 0) {
			resetCalculatorState();
		}
	}

	/**
	 * Hide the calculator panel
	 */
	final void hideCalculator() {
		setLessonVisible(false);
		calculatorButton.setClickable(true);
		if (calculatorContainer != null) {
			calculatorContainer.setVisibility(View.INVISIBLE);
		}
		if (topPanel != null) {
			topPanel.setVisibility(View.INVISIBLE);
		}
		// Closed but usable, so the next toggleCalculator opens it again.
		calculatorState = -1;
	}

	/**
	 * The lesson is kept only in a field, not in fragment arguments, so an instance re-created by
	 * the system has a null lesson and the lifecycle methods skip their setup.
	 */
	public static BaseFragment newInstance(Category lesson) {
		ExerciseFragment exercise = new ExerciseFragment();
		exercise.lesson = lesson;
		return exercise;
	}

	/**
	 * isQuiz selects test mode for the first round; startRound can change it later.
	 */
	public static BaseFragment newInstance(Category lesson, boolean isQuiz) {
		ExerciseFragment exercise = (ExerciseFragment) newInstance(lesson);
		exercise.isTest = isQuiz;
		return exercise;
	}

	/**
	 * Puts a new LessonFragment into lesson_frame, replacing any earlier one.
	 */
	private void showLessonFragment(Category lesson) {
		lessonFragment = new LessonFragment();
		lessonFragment.setLesson(this.lesson);
		getFragmentManager().beginTransaction().replace(R.id.lesson_frame, lessonFragment).commit();
	}

	void setLessonVisible(boolean visibility) {
		// While the lesson panel is visible, other controls are locked, the lesson handle is
		// hidden, immersive mode is left, and on non-tablets the drawer handle is hidden if an ad
		// is visible.
		panelLocked = visibility;
		lessonHandle.setVisibility(visibility ? View.GONE : View.VISIBLE);
		getNavigation().setImmersive(!visibility);
		if (adsManager != null && !DisplayUtils.isTablet() && adsManager.isAdVisible()) {
			getNavigation().getDrawerHandle().setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the screen for a new round in the given mode and locks next and power-ups; in test
	 * mode onCountDownReset unlocks them again. Except before the first resume, a test round
	 * starts the countdown, while a training round stops it and hides the web view.
	 */
	private void startRound(boolean isTest) {
		powerUpsLayout.collapse();
		itoochImage.resetImage();
		hideKeyboard();
		controllerJs.stopExerciseLoader();
		controllerJs.stopTextToSpeech();
		this.isTest = isTest;
		exerciseInfo.reset(isTest);
		nextButton.setClickable(false);
		powerUpsButton.setClickable(false);
		if (!firstResume) {
			if (isTest) {
				startCountdown();
			} else {
				pauseCountdown();
			}
		}
	}

	/***
	 * Show next question in the exercice's webview.
	 * 
	 * @param isSwitch
	 *            - Is it because of a switch power-up? We need to know that in
	 *            order to delay the timer start until the exercise loaded.
	 */
	private void nextQuestion(boolean isSwitch) {

		// Kept until the next non-switch call, so onExerciseLoaded does not restart the timer for
		// a question brought in by the switch power-up.
		this.isSwitching = isSwitch;

		hideCalculatorIfOpen();

		controllerJs.showNextQuestion();

		ContentDao contentDAO = new ContentDao(getActivity());
		QuizDao quizDao = new QuizDao(getActivity());
		// Lessons that contentDAO reports as removable by icon URL are tracked as campaign events
		// through their chapter's quiz, and all others as course events on the current pack.
		if (contentDAO.isRemovableById(lesson.getIconUrl())) {
			Lesson chapter = contentDAO.findByUniqueId(lesson.getIconUrl());
			AnalyticsTracker.sendCampaignEvent(getActivity(), quizDao.findByCode(chapter.getUrl()),
					"Questions " + lesson.getName());
		}else{
			AnalyticsTracker.sendCourseEvent(getActivity(), new PackDao(getActivity()).findCurrent(), "Questions");
		}

		answerEditText.setText("");

		// A switch replaces the question without stopping the clock or counting a new question, so
		// the same timer runs on.
		if (!isSwitch) {
			timerView.stopTicking();
			if (isTest) {
				// The time left on the clock was already added to timeLeft when a correct answer
				// was checked.

				if (questionsAnswered >= 6) {
					// Reached when the sixth question was already shown; the counter rises before
					// each question is displayed, so a test holds exactly six.
					openResults();
				} else {
					questionsAnswered++;

					// For example, the third question shows "3/6" together with its full time
					// allowance before it starts ticking.
					questionNumberText.setText(questionsAnswered + "/6");
					timerView.showTime(controllerJs.getQuestion().getTimeMillis());
				}
			}
		}

		// Ad navigation is counted in training mode only, never during a test.
		if (adsManager != null && !isTest) {
			adsManager.onNavigate();
		}
	}

	/**
	 * Enter an answer: fills the answer field and passes the text to the JS
	 * controller at once.
	 */
	private void setAnswer(String str) {
		answerEditText.setText(str);
		controllerJs.setAnswerText(str);
	}

	/**
	 * initialize views
	 */
	private void bindViews() {

		// Set all the controls based on the layout
		bar = getView().findViewById(R.id.bar);
		exerciseInfo = (ExerciseInfoLayout) getView().findViewById(R.id.imageViewTopBtnFrame);
		powerUpsLayout = (PowerUpsLayout) getView().findViewById(R.id.powerUpsLayout);
		powerUpsButton = getView().findViewById(R.id.powerUps);
		takeTestText = (TextView) getView().findViewById(R.id.takeTheTest);
		countDownView = (CountDownView) getView().findViewById(R.id.textViewCountdown);
		webView = (WebView) getView().findViewById(R.id.webViewExercice);
		questionNumberText = (TextView) getView().findViewById(R.id.textViewTestQuestionNb);
		tickerImage = (ImageView) getView().findViewById(R.id.imageViewTicker1);
		timerView = (TimerView) getView().findViewById(R.id.textViewTimeLeft);
		exerciseLayout = getView().findViewById(R.id.exerciceLayout);
		onOffImage = (ImageView) getView().findViewById(R.id.imageViewOnOff);
		chapterTitle = (TextView) getView().findViewById(R.id.textViewChapterTitle);

		questionNumberText = (TextView) getView().findViewById(R.id.textViewTestQuestionNb);
		backButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonBack);
		answerEditText = (EditText) getView().findViewById(R.id.decimalEditText);
		hiddenEditText = (EditText) getView().findViewById(R.id.editTextHack);
		nextButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonNext);

		calculatorButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonCalculator);
		// The ask-friends button is bound only when banners apply; otherwise it stays null, and
		// every later use checks for null.
		if (BannerAdController.shouldShowBanner(getActivity())) {
			askFriendsButton = (ImageViewColorFilter) getView().findViewById(R.id.ask_friends);
		} else {
			askFriendsButton = null;
		}

		// There is no blackboard button on phones, so it stays null there.
		if (!DisplayUtils.isPhone()) {
			blackboardButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonBlackBoard);
		}

		topPanel = (Panel) getView().findViewById(R.id.topPanel);

		// The overlay belongs to the navigation container, not to this fragment's layout.
		exerciseOverlay = getNavigation().findViewById(R.id.exercice_overlay);

		calculatorContainer = getView().findViewById(R.id.calculatorContainer);

		lessonHandle = getView().findViewById(R.id.lessonHandle);

		adsLayout = (ExpandableBannerLinearLayout) getView().findViewById(R.id.adsLayout);
	}

	private void bindListeners() {
		// Each layout pass feeds onGlobalLayout, which is how the soft keyboard's opening and
		// closing is detected.
		exerciseLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		countDownView.setOnCountDownDelegate(this);

		// Register the buttons for click
		View[] buttons = { powerUpsButton, backButton, nextButton, calculatorButton, onOffImage, takeTestText,
				askFriendsButton };
		// Null entries, such as the ask-friends button when banners are off, are skipped.
		for (View v : buttons) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}

		if (blackboardButton != null) {
			blackboardButton.setOnClickListener(this);
		}

		onOffImage.setOnTouchListener(new PanelGestureCallback(this));

		if (topPanel != null) {
			topPanel.setOnPanelListener(new PanelStateListener(this));
		}

		questionNumberText.setOnClickListener(new PanelClickListener(this));

		answerEditText.setOnKeyListener(new KeyBlockListener(this));

		hiddenEditText.addTextChangedListener(new HiddenInputWatcher(this));

		webView.setOnTouchListener(new TouchBlockListener(this));
	}

	/**
	 * Start the countdown before a test.
	 */
	final void startCountdown() {
		// The web view stays hidden while the countdown runs; onCountDownReset loads the first
		// question when it ends.
		SoundPlayer.playSound(getActivity(), R.raw.go);
		webView.setVisibility(WebView.INVISIBLE);
		controllerJs.setExerciseLoading(false);
		countDownView.setRunning(true);
	}

	/**
	 * Stops the clock and hides the web view without showing the countdown; in training mode the
	 * web view's later visibility is not handled here.
	 */
	final void pauseCountdown() {
		timerView.stopTicking();
		webView.setVisibility(WebView.INVISIBLE);
		controllerJs.setExerciseLoading(false);
		countDownView.setRunning(false);

	}

	private void updateLayoutForMode() {
		// Test-only widgets are hidden, but not removed, in training mode so the layout keeps its
		// shape.
		int layout = isTest ? View.VISIBLE : View.INVISIBLE;

		this.questionNumberText.setVisibility(layout);
		this.bar.setVisibility(layout);
		powerUpsButton.setVisibility(layout);
		this.timerView.setVisibility(layout);
		exerciseInfo.setInfoVisible(isTest);

		// Without power-ups, the timer and question number are centred over the two button
		// backgrounds that the bar area would have used. addRule overwrites each anchor, so
		// repeated calls leave the same layout.
		if (!LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.POWER_UPS_ENABLED)) {
			powerUpsButton.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timerView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewBtnBg3);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageViewBtnBg3);
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageViewBtnBg3);
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.imageViewBtnBg3);
			timerView.setGravity(Gravity.CENTER);

			layoutParams = (RelativeLayout.LayoutParams) questionNumberText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewBtnBg2);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageViewBtnBg2);
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageViewBtnBg2);
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.imageViewBtnBg2);
			questionNumberText.setGravity(Gravity.CENTER);
		}
	}

	// ============================= ClickListener ==========================
	// ======================================================================

	@Override
	protected ItoochImageView.Mode getImageMode() {
		return ItoochImageView.Mode.ALL;
	}

	@Override
	public void onValidClick(View view) {
		// While a panel is locked, only the calculator button still works, so the open calculator
		// can be closed from it.
		if (panelLocked && view.getId() != R.id.imageButtonCalculator) {
			return;
		}

		switch (view.getId()) {
		case R.id.imageButtonBack:
			SoundPlayer.playSound(getActivity(), R.raw.click);
			onRefresh();
			break;
		case R.id.powerUps:
			SoundPlayer.playSound(getActivity(), R.raw.click);
			this.powerUpsLayout.toggle();
			break;
		case R.id.imageViewOnOff:
		case R.id.takeTheTest:
			SoundPlayer.playSound(getActivity(), R.raw.click);
			// Flips the mode; in test mode the round begins with the countdown.
			startRound(isTest ? false : true);
			break;
		case R.id.imageButtonNext:
			SoundPlayer.playSound(getActivity(), R.raw.craie);
			// Ignored while the countdown or loading keeps the web view hidden.
			if (webView.getVisibility() == View.VISIBLE) {
				itoochImage.resetImage();
				itoochImage.setGrade(grade, false);
				disableNextButtonBriefly();
				nextQuestion(false);
			}
			break;
		case R.id.imageButtonCalculator:
			SoundPlayer.playSound(getActivity(), R.raw.click);
			// Disabled until showCalculator or hideCalculator makes it clickable again, which
			// blocks double taps during the toggle.
			view.setClickable(false);
			toggleCalculator();
			break;
		case R.id.ask_friends:
			ItoochTracker.sendItoochEvent(getActivity(), "Pop up monster messenger", "Display Pop up");
			SoundPlayer.playSound(getActivity(), R.raw.click);
			AskFriendsActivity.start(getActivity());
			break;
		case R.id.imageButtonBlackBoard:
			SoundPlayer.playSound(getActivity(), R.raw.click);
			toggleBlackboard();
			break;
		}
	}

	// ================================ Rest =================================
	// =======================================================================

	/**
	 * Called when a question was loaded in the web view.
	 * 
	 * @param question
	 *            - The question properties
	 * @param item
	 *            - The item properties
	 */
	@Override
	public void onExerciseLoaded(Question question, Item item) {
		// Blocks next for one second so a fresh question cannot be skipped by a tap made during
		// loading.
		disableNextButtonBriefly();

		// Single-step items get the calculator and hide ask-friends; multi-step items get the
		// reverse.
		calculatorButton.setClickable(item.isSingleStep());
		calculatorButton.setVisibility(item.isSingleStep() ? View.VISIBLE : View.GONE);
		if (askFriendsButton != null) {
			askFriendsButton.setClickable(!item.isSingleStep());
			askFriendsButton.setVisibility((item.isSingleStep()) ? View.GONE : View.VISIBLE);
		}

		// Multi-step items put the calculator in state 0, where toggling does nothing; single-step
		// items leave it closed but usable (-1).
		if (!item.isSingleStep()) {
			resetCalculatorState();
		} else {
			calculatorState = -1;
		}

		// Start the timer when next question finished loading
		if (isTest && !isSwitching) {
			// The question's allowance is added to timeAllowed only when the timer starts, so a
			// switched question adds nothing.
			int timeMillis = controllerJs.getQuestion().getTimeMillis();
			timeAllowed += timeMillis;
			timerView.start(timeMillis);
		}
		// Power-up buttons are refreshed for this item and for the number of questions answered so
		// far.
		powerUpsLayout.updateForQuestion(item, questionsAnswered);
	}

	/**
	 * Countdown finished. Hide the countdown and really start the exercise.
	 */
	@Override
	public void onCountDownReset(CountDownView field) {
		// The counters reset right before nextQuestion, which raises questionsAnswered to 1, so
		// the first question reads "1/6".
		updateLayoutForMode();
		timeLeft = 0;
		correctCount = 0;
		questionsAnswered = 0;
		timeAllowed = 0;
		controllerJs.stopExerciseLoader();
		nextQuestion(false);
		this.powerUpsButton.setClickable(true);
		nextButton.setClickable(true);
	}

	/**
	 * Call the relevant method depending on the power-up used.
	 */
	@Override
	public void onCountDownEvent(CountDownView field, PowerUpController.PowerUpType powerUp) {
		switch (powerUp) {
		case TIME:
			// The time power-up freezes the clock for this question and greys it out.
			timerView.stopTicking();
			timerView.applyInactiveColor();
			break;

		case SWITCH:
			// Loads another question without counting it or resetting the clock.
			nextQuestion(true);
			break;

		case JOKER:
			// For text questions the joker types the answer prefix into the field; for other
			// questions it is handled in the web view.
			if (controllerJs.getQuestion().isTextInput()) {
				setAnswer(controllerJs.getQuestion().getAnswerPrefix());
			} else {
				controllerJs.useJoker();
			}
			break;
		}
	}

	/**
	 * Takes a final value from the Calculator. If the answer ends with ".0"
	 * remove it.
	 * 
	 * @see setAnswer()
	 */
	public void submitAnswer(final String answer) {
		// For example, "12.0" becomes "12" by cutting at the first dot, while "3.5" passes through
		// unchanged.
		setAnswer((answer.endsWith(".0")) ? answer.substring(0, answer.indexOf('.')) : answer);
		toggleCalculator();
	}

	@Override
	public void onLoadingStateChanged(final boolean isCorrect) {
		// Called with the verdict on the answer. The keyboard and power-ups are closed, and the
		// mascot shows the result.
		hideKeyboard();

		powerUpsLayout.disableButtons();
		itoochImage.resetImage();
		itoochImage.showResult(isCorrect);

		SoundPlayer.playSound(getActivity(), (isCorrect) ? R.raw.win : R.raw.loose);

		if (isTest) {
			timerView.stopTicking();

			if (isCorrect) {
				// Only correct answers bank their remaining time, so a wrong answer adds nothing
				// to timeLeft but still counts toward the six.
				timeLeft += timerView.getRemainingTime();
				correctCount++;
			}

		} else {
			if (isCorrect) {
				// Every Training question add 3 points to current exercise.
				int points = progress.getScore() + 3;
				UserContentDao dao = new UserContentDao(getActivity());
				progress.setScore(points);
				progress.setElapsed(playerId);
				// Saved right away, so points survive leaving the screen; the info bar then shows
				// the new total.
				dao.update(progress);
				exerciseInfo.setPoints(progress.getScore());
			}

			// Advance on the top page if conditions met
			if (exerciseInfo.advanceChecker(isCorrect)) {
				// Display popup to take the test, once only
				boolean canShowPopup = preferences.getBoolean(lesson.getCategory(), true);
				// Cleared before launching, so later advances in the same category never show the
				// popup again.
				preferences.putBoolean(lesson.getCategory(), Boolean.valueOf(false));
				if (canShowPopup) {
					// This request code must match the one checked in onActivityResult, where
					// RESULT_OK starts a test.
					startActivityForResult(new Intent(getActivity(), ReadyPopupActivity.class), 23948);
					getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
				}
			}
		}
	}

	@Override
	public void onAnswerFieldChanged(String text) {
		// Mirrors the web answer into the hidden field so that the soft keyboard edits the same
		// text.
		hiddenEditText.setText(text);
	}

	@Override
	public void onKeyboardShow() {
		// State 0 tells onGlobalLayout to wait for the keyboard to appear before scrolling.
		keyboardState = 0;

		hiddenEditText.setFocusable(true);
		hiddenEditText.setFocusableInTouchMode(true);
		hiddenEditText.requestFocus();
		hiddenEditText.setSelection(hiddenEditText.getText().length());

		InputMethodManager imm =
				(InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED is used because the focused view is a hidden field, not the visible answer.
		imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onKeyboardHide() {
		hideKeyboard();
	}

	@Override
	public boolean handleTouch(MotionEvent motion) {
		// The keyboard closes on every touch. When an expanded banner is shown, a touch inside its
		// bounds that misses its children returns false, and a touch outside collapses it and also
		// returns false.
		super.handleTouch(motion);

		hideKeyboard();

		if (adsManager != null && adsLayout.isExpanded()) {
			int left = Math.round(motion.getX());
			int top = Math.round(motion.getY());
			boolean isEventProcessed = true;
			if (left > adsLayout.getLeft() && left < adsLayout.getRight()
					&& top >adsLayout.getTopPosition() && top < adsLayout.getBottomPosition()) {
				if (!adsLayout.isTouchOnChild(motion)) {
					isEventProcessed = false;
				}
			} else {
				adsLayout.toggle();
				isEventProcessed = false;
			}
			return isEventProcessed;
		} else {
			return true;
		}
	}

	@Override
	public String onScreenshotSaved(String path) {
		// A feedback screenshot carries the current question's tip, or null when no question is
		// loaded.
		String tip = controllerJs.getQuestion()!=null?controllerJs.getQuestion().getTip():null;
		FeedbackActivity.launchWithQuestion(getActivity(), path, tip);
		return path;
	}

	@Override
	public void onRefresh() {
		// With the tutorial showing, back skips it and still leaves the screen. Otherwise an open
		// blackboard or calculator is closed first, and back only leaves once both are closed.
		if (TutorialFragment.shown) {
			tutorial.skip();
		} else {
			// Hide blackboard if shown
			if (exerciseOverlay.getVisibility() == View.VISIBLE) {
				toggleBlackboard();
				return;
			}

			// Hide calculator if shown
			if (calculatorContainer.getVisibility() == View.VISIBLE || (topPanel != null && topPanel.isOpen())) {
				toggleCalculator();
				return;
			}
		}

		// An interstitial is offered only when leaving a test with ads active.
		if (isTest && adsManager != null) {
			BannerAdController.showInterstitial(getActivity());
		}
		releaseResources();
		getNavigation().showLessonById(lesson.getIconUrl());
	}

	// ============================== Utils ==================================
	// =======================================================================

	private void openResults() {
		// Timers and pending posts stop before the results replace this screen.
		releaseResources();
		BaseFragment fragment = ResultFragment
				.newInstance(lesson, correctCount, timeLeft, timeAllowed);
		getNavigation().showFragment(fragment);
	}

	private void hideKeyboard() {
		// The scroll back down happens only when a layout pass measured the keyboard as open; the
		// answer value is requested and the keyboard hidden every time.
		if (keyboardState == 1 && keyboardHeight > 0) {
			keyboardState = -1;
			hiddenEditText.setFocusable(false);
			hiddenEditText.setFocusableInTouchMode(false);
			controllerJs.scrollDownToAnswerField(keyboardHeight);
		}

		controllerJs.requestAnswerValue();

		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(webView.getWindowToken(),
						0);
	}

	public void releaseResources() {
		// Removing every pending message also cancels the next-button restore and the deferred
		// start.
		timerView.stopTicking();
		handler.removeCallbacksAndMessages(null);
		countDownView.stop();
	}

	@SuppressLint("NewApi")
	public void detachListeners() {
		// Before API 16, only the older method name exists for removing the listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			exerciseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			exerciseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		onOffImage.setOnTouchListener(null);

		if (topPanel != null) {
			topPanel.setOnPanelListener(null);
		}

		webView.setOnKeyListener(null);
		webView.setOnTouchListener(null);

		answerEditText.setOnKeyListener(null);

		countDownView.setOnCountDownDelegate(null);

		// Unregister the buttons
		View[] buttons = { powerUpsButton, backButton, nextButton, calculatorButton, onOffImage, takeTestText,
				askFriendsButton };
		for (View v : buttons) {
			if (v != null) {
				v.setOnClickListener(null);
			}
		}

		if (blackboardButton != null) {
			blackboardButton.setOnClickListener(null);
		}
	}

	/**
	 * Give the focus back to the answer field.
	 */
	@Override
	public void onNumericKeyboardShow() {
		answerEditText.requestFocus();
	}

	final void toggleBlackboard() {
		controllerJs.stopTextToSpeech();

		// Created once, on first use, into the overlay container.
		if (blackboardFragment == null) {// Lazy init
			blackboardFragment = new BlackboardFragment();
			getFragmentManager().beginTransaction().replace(R.id.exercice_overlay, blackboardFragment).commit();
		}

		// Showing or hiding the overlay also locks or unlocks the other controls through
		// setLessonVisible.
		if (exerciseOverlay != null) {
			if (exerciseOverlay.getVisibility() != View.VISIBLE) {
				setLessonVisible(true);
				exerciseOverlay.setVisibility(View.VISIBLE);
				AnalyticsTracker.sendScreenView(getActivity(), "Blackboard");
			} else {
				setLessonVisible(false);
				exerciseOverlay.setVisibility(View.GONE);
			}
		}
	}

	private class ClickableRestorer implements Runnable {
		@Override
		public void run() {
			// nextButton may already be cleared by onDestroy when this runs.
			if (nextButton != null) {
				nextButton.setClickable(true);
			}
		}
	}

	private void scheduleStart() {
		// Runs only after the first resume, half a second later, and is cancelled if
		// releaseResources runs first.
		handler.postDelayed(new DeferredScreenRunnable(this), 500);
	}

	private void disableNextButtonBriefly() {
		this.nextButton.setClickable(false);
		// handler is cleared in onDestroy, so after that the button stays disabled.
		if (handler != null) {
			handler.postDelayed(clearClickableTask, 1000);
		}
	}

	@Override
	public void onBannerShown() {
		// On phones, a visible banner hides the drawer handle.
		if (!DisplayUtils.isTablet()) {
			getNavigation().getDrawerHandle().setVisibility(View.GONE);
		}
	}

	@Override
	public void onBannerHidden() {
		// The drawer handle is not brought back while a panel keeps it locked.
		if (!DisplayUtils.isTablet() && !panelLocked) {
			getNavigation().getDrawerHandle().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tutorial was shown.
	 */
	@Override
	public void onTutorialStart() {
		setLessonVisible(true);
	}

	/**
	 * Tutorial was hidden.
	 */
	@Override
	public void onTutorialEnd() {
		setLessonVisible(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the ready popup's OK starts a test round; cancelling it leaves training running.
		if (requestCode == 23948 && resultCode == Activity.RESULT_OK) {
			startRound(true);
		}
	}

	/***
	 * Update hard keyboard (if any) of webview on device configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The controller hears of the new keyboard configuration before the base class handles it.
		controllerJs.updateHardKeyboard(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered only with a lesson, matching the same check in onDestroy.
		if (lesson != null) {
			setPendingMessage(getString(R.string.exercice_activty));

			preferences = Preferences.getInstance(getActivity());
			playerId = preferences.retrieveData("player_id");
			playerName = preferences.getPlayerName();

			Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.CALCULATOR_ASKED, calculatorReceiver);
			Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.BLACKBOARD_ASKED, blackboardReceiver);
			Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.CALCULATOR_MODE_CHANGED,
					calculatorModeReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_exercice, container, false);
	}

	@Override
	public void onDestroy() {
		// Without a lesson nothing was registered or created, so there is nothing to release.
		if (lesson == null) {
			super.onDestroy();
			return;
		}

		Broadcasts.unregisterReceiver(getActivity(), calculatorReceiver);
		Broadcasts.unregisterReceiver(getActivity(), blackboardReceiver);
		Broadcasts.unregisterReceiver(getActivity(), calculatorModeReceiver);

		// Fields are cleared after unregistering, because unregistering needs the receiver
		// instances.
		calculatorReceiver = null;
		blackboardReceiver = null;
		clearClickableTask = null;
		handler = null;
		preferences = null;

		// The controller is released here, after onDestroyView has already detached the web view
		// client.
		controllerJs.release();
		controllerJs = null;
		progress = null;

		lesson = null;
		playerName = null;
		webView = null;
		answerEditText = null;
		hiddenEditText = null;
		countDownView = null;
		questionNumberText = null;
		tickerImage = null;
		timerView = null;
		chapterTitle = null;
		nextButton = null;
		exerciseLayout = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Runs before onDestroy, while webView and the other views are still set.
		if (lesson != null) {
			releaseResources();
			detachListeners();
			webView.setWebViewClient(null);

			if (adsManager != null) {
				adsManager.release();
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onGlobalLayout() {
		// Measured only after a keyboard request (0) or while it is open (1).
		if (keyboardState == 0 || keyboardState == 1) {
			int rootHeight = exerciseLayout.getRootView().getHeight();
			Rect r = new Rect();
			exerciseLayout.getWindowVisibleDisplayFrame(r);
			int heightDiff = rootHeight - (r.bottom - r.top);
			// The keyboard counts as open when it covers more than an eighth of the root. For a
			// 1920px root and a 1100px visible frame, the difference is 820 > 240, so it is open.
			boolean isKeyboardShown = heightDiff > rootHeight / 8;

			// MUST be unlocked and keyboard shown
			if (isKeyboardShown && keyboardState == 0) {
				// The first open measurement records the height and scrolls the answer into view;
				// while it stays open, later passes do nothing.
				keyboardState = 1;
				keyboardHeight = heightDiff;
				// Scroll up to the answer field
				controllerJs.scrollUpAndFocus(keyboardHeight);

			} else if (!isKeyboardShown && keyboardState == 1 && keyboardHeight > 0) {
				hideKeyboard();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// controllerJs exists only when a lesson was set, and is cleared in onDestroy.
		if (controllerJs != null) {
			hideKeyboard();
			controllerJs.stopTextToSpeech();
		}
		if (adsManager != null) {
			adsManager.unregister();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The deferred start is scheduled only once per view, not on every resume.
		if (firstResume) {
			firstResume = false;
			scheduleStart();
		}

		if (adsManager != null) {
			adsManager.register();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (lesson != null) {
			panelLocked = false;
			// Needed for exercice and test progress
			progress = new UserContentDao(getActivity()).
					getOrCreateProgress(playerId, playerName);
			// Progress must be loaded before the views are filled, because its score and level are
			// shown.
			grade = progress.getLevel();

			bindViews();

			getFragmentManager()
			.beginTransaction()
			.replace(R.id.calculatorContainer,
					new CalculatorFragment())
					.commit();

			// Set invisible the calculator
			calculatorContainer.setVisibility(View.INVISIBLE);
			calculatorButton.setVisibility(View.INVISIBLE);

			// Disable suggestions on the input fields
			answerEditText.setInputType(answerEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			hiddenEditText.setInputType(hiddenEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			// =============== Apply data to control ========================
			exerciseInfo.setPoints(progress.getScore());
			chapterTitle.setText(lesson.getName());
			showLessonFragment(lesson);

			// ==================== Web View =============================
			this.webView = (WebView) getView().findViewById(R.id.webViewExercice);
			// The controller must exist before startRound, which calls it, and before the
			// listeners are bound.
			controllerJs = new ExerciseWebViewClient(this, webView, lesson);
			controllerJs.initHtmlEngine();
			controllerJs.setListener(this);

			// firstResume is still true here, so this only resets the round without starting the
			// countdown.
			startRound(isTest);
			updateLayoutForMode();
			bindListeners();

			// ====================== Tutorial message =======================
			if (preferences.shouldShowTutorial()) {
				this.tutorial = new TutorialFragment();
				this.tutorial.setListener(this);
				getFragmentManager().beginTransaction().replace(R.id.tutorialLayout, this.tutorial).commit();
			}

			// adsManager is created last, so it stays null during the first startRound, and every
			// later use checks for null.
			if (BannerAdController.shouldShowBanner(getActivity())) {
				adsManager = new BannerAdController(getActivity(), adsLayout);
				adsManager.setListener(this);
				if (DisplayUtils.isTablet()) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
					params.bottomMargin = adsManager.getBannerHeight();
				}
			}
		}
	}

	/**
	 * Reset the calculator state
	 */
	private void resetCalculatorState() {
		// Closes an open calculator first, then marks it unusable until an item allows it.
		hideCalculatorIfOpen();
		calculatorState = 0;
	}

	/**
	 * Receives requests to show the blackboard.
	 */
	private BroadcastReceiver blackboardReceiver = new ScreenUpdateReceiver(this);

	/**
	 * Receives requests to show the calculator.
	 */
	private BroadcastReceiver calculatorReceiver = new ScreenResetReceiver(this);

	/**
	 * Being final, it is unregistered in onDestroy but not cleared there like the other two
	 * receivers.
	 */
	private final BroadcastReceiver calculatorModeReceiver = new CalculatorPanelReceiver(this);

}
