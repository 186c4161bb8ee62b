/*
 * Base screen for plain activities. It applies locale and fullscreen settings before the
 * superclass onCreate, logs each lifecycle step, and sends screen and referrer views to analytics.
 * The resumed flag is set in onResume and cleared in onPause, and together with
 * Application.isIntervalElapsed it decides which clicks reach onSingleClick. When onResume finds
 * no network, it schedules an ActivityFinishCheckRunnable that shows a dialog after 750 ms and
 * then finishes the activity.
 */
package com.pelrotia.app.grade5.math.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

public class BaseActivity extends Activity implements View.OnClickListener
{
	private String screenTitle;
	private boolean immersive = true;
	private boolean statusBarVisible = true;
	private boolean tabletLayout = false;
	private boolean resumed;

	{
		// Builds the default analytics title from the class name. For example, QuizResultActivity
		// loses "Activity" to become QuizResult, and then a space goes before each capital that
		// follows another character, giving "Quiz Result".
		screenTitle = getClass().getSimpleName().replace("Activity", "").replaceAll("(.)([A-Z])", "$1 $2");
	}

	public boolean getTabletLayout()
	{
		return tabletLayout;
	}

	/**
	 * This only has an effect before onCreate, which reads the flag once when calling
	 * DisplayUtils.setFullscreen.
	 */
	protected void setImmersiveMode(boolean immersive)
	{
		this.immersive = immersive;
	}

	protected void bindCloseButton()
	{
		View closeButton = findViewById(R.id.close);
		if (closeButton != null)
			closeButton.setOnClickListener(this);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so that the zoom_disappear exit animation replaces the default
		// transition for this close.
		overridePendingTransition(0, R.anim.zoom_disappear);
	}

	/**
	 * Supplies the interval that onClick passes to Application.isIntervalElapsed. Subclasses can
	 * override it to change click throttling.
	 */
	protected int getAnimationType()
	{
		return Application.throttleIntervalMs;
	}

	protected String getClassName()
	{
		return this.getClass().getName();
	}

	@Override
	public final void onClick(View view)
	{
		if (Application.isIntervalElapsed(getAnimationType()) && resumed)
		{
			onSingleClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		NetworkUtils.applyLocale(this);
		DisplayUtils.setFullscreen(this, statusBarVisible, immersive);

		// Computed before super.onCreate so that subclasses can read getTabletLayout while
		// building their layout.
		tabletLayout = NetworkUtils.usesTabletLayout(this);

		super.onCreate(savedInstanceState);
		Logger.logVerbose(getClassName(), "onCreate - locale : " + LocaleUtil.getCurrentLocale());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.logVerbose(getClassName(), "onDestroy");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.logVerbose(getClassName(), "onPause");
		resumed = false;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Logger.logVerbose(getClassName(), "onRestart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logVerbose(getClassName(), "onResume");

		Application application = (Application) getApplication();
		application.setForeground(false);

		AnalyticsTracker.sendScreenView(this, screenTitle);

		resumed = true;

		if (!NetworkUtils.isOnline(this))
		{
			// Each onResume while offline schedules another check, which shows a dialog after 750
			// ms and then finishes this activity.
			new Handler().postDelayed(new ActivityFinishCheckRunnable(this), 750L);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Logger.logVerbose(getClassName(), "onSaveInstanceState");
	}

	protected void onSingleClick(View view)
	{
		// The default handling plays a click sound and treats the view bound by bindCloseButton
		// like the back key.
		SoundPlayer.playSound(this, R.raw.click);
		if (view.getId() == R.id.close)
			onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.logVerbose(getClassName(), "onStart");

		if (this.getIntent() != null)
		{
			AnalyticsTracker.sendReferrerView(this, screenTitle, this.getIntent().getData());
		}

		AnalyticsTracker.onActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		Logger.logVerbose(getClassName(), "onStop");

		AnalyticsTracker.onActivityStop(this);
	}

	protected void setScreenTitle(String screenTitle)
	{
		this.screenTitle = screenTitle;
	}

	/**
	 * Like setImmersiveMode, this must be called before onCreate, which reads it once.
	 */
	protected void setStatusBarVisible(boolean visible)
	{
		statusBarVisible = visible;
	}
}
