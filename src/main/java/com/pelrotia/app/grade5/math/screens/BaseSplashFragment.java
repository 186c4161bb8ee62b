/*
 * Splash screen base that holds the app on one screen until several independent checks finish,
 * then opens an interstitial ad or the next fragment. startSplashFlow starts the work: expansion,
 * migration and license checks set flags, and a worker thread refreshes campaigns. Results come
 * back as messages to SplashMessageHandler on the main thread or through broadcast receivers.
 * Every path that might finish calls proceedToNext, which does nothing until canProceed sees every
 * flag ready, and then waits out a two second minimum from startTime. Subclasses create
 * messageHandler, set up views, build the next screen and react to fatal download states.
 */
package com.pelrotia.app.grade5.math.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.InterstitialAdActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.BannerAdDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ads.SkinManager;
import com.pelrotia.app.grade5.math.util.expansion.ObbLocator;
import com.pelrotia.app.grade5.math.util.expansion.XAPKFileDownloader;
import com.pelrotia.app.grade5.math.util.license.LoginManager;
import com.pelrotia.app.grade5.math.util.license.NewsletterClient;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.verification.AppLicenseChecker;
import com.pelrotia.app.grade5.math.util.verification.LicenseResponses;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ProgressController;
import com.pelrotia.app.grade5.math.widget.ProgressWheel;
import com.pelrotia.app.grade5.math.widget.SplashWaitingMessage;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class BaseSplashFragment extends BaseFragment implements LicenseCheckerCallback
{
	protected static final String LOG_TAG = BaseSplashFragment.class.getName();

	/**
	 * Picks one of four subclasses: usesDownloadScreens chooses between the download pair and the
	 * splash pair, and needsExpansion chooses the expansion or no-expansion member of that pair.
	 */
	public static BaseFragment createSplashScreen()
	{
		BaseFragment result;
		
		final boolean needExpansion = LocaleUtil.needsExpansion();
		
		if (LocaleUtil.usesDownloadScreens())
		{
			result = needExpansion ? new ObbDownloadFragment() : new NoExpansionDownloadFragment();
		}
		else 
		{
			result = needExpansion ? new ExpansionSplashFragment() : new NoExpansionSplashFragment();
		}
		
		return result;
	}
	
    protected long minSplashDuration = 2000;
	// Handles messages from the background thread.
	protected static class SplashMessageHandler extends Handler
	{
		/**
		 * Weak, so a message queued for later does not keep a destroyed fragment alive;
		 * handleMessage drops messages once the fragment is collected or detached from its
		 * activity.
		 */
		WeakReference<BaseSplashFragment> messageTarget;

		public SplashMessageHandler(BaseSplashFragment ownder)
		{
			messageTarget = new WeakReference<BaseSplashFragment>(ownder);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			final BaseSplashFragment target = messageTarget.get();
			if (target == null || target.getActivity() == null)
			{
				return;
			}

			// Each code maps to one fragment call and unknown codes are ignored. 82736 and 638
			// both go to processPending, 638 with a key Set read from the message data. 807493
			// also opens the checkDone gate before trying to proceed.
			switch (msg.what)
			{
			case 9876:
				target.handleStatusMessage(msg);
				break;
			case 7537:
				target.updateDownloadProgress(msg.getData().getLong("OVERALL_TOTAL"), msg.getData().getLong("OVERALL_PROGRESS"),
						msg.getData().getLong("TIME_REMANING"), msg.getData().getFloat("CURRENT_SPEED"));
				break;
			case 2362:
				target.handleDownloadState(msg.getData().getInt("STATE"));
				break;
				
			case 82736:
				target.processPending(null);
				break;
				
			case 638:
				Set<String> keys = (Set<String>) msg.getData().getSerializable("");
				target.processPending(keys);
				break;
					
			case 807493:
				target.checkDone = true;
				target.proceedToNext();
				break;
				
			case 876416:
				target.proceedToNext();
				break;
				
			case 34878763:
				target.applySplashColors();
				break;
			}
		}
	}

	/**
	 * Not set here; ExpansionSplashFragment creates it in onCreate. Every delayed step of this
	 * class is posted to it, so clearing its queue cancels them all.
	 */
	protected Handler messageHandler;
	/**
	 * Set when startSplashFlow begins; proceedToNext measures the two second minimum from it.
	 */
	protected long startTime = 0;
    protected LoginManager networkChecker;
	private AppLicenseChecker licenseChecker;
	// Init layout with progress bar/status textview.
	protected View initLayout;
	/**
	 * Set by the background task when the campaign refresh fails, at the same time the
	 * connectivity receiver is registered.
	 */
	protected boolean needsSetup = false;
	/**
	 * canProceed gate: set by a successful campaign refresh, by message 807493 or by
	 * startSplashTimer, and cleared when a campaign update arrives.
	 */
	protected boolean checkDone = false;
	/**
	 * canProceed gate: set once expansion and license-key handling finish, or right away when
	 * AppStartup is disabled.
	 */
	protected boolean initDone = false;
	/**
	 * Last state passed to setStatusText, so a repeated state skips the text update.
	 */
	protected int lastState = -1;
	private BroadcastReceiver adCampaignReceiver;
	/**
	 * A NetworkStatusReceiver, registered only through registerConnectivityReceiver, so each
	 * unregister of it is wrapped in a catch.
	 */
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Final, so it is built in the constructor; it is a ConnectivityReceiver listening for
	 * campaign update broadcasts.
	 */
	private final BroadcastReceiver campaignUpdateReceiver;
	protected ObbLocator downloadManager;
	protected AppStartup expansionManager;
	// False while the retry dialog is showing.
	protected boolean dialogAllowed = true;
	/**
	 * True while a one-time purchase restore is pending; it blocks canProceed until processPending
	 * clears it.
	 */
	protected boolean migrationPending = false;
	/**
	 * Takes the license checker's result; while true, canProceed is blocked until allow clears it.
	 */
	protected boolean licenseInProgress = false;
	protected boolean adsBlocked = false;
	/**
	 * Set when an expansion update exists and the device is online, so processPending hands
	 * incoming keys to handleLicenseKeys.
	 */
	protected boolean licenseCheckPending = false;
	/**
	 * Set in onStop and cleared in onResume; it blocks navigation while the fragment is stopped.
	 */
	protected boolean stopped;
	protected View downloaderDashboard;
	/**
	 * When true, status progress given to the wheel is scaled by 0.25 instead of 1.
	 */
	protected boolean slowDownload = false;
	protected Preferences preferences;
	// Progress and status views in downloader dashboard.
	protected SplashWaitingMessage waitingMessage;
	protected TextView statusView;
	protected TextView appNameView;
	protected View splashLayout;
	protected TextView timeRemainingView;
	// Circular progress bar.
	protected ProgressController progressWheelController;
	protected ProgressBar progressBar;
	
	public BaseSplashFragment()
	{
		campaignUpdateReceiver = new ConnectivityReceiver(this);
	}
	
	// Handles the message sent by the background thread by setting the apropriate progress bar labels.
	private void handleStatusMessage(Message msg)
	{
		Bundle bundle = msg.getData();
		final int state = bundle.getInt("STATUS");
		// These status codes end connectivity monitoring. Unregistering a receiver that was never
		// registered throws, which is why any Throwable is swallowed.
		if (state == 333 || state == 776 || state == 8)
		{
			try
			{
				getActivity().unregisterReceiver(connectivityReceiver);
			}
			catch (Throwable e)
			{
				// If not registered.
			}
		}

		progressWheelController.handleStatus(msg, slowDownload ? 0.25 : 1);
	}

	private void processPending(Set<String> keys)
	{
		// Keys are null for message 82736; handleLicenseKeys then skips the upgrade choice but
		// still marks init done.
		if (licenseCheckPending)
		{
			handleLicenseKeys(keys);
		}

		if (migrationPending)
		{
			// This just needs to be called to restore purchases, but
			// StoreController
			// will use it to start all available downloaders.
			StoreController.restorePurchases(getActivity(), keys, false);

			// Clearing the flag before proceedToNext lets canProceed pass its migration gate.
			migrationPending = false;
			proceedToNext();
		}
	}

	// Shows the lite branding indicator when the feature is enabled and a pack is unlocked.
	private void updateBrandingIndicator()
	{
		View view = getView().findViewById(R.id.lite_branding_indicator);
		if (view != null)
		{
			boolean show = false;
			if (LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.LITE_BRANDING) && new PackDao(getActivity()).hasUnlocked())
			{
				show = true;
			}

			// Any other case uses INVISIBLE, so the indicator keeps its layout space.
			view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void initLicenseChecker()
	{
		licenseChecker = new AppLicenseChecker(getActivity());
		// A true return means a result is still outstanding; allow, dontAllow or applicationError
		// reports it later.
		licenseInProgress = licenseChecker.check(this);
	}

	private void checkMigration()
	{
		// Runs once: the preference is written as soon as the migration is scheduled, so a later
		// launch skips it even if the restore never completes. While offline, nothing is scheduled
		// and a later launch tries again.
		if (!preferences.getBoolean(Preferences.PrefKey.MIGRATION_3_1, false) && NetworkUtils.isOnline(getActivity()))
		{
			migrationPending = true;
			preferences.set(Preferences.PrefKey.MIGRATION_3_1, Boolean.valueOf(true));
		}
	}

	private void checkObbState()
	{
		// Must run before scheduleDownloadCheck, which uses expansionManager.
		expansionManager = AppStartup.create(getActivity(), messageHandler);
		long obbVersion = expansionManager.getObbVersion();

		// Example: version 0, or version 12 while offline, skips both branches and sets initDone.
		// Version 50 while offline discards the update and sets initDone. Any positive version
		// while online sets licenseCheckPending and returns, leaving initDone to
		// handleLicenseKeys.
		if (obbVersion > 0)
		{
			if (obbVersion > 40 && !NetworkUtils.isOnline(getActivity()))
			{
				AppStartup.discardUpdate(getActivity());
			}
			else if (NetworkUtils.isOnline(getActivity()))
			{
				licenseCheckPending = true;
				return;
			}
		}

		initDone = true;
	}

	private void scheduleDownloadCheck()
	{
		// Only acts when checkObbState or checkMigration left work pending. The old check is
		// cancelled and a new one runs after 1250 ms. Message 876416 retries proceedToNext after
		// 30000 ms, still subject to canProceed.
		if (migrationPending || licenseCheckPending)
		{
			expansionManager.cancelCheck();

			// Schedule a new check
			Runnable delayedDownloadCheck = new DelayedDownloadCheck(this);
			messageHandler.postDelayed(delayedDownloadCheck, 1250);
			messageHandler.sendEmptyMessageDelayed(876416, 30000);
		}
	}

	// Checks campaigns and updates configurations as needed in the background.
	void startBackgroundSetup()
	{
		// Each call starts a new thread; ConnectivityReceiver calls it again on every campaign
		// update.
		Thread setupThread = new Thread(new BackgroundSetupTask(this));
		setupThread.start();
	}

	final void registerConnectivityReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Called from the background task when the campaign refresh fails. The receiver stays
		// registered until a matching status message or onDestroyView removes it.
		getActivity().registerReceiver(connectivityReceiver, intentFilter);
	}
	
	// Applies the skin's text color and splash background, if provided.
	// Returns true if the splash background was applied.
	private boolean applySplashColors()
	{
		// Null when the skin defines no title color, which leaves the layout's own colors.
		final Integer fontColor = SkinManager.getColor("splashscreen_title_color");

		if (fontColor != null)
		{
			TextView textView = (TextView) getView().findViewById(R.id.initStatusText2);

			appNameView.setTextColor(fontColor);
			waitingMessage.setTextColor(fontColor);
			statusView.setTextColor(fontColor);
			timeRemainingView.setTextColor(fontColor);
			textView.setTextColor(fontColor);
			progressWheelController.setTextColor(fontColor);
		}
		
		waitingMessage.start();

		// A non-null resolver means the skin has its own splash background. The logos are then
		// hidden, the band color comes from the skin or falls back to the resource color, and the
		// background image is set.
		boolean applied = SkinManager.getImageResolver(getActivity(), R.drawable.splash_background) != null;
		if (applied)
		{
			getView().findViewById(R.id.imageViewItoochLogo).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.imageViewPoweredByPelrotia).setVisibility(View.INVISIBLE);

			final Integer bgColor = SkinManager.lookupColor(getActivity(), R.color.splash_background_band);
			int backgroundColor = bgColor != null ? bgColor.intValue() : getResources().getColor(R.color.splash_background_band);

			splashLayout.setBackgroundColor(backgroundColor);
			ImageView background = (ImageView) getView().findViewById(R.id.background);
			background.setImageResource(R.drawable.splash_background);
		}
		
		return applied;
	}

	protected void setStatusText(int id)
	{
		if (lastState != id)
		{
			lastState = id;
			statusView.setText(XAPKFileDownloader.getStateMessage(id));
		}
	}

	/**
	 * Sets the text representing the download progress.
	 */
	protected synchronized void updateDownloadProgress(long total, long progress, long timeRemaining, float avgSpeed)
	{
		timeRemainingView.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(timeRemaining)));
		// Byte counts are shifted right by 8 so they fit an int while keeping the same ratio.
		// Example: total 1073741824 and progress 536870912 become max 4194304 and progress
		// 2097152, half full.
		progressBar.setMax((int) (total >> 8));
		progressBar.setProgress((int) (progress >> 8));
	}

	// Updates the downloader dashboard or progresswheel depending on the new downloader state
	protected synchronized void handleDownloadState(int newState)
	{
		boolean showDashboard = true;
		boolean indeterminate = true;
		setStatusText(newState);
		// State 5 hands off to onFatalState and returns before the dashboard and bar are touched.
		// 7, 12 and 14 show a retry dialog. 8, 9, 15, 16, 18 and 19 also hide the dashboard. 4
		// only makes the bar determinate. Any unlisted state keeps the dashboard visible and the
		// bar indeterminate.
		switch (newState)
		{
		case 5:
			onFatalState();
			return;
		case 4:
			indeterminate = false;
			break;
		case 7:
		case 12:
		case 14:
			showErrorDialog(XAPKFileDownloader.getStateMessage(newState));
			indeterminate = false;
			break;
		case 8:
		case 9:
		case 15:
		case 16:
		case 18:
		case 19:
			indeterminate = false;
			showDashboard = false;
			if (newState == 9 || newState == 8)
			{
				showErrorDialog(R.string.internet_error);
			}
			else
			{
				showErrorDialog(R.string.state_failed_fetching_url);
			}
			break;
		}

		int visibility = showDashboard ? View.VISIBLE : View.GONE;
		// Visibility is only set when it changes.
		if (downloaderDashboard.getVisibility() != visibility)
		{
			downloaderDashboard.setVisibility(visibility);
		}
		
		progressBar.setIndeterminate(indeterminate);
	}

	protected abstract void setupViews();
	
	protected void showErrorDialog(int stringId)
	{
		// Only one dialog at a time: the flag stays false until RetryClickListener2 sets it back.
		// The dialog cannot be cancelled, so retry is the only way out.
		if (!dialogAllowed)
		{
			return;
		}

		dialogAllowed = false;

		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(stringId)
				.setPositiveButton(R.string.retry, new RetryClickListener2(this)).setCancelable(false).show();
	}

	/**
	 * Prepares the progress - downloader dashboard views.
	 */
	protected void showDownloadDashboard()
	{
		// Makes initLayout visible, which canProceed requires, and leaves the dashboard hidden
		// until a download state shows it.
		initLayout.setVisibility(View.VISIBLE);
		progressWheelController.setWheelVisibility(View.VISIBLE);
		progressWheelController.reset();
		downloaderDashboard.setVisibility(View.INVISIBLE);
		waitingMessage.start();
	}
	
	@Override
	public void allow(int reason)
	{
		// Access is recorded in preferences before the license gate is cleared and proceeding is
		// tried.
		Preferences.getInstance(getActivity()).set(Preferences.PrefKey.APPLICATION_ACCESS_CHECKED, Boolean.valueOf(true));

		licenseInProgress = false;
		proceedToNext();
	}

	protected void handleLicenseKeys(Set<String> keys)
	{
		// With keys, the upgrade is applied when the upgrade key is present and skipped otherwise;
		// null keys change nothing. Either way init is marked done.
		if (keys != null)
		{
			if (keys.contains(AppStartup.getUpgradeKey()))
			{
				AppStartup.applyUpgrade(getActivity());
			}
			else
			{
				AppStartup.skipUpgrade(getActivity());
			}
		}

		initDone = true;
		proceedToNext();
	}


	@Override
	public void dontAllow(int reason)
	{
		// Blocked users get a dialog whose runnable finishes the activity. Reason 561 is logged
		// and handled like allow. Any other reason leaves licenseInProgress unchanged.
		if (reason == LicenseResponses.BLOCKED)
		{
			Dialogs.showUnlicensedDialog(getActivity(), new FinishActivityRunnable(this));
		}
		else if (reason == 561)
		{
			AnalyticsTracker.sendLicensingEvent(getActivity(), "Not licensed " + reason);

			allow(0);
		}
	}

	protected void startSplashTimer()
	{
		// Called when ad campaign processing ends. With a skin background the splash stays up and
		// message 807493 sets checkDone after 2500 ms; otherwise checkDone is set at once.
		if (applySplashColors())
		{
			progressWheelController.reset();
			messageHandler.sendEmptyMessageDelayed(807493, 2500);
		}
		else
		{
			checkDone = true;
			proceedToNext();
		}
	}
	
	protected void startSplashFlow(Bundle savedInstanceState)
	{
		// Recorded first so the two second minimum counts from the start of the flow.
		startTime = System.currentTimeMillis();

		if (LoginManager.isProviderSet(getActivity()))
		{
			networkChecker = new LoginManager(getActivity());
			networkChecker.logoutIfExpired();
		}

		updateBrandingIndicator();

		NewsletterClient darthVader = new NewsletterClient(this.getActivity().getApplicationContext());

		// subscribe runs only when scheduleTimeout returns true.
		if (darthVader.scheduleTimeout())
		{
			darthVader.subscribe(null);
		}

		// Order matters: checkObbState creates expansionManager and may set licenseCheckPending,
		// checkMigration may set migrationPending, and scheduleDownloadCheck reads both. When
		// AppStartup is disabled, the init and migration gates are opened directly.
		if (AppStartup.isEnabled(getActivity()))
		{
			checkObbState();
			
			checkMigration();

			scheduleDownloadCheck();
		}
		else
		{
			initDone = true;
			migrationPending = false;
		}

		// The campaign refresh and license check start only after the flags above are set, because
		// their results go through proceedToNext.
		startBackgroundSetup();

		initLicenseChecker();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Return from the interstitial started in proceedToNext with request 2347; the next screen
		// is shown whatever the result code.
		if (requestCode == 2347)
			getNavigation().showFragmentWithAnim(createNextScreen(), 0, 0);
	}

	@Override
	public void onRefresh()
	{
		// A refresh request sends the task to the back instead of reloading.
		getActivity().moveTaskToBack(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setPendingMessage(getString(R.string.splash_screen_activity));

		preferences = Preferences.getInstance(getActivity());

		// Both receivers are created here, but only the two broadcast receivers are registered
		// now; onDestroyView unregisters all three.
		adCampaignReceiver = new AdCampaignEndReceiver(this);
		connectivityReceiver = new NetworkStatusReceiver(this);
		
		Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.ON_GOING_AD_CAMPAIGN_PROCESSING_END, adCampaignReceiver);
		Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE, campaignUpdateReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.itooch_splash_screen, container, false);
	}

	protected void releaseResources()
	{
		// Runs from proceedToNext and again from onDestroyView. Clearing handler messages cancels
		// pending ProceedRunnable, 807493 and 876416 posts.
		if (expansionManager != null)
		{
			expansionManager.release();
		}

		if (progressWheelController != null)
		{
			progressWheelController.release();
		}

		if (messageHandler != null)
		{
			messageHandler.removeCallbacksAndMessages(null);
		}

		waitingMessage.stop();
	}

	protected boolean canProceed()
	{
		// Every gate must be open: init and campaign checks done, not stopped, no license check,
		// ad block or migration pending, and initLayout not GONE.
		return initDone && !stopped && checkDone && !licenseInProgress && !adsBlocked && !isInitLayoutHidden() && !migrationPending;
	}
	
	protected void proceedToNext()
	{
		if (!canProceed())
		{
			return;
		}

		// Example: called 600 ms after startTime, it reposts itself through ProceedRunnable after
		// 1400 ms, and that run checks every gate again.
		final long duration = System.currentTimeMillis() - startTime;
		if (duration < 2000)
		{
			messageHandler.postDelayed(new ProceedRunnable(this), 2000 - duration);
		}
		else
		{
			releaseResources();

			BannerAdDao advertisement = new BannerAdDao(getActivity());
			// When a banner ad is available, this view is hidden and the interstitial opens;
			// onActivityResult then shows the next screen.
			if (advertisement.findNextAvailable() != null)
			{
				getView().setVisibility(View.GONE);
				InterstitialAdActivity.startForResult(this, 2347);
			}
			else
			{
				getNavigation().showFragment(createNextScreen());
			}
		}
	}

	protected abstract BaseFragment createNextScreen();

	protected boolean isInitLayoutHidden()
	{
		return initLayout.getVisibility() == View.GONE;
	}
	
	protected void hideInitLayout()
	{
		initLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void applicationError(int errorCode)
	{
		AnalyticsTracker.sendLicensingEvent(getActivity(), "Application error " + errorCode);

		allow(0);
	}

	protected abstract void onFatalState();
	
	@Override
	public void onDestroyView()
	{
		waitingMessage.stop();
		
		if (messageHandler != null)
		{
			messageHandler.removeCallbacksAndMessages(null);
		}

		// The license checker is destroyed only here, not in releaseResources.
		if (licenseChecker != null)
		{
			licenseChecker.destroy();
		}

		releaseResources();
		
		Broadcasts.unregisterReceiver(getActivity(), adCampaignReceiver);
		Broadcasts.unregisterReceiver(getActivity(), campaignUpdateReceiver);

		// connectivityReceiver may never have been registered, so failures are ignored.
		try
		{
			getActivity().unregisterReceiver(connectivityReceiver);
		}
		catch (Throwable e)
		{
			// If not registered.
		}
		
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (downloadManager != null)
		{
			downloadManager.resume();
		}

		// Coming back from a stop, proceeding is retried unless ads are blocked, and only when
		// there is no download or it has completed.
		if (stopped)
		{
			stopped = false;

			if (!adsBlocked)
			{
				if (downloadManager == null || downloadManager != null && downloadManager.isComplete())
				{
					proceedToNext();
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (downloadManager != null)
		{
			downloadManager.stop();
		}

		// Blocks canProceed while stopped; onResume clears it and retries.
		stopped = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceSate)
	{
		super.onViewCreated(view, savedInstanceSate);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressWheelController = new ProgressController((ProgressWheel) view.findViewById(R.id.installProgressBar));
		initLayout = view.findViewById(R.id.initLayout);
		statusView = (TextView) view.findViewById(R.id.statusText);
		waitingMessage = (SplashWaitingMessage) view.findViewById(R.id.initStatusText);
		appNameView = (TextView) view.findViewById(R.id.appNameTextView);
		downloaderDashboard = view.findViewById(R.id.downloaderDashboard);
		timeRemainingView = (TextView) view.findViewById(R.id.progressTimeRemaining);
		splashLayout = view.findViewById(R.id.splashLayout);
		// Everything starts hidden, and initLayout being GONE blocks canProceed until
		// showDownloadDashboard shows it.
		initLayout.setVisibility(View.GONE);
		progressWheelController.setWheelVisibility(View.GONE);
		downloaderDashboard.setVisibility(View.GONE);

		setupViews();

		// When setup should start, a display narrower than 480 pixels first shows a warning whose
		// OK button starts the flow. Example: a width of 320 shows the dialog, while 720 starts at
		// once. If shouldStartSetup is false, the flow is not started here.
		if (NetworkUtils.shouldStartSetup(getActivity()))
		{
			if(DisplayUtils.getDisplaySize(getActivity()).x < 480)
				new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.screen_not_match_title)
				.setMessage(R.string.screen_not_match)
				.setPositiveButton("Ok", new InitRetryListener(
						this, savedInstanceSate)).show();
			else startSplashFlow(savedInstanceSate);
		}
	}
}
