/*
 * Splash screen that makes sure the current content pack is installed and up to date before moving
 * on. startSplashFlow restores the adsBlocked flag and then either shows the dashboard or runs
 * updateBrandingIndicator, which leads into initLicenseChecker. That method enqueues the pack
 * download, starts an update check, or posts message 876416 after the minimum splash time.
 * DownloadHandler turns progress and completion messages into calls to checkObbState,
 * scheduleDownloadCheck or proceedToNext, while pendingInstall blocks leaving the splash during an
 * update check. onCreate must build the handlers, installer and locator before the flow uses them.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.util.download.UpdateManager;
import com.pelrotia.app.grade5.math.util.expansion.ObbLocator;
import com.pelrotia.app.grade5.math.util.license.LoginManager;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class ObbDownloadFragment extends BaseSplashFragment {

	private static final String TAG = ObbDownloadFragment.class.getName();
	/**
	 * Update checker created in onCreate; it reports back through handler.
	 */
	private UpdateManager installer;
	/**
	 * Stays true unless an update check is started. proceedToNext advances only while it is true,
	 * and completion codes 8, 16, 64 and 475785 set it back.
	 */
	private boolean pendingInstall = true;
	/**
	 * Receives download and update messages. Subclasses pass it to DownloadManager2 when
	 * enqueuing.
	 */
	protected DownloadHandler handler;

	/**
	 * Looks up the current pack through a new PackDao on each call.
	 */
	private ContentItem findCurrentContent() {
		PackDao dao = new PackDao(getActivity());
		return dao.findCurrent();
	}

	@Override
	public void startSplashFlow(Bundle savedInstanceState) {
		super.startSplashFlow(savedInstanceState);
		
		// Shows the warning dialog but does not stop the flow.
		if (!LoginManager.isProviderSet(getActivity())) {
			Dialogs.showProviderNotSetDialog(getActivity());
		}

		// A value saved by onSaveInstanceState replaces the inherited one, so a recreated fragment
		// goes straight back to the dashboard if checks had started.
		if (savedInstanceState != null) {
			adsBlocked = savedInstanceState.getBoolean("INIT_STATE");
		}
		if (adsBlocked) {
			showDownloadDashboard();
		} else {
			updateBrandingIndicator();
		}
	}

	@Override
	public void setupViews() {
		// Labels the splash with the current pack's name in the default typeface.
		ContentItem content = findCurrentContent();
		appNameView.setText(content.getName());
		appNameView.setTypeface(FontUtil.getDefaultTypeface());
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();

		// Passing null as the token removes every pending message and callback of the download
		// handler.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void proceedToNext() {
		// Advances only if the base allows it and no update check is pending. DownloadHandler
		// calls this again after resetting pendingInstall.
		if (canProceed() && pendingInstall) {
			super.proceedToNext();
		}
	}

	@Override
	protected BaseFragment createNextScreen() {
		// A null networkChecker counts as logged in and leads to the theme list. Only a checker
		// that reports not logged in sends the user to login.
		boolean needsLogin = networkChecker != null && !networkChecker.isLoggedIn();
		return !needsLogin ? ThemeListFragment.createThemeListFragment() : LoginFragment.createScreen();
	}

	@Override
	protected void onFatalState() {
		// Starts the checks directly. initLicenseChecker does nothing further while adsBlocked is
		// set.
		initLicenseChecker();
	}

	/**
	 * Installed packs, and uninstalled ones with a connection or an available expansion file, go
	 * straight to the checks. Otherwise the init layout is hidden and the locator download starts;
	 * if it cannot start, the checks run anyway.
	 */
	protected void updateBrandingIndicator() {
		ContentItem content = findCurrentContent();

		if (content.isInstalled()) {
			initLicenseChecker();
		} else if (NetworkUtils.isOnline(getActivity()) || downloadManager.isExpansionAvailable()) {
			// all good, start checks
			initLicenseChecker();
		} else {
			hideInitLayout();
			if (!downloadManager.startDownload()) {
				initLicenseChecker();
			}
		}
	}

	/**
	 * adsBlocked guards this method, and it returns whether slow work (a download or an update
	 * check) was started. A call while adsBlocked is true returns true without acting. Example: an
	 * installed pack with no update sets adsBlocked, posts 876416 after minSplashDuration, clears
	 * adsBlocked and returns false.
	 */
	protected boolean initLicenseChecker() {
		if (!adsBlocked) {
			slowDownload = false;
			adsBlocked = true;
			showDownloadDashboard();

			ContentItem content = findCurrentContent();

			// For an uninstalled pack, adsBlocked stays true while checkMigration starts the
			// download, so later calls are ignored until checkObbState clears it.
			if (!content.isInstalled()) {
				slowDownload = true;
				checkMigration();
			} else {
				if (installer.canUpdate(content)) {
					// Blocks proceedToNext until the update check reports one of the completion
					// codes.
					pendingInstall = false;
					slowDownload = true;
					installer.startCheck(content);
				} else {
					messageHandler.sendEmptyMessageDelayed(876416, minSplashDuration);
				}
				// Only the installed branch clears the flag here, which lets a later call run the
				// checks again.
				adsBlocked = false;
			}
			return slowDownload;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the installer needs handler and the locator needs messageHandler, so both
		// handlers are built first.
		super.onCreate(savedInstanceState);
		messageHandler = new SplashMessageHandler(this);
		handler = new DownloadHandler(this);
		installer = new UpdateManager(getActivity(), handler);
		downloadManager = new ObbLocator(getActivity(), messageHandler);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key that startSplashFlow reads back.
		outState.putBoolean("INIT_STATE", adsBlocked);
	}

	/**
	 * Reaches the fragment through the inherited messageTarget reference and drops messages once
	 * get returns null.
	 */
	protected static class DownloadHandler extends SplashMessageHandler {

		public DownloadHandler(BaseSplashFragment activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ObbDownloadFragment activity = (ObbDownloadFragment) super.messageTarget.get();
			if (activity != null) {
				switch (msg.what) {
					case 9876:
						// The factor passed is 0.75 when needsSetup is set and 1 otherwise.
						activity.progressWheelController.handleStatus(msg, activity.needsSetup ? .75 : 1d);
						int progressStatus = msg.getData().getInt("STATUS");
						// STATUS 777 leads to checkObbState and 776 to scheduleDownloadCheck.
						// Other values only update the wheel.
						if (progressStatus == 777) {
							activity.checkObbState();
						} else if (progressStatus == 776) {
							activity.scheduleDownloadCheck();
						}
						break;
					// These four codes reset pendingInstall so that proceedToNext can advance.
					case 8:
					case 16:
					case 64:
					case 475785:
						activity.pendingInstall = true;
						activity.proceedToNext();
						break;
				}
			}
		}
	}

	/**
	 * When offline with no delivered expansion file, the locator download is used instead.
	 * Otherwise the pack is enqueued on DownloadManager2, and any exception there also falls back
	 * to the locator download.
	 */
	protected void checkMigration() {
		try {
			if (!NetworkUtils.isOnline(getActivity()) && !downloadManager.isExpansionDelivered()) {
				scheduleDownloadCheck();
				return;
			}
			DownloadManager2.getInstance(getActivity()).enqueue(findCurrentContent(), handler);
		} catch (Exception e) {
			scheduleDownloadCheck();
		}
	}

	protected void checkObbState() {
		// Stores the version code once, the first time this state is reached
		if (preferences.getInt("OBB_VERSION") == -1) {
			PackageInfo info;
			try {
				// If the package is not found, only a log line is written. OBB_VERSION stays -1,
				// so storing is tried again next time.
				info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				preferences.putInt("OBB_VERSION", info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.logInfo(TAG, "Cannot find own package! MAYDAY!");
			}
		}
		// Zeroing the minimum duration makes 876416 fire at once, and clearing adsBlocked lets the
		// checks run again.
		minSplashDuration = 0;
		adsBlocked = false;
		messageHandler.sendEmptyMessageDelayed(876416, minSplashDuration);
	}

	/**
	 * Restarts the locator download by stopping it before starting, then reports an
	 * install-failure event for the current pack.
	 */
	protected void scheduleDownloadCheck() {
		hideInitLayout();
		downloadManager.stopDownload();
		
		downloadManager.startDownload();
		ContentItem item = new PackDao(getActivity()).findCurrent();
		AnalyticsTracker.sendContentEvent(getActivity(), "Install failed", item);
	}
}
