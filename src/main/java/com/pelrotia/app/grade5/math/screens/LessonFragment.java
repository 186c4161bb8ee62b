/*
 * Shows one lesson as a local HTML page in a WebView, with two buttons that step the text size.
 * The size is kept in preferences as an integer in tenths, held between 5 and 25, and sent to the
 * page by a JavaScript call after each change and after each page load through
 * LessonWebViewClient. The fragment also listens to the left drawer. Opening it broadcasts
 * DRAWER_OPENING, and once fully open it sends analytics and turns off touch on the right drawer,
 * which closing restores. A LESSON_ASKED broadcast toggles the left drawer.
 */
package com.pelrotia.app.grade5.math.screens;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrotia.app.blackboard.util.RepeatTouchListener;
import com.pelrotia.app.grade5.math.AtoochConstants;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

import net.simonvt.menudrawer.MenuDrawer;

public class LessonFragment extends BaseFragment implements
		MenuDrawer.OnDrawerStateChangeListener {
	private Category lesson;
	private WebView webView;
	private Preferences settings;
	private View zoomInButton;
	private View zoomOutButton;
	private final BroadcastReceiver menuReceiver = new MenuToggleReceiver(this);

	/**
	 * Passes the stored font size, in tenths, to the page's script.
	 */
	final void applyZoom() {
		int fontSize = this.settings.getInt("TEcmIgjJWE$l7CqL",
				AtoochConstants.fontSize);
		// Example: a stored 12 becomes 1.2, and the page receives v(1.2).
		Float fontPercent = fontSize / 10.0f;
		// The loaded page must define a global function v that takes this scale factor.
		String script = "function vv() { v(" + fontPercent.toString() + ") } vv()";
		webView.loadUrl("javascript:" + script);
	}

	private void setupZoomButtons(View view) {
		zoomInButton = view.findViewById(R.id.zoomInButton);
		// Both buttons use the same RepeatTouchListener values; their click listeners only forward
		// to zoomIn and zoomOut.
		zoomInButton.setOnTouchListener(new RepeatTouchListener(500, 100,
				new ZoomInClickListener(this)));
		zoomOutButton = view.findViewById(R.id.zoomOutButton);
		zoomOutButton.setOnTouchListener(new RepeatTouchListener(500, 100,
				new ZoomOutClickListener(this)));
	}

	final void zoomOut() {
		int fontSize = this.settings.getInt("TEcmIgjJWE$l7CqL",
				AtoochConstants.fontSize);
		// At the floor of 5, newFontSize equals fontSize, so nothing is stored and no script runs.
		int newFontSize = Math.max(5, fontSize - 1);

		if (newFontSize != fontSize) {
			settings.putInt("TEcmIgjJWE$l7CqL", newFontSize);
			applyZoom();
		}

	}

	final void zoomIn() {
		int fontSize = this.settings.getInt("TEcmIgjJWE$l7CqL",
				AtoochConstants.fontSize);
		// At the ceiling of 25, newFontSize stays 25, so nothing is stored and no script runs.
		int newFontSize = Math.min(25, fontSize + 1);

		if (newFontSize != fontSize) {
			settings.putInt("TEcmIgjJWE$l7CqL", newFontSize);

			applyZoom();
		}
	}
	public void loadLesson(Category lesson) {
		String dataDir = Preferences.getInstance(this.getActivity()).getDataDirectory()
				+ "html/";
		String lessonFile = dataDir + lesson.getImageUrl();
		webView.loadUrl("file://" + lessonFile);

	}

	/**
	 * Only stores the lesson; it loads automatically only if it is set before onViewCreated, and
	 * otherwise loadLesson must be called.
	 */
	public void setLesson(Category lesson) {
		this.lesson = lesson;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = this.getActivity().getApplicationContext();
		settings = Preferences.getInstance(context);
		Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.LESSON_ASKED,
				menuReceiver);
		// The drawer listener is attached only when a left menu exists, and onDestroy detaches it
		// under the same check.
		if (getNavigation().getLeftMenu() != null) { 
			getNavigation().getLeftMenu().setOnDrawerStateChangeListener(this);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lesson, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Broadcasts.unregisterReceiver(getActivity(), menuReceiver);
		if (getNavigation().getLeftMenu() != null) { 
			getNavigation().getLeftMenu().setOnDrawerStateChangeListener(null);
		}		
	}

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		switch (newState) {
		case MenuDrawer.STATE_CLOSED:
			// While TutorialFragment.shown is true, neither closing nor opening changes the right
			// drawer's touch mode or sends analytics.
			if (!TutorialFragment.shown) {
				if (getNavigation().isRightMenuEnabled()) {
					getNavigation().getRightMenu()
							.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
				}
			}
			break;
		case MenuDrawer.STATE_CLOSING:
			break;
		case MenuDrawer.STATE_DRAGGING:
		// Dragging and opening send the same broadcast.
		case MenuDrawer.STATE_OPENING:
			Broadcasts.broadcastEvent(getActivity(),Broadcasts.EventBroadcast.DRAWER_OPENING);
			break;
		case MenuDrawer.STATE_OPEN:
			if (!TutorialFragment.shown) {
				AnalyticsTracker.sendScreenView(getActivity(), "Course");
				ContentDao contentDao = new ContentDao(getActivity());
				QuizDao quizDao = new QuizDao(getActivity());

				// A removable content sends a campaign event with the quiz found by that content's
				// URL; any other lesson sends a course event for the current pack.
				if (contentDao.isRemovableById(lesson.getIconUrl())) {
					// This local Lesson hides the Category field, which is why this.lesson is used
					// for the field below.
					Lesson lesson = contentDao
							.findByUniqueId(this.lesson.getIconUrl());
					AnalyticsTracker.sendCampaignEvent(getActivity(), quizDao.findByCode(lesson.getUrl()), "Course "
							+ this.lesson.getName());
				} else {
					PackDao packDao = new PackDao(getActivity());

					AnalyticsTracker.sendCourseEvent(getActivity(), packDao.findCurrent(), "Course");
				}

				// The right drawer cannot be touched while the left one is open; STATE_CLOSED
				// restores bezel mode if the right menu is enabled.
				getNavigation().getRightMenu()
						.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
			}

			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = (WebView) view.findViewById(R.id.webViewExercice);
		WebSettings webSetting = webView.getSettings();

		// A transparent background lets the layout behind the WebView show through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);

		webSetting.setBuiltInZoomControls(true);
		// JavaScript must be on for applyZoom's script to run.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setSaveFormData(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		// The client calls applyZoom after every load, so each page opens at the stored size.
		this.webView.setWebViewClient(new LessonWebViewClient(this));

		if (lesson != null) {
			loadLesson(lesson);
		}
		// Pinch zoom stays on, but its on-screen controls are hidden; the two custom buttons are
		// shown instead.
		webView.getSettings().setDisplayZoomControls(false);
		setupZoomButtons(view);
	}

}
