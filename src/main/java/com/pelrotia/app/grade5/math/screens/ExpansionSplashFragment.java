/*
 * Splash screen that shows the progress dashboard, checks the expansion file download, then
 * chooses the login, theme list or product selection screen. onCreate creates the message handler
 * and, when full-size content exists, the OBB locator. startSplashFlow then calls
 * checkExpansionFiles, which either starts a download or schedules message 876416 to try
 * proceeding after 2000 ms.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.expansion.ObbLocator;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class ExpansionSplashFragment extends BaseSplashFragment {
	private PackDao configHelper;
	private static final String LOG_TAG2 = ExpansionSplashFragment.class.getName();

	private void saveObbVersion() {
		// Stores this app's version code under OBB_VERSION, but only when a locator exists.
		if (downloadManager != null) {
			try {
				final int localVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;

				preferences.putInt("OBB_VERSION", localVersion);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.logInfo(LOG_TAG2, "Cannot find own package! MAYDAY!");
			}
		}
	}

	@Override
	public void startSplashFlow(Bundle savedInstanceState) {
		super.startSplashFlow(savedInstanceState);

		showDownloadDashboard();
		checkExpansionFiles();
	}

	@Override
	public void setupViews()
	{
		appNameView.setText(R.string.splash_app_name);
		appNameView.setTypeface(FontUtil.getTitleTypeface());
	}
	
	@Override
	protected void proceedToNext() {
		if (canProceed()) {
			super.proceedToNext();
		}
	}

	@Override
	protected BaseFragment createNextScreen()
	{
		ContentItem config = configHelper.findCurrent();

		// A login manager with no player leads to login; otherwise an installed current item leads
		// to the theme list, and anything else leads to product selection.
		return networkChecker != null && !networkChecker.hasPlayer() ? LoginFragment.createScreen() : (config != null && config.isInstalled() ? ThemeListFragment.createThemeListFragment()
				: ProductSelectionScreen.newInstance());
	}

	@Override
	protected void onFatalState() {
		// A fatal download state does not stop the flow: it tries to proceed and records the
		// version.
		proceedToNext();
		saveObbVersion();
	}

	protected void checkExpansionFiles() {
		// Downloading hides initLayout, which keeps canProceed false during the download. When
		// startDownload returns false, or there is nothing to download, message 876416 tries to
		// proceed after 2000 ms.
		if (!NetworkUtils.isExpansionBypassed(getActivity()) && downloadManager != null
				&& !downloadManager.isComplete()) {
			hideInitLayout();

			if (!downloadManager.startDownload()) {
				messageHandler.sendEmptyMessageDelayed(876416, 2000);
			}
		} else {
			saveObbVersion();
			messageHandler.sendEmptyMessageDelayed(876416, 2000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		messageHandler = new SplashMessageHandler(this);
		configHelper = new PackDao(getActivity());

		// Without full-size content downloadManager stays null, so no download runs and no version
		// is saved.
		if (configHelper.hasFullSize())
		{
			downloadManager = new ObbLocator(getActivity(), messageHandler);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
