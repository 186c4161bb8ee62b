/*
 * Base screen for fragment activities, following the same pattern as BaseActivity. Locale and
 * fullscreen, with both the status bar and immersive flags on, are applied before super.onCreate.
 * Lifecycle steps are logged, and clicks reach onSingleClick only while resumed and when
 * Application.canProceed allows. onResume restarts the Application if its background time has run
 * out. When offline, it schedules a FragmentFinishCheckRunnable that shows a dialog after 750 ms
 * and then finishes. As the ScreenshotTask callback, it opens the feedback screen with the saved
 * path.
 */
package com.pelrotia.app.grade5.math.widget;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.FeedbackActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.ScreenshotTask;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, ScreenshotTask.Callback
{
	private String screenName;
	/**
	 * Both flags are final and true, so onSingleClick always plays the click sound.
	 */
	private final boolean clickable = true;
	private final boolean soundEnabled = true;
	private boolean resumed;

	@Override
	public String onScreenshotSaved(String path)
	{
		// Returns the same path it was given, after launching the feedback screen with it.
		FeedbackActivity.launch(this, path);
		return path;
	}

	protected void setScreenName(String name)
	{
		screenName = name;
	}

	protected String getClassName()
	{
		return getClass().getName();
	}

	@Override
	public final void onClick(View view)
	{
		if (Application.canProceed() && resumed)
		{
			onSingleClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		NetworkUtils.applyLocale(this);
		DisplayUtils.setFullscreen(this, true, true);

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
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Logger.logVerbose(getClassName(), "onRestoreInstanceState");
	}

	@Override
	protected void onResume()
	{
		Logger.logVerbose(getClassName(), "onResume");
		super.onResume();

		Application application = (Application) getApplication();

		// Checked before setForeground and the other resume work, so a timed-out app restarts
		// first.
		if (application.isBackgroundTimedOut())
		{
			application.restart();
		}

		application.setForeground(false);

		resumed = true;

		// screenName stays null until setScreenName is called, and in that case no screen view is
		// sent. onStart still passes it to sendReferrerView.
		if (screenName != null)
		{
			AnalyticsTracker.sendScreenView(this, screenName);
		}

		if (!NetworkUtils.isOnline(this))
		{
			// Each offline resume schedules another check, which shows a dialog and then finishes
			// this activity.
			new Handler().postDelayed(new FragmentFinishCheckRunnable(this), 750L);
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
		if (clickable)
		{
			if (soundEnabled)
			{
				SoundPlayer.playSound(this, R.raw.click);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.logVerbose(getClassName(), "onStart");

		if (getIntent() != null)
		{
			AnalyticsTracker.sendReferrerView(this, screenName, this.getIntent().getData());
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
}
