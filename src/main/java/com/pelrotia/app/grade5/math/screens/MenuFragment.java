/*
 * Builds the right-hand drawer menu. It hosts settings and follow-us child fragments, binds its
 * buttons and routes taps to activities, broadcasts, share helpers and billing. Which buttons show
 * depends on whether an exercise is on screen; updateVisibility recomputes this on the first
 * resume and whenever onScreenChanged is called. Drawer state callbacks connect the post-sharing
 * helper and start billing only while the drawer is open. The settings, follow-us and share
 * sections are kept mutually exclusive: opening one collapses the other two.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.pelrotia.app.grade5.math.ActivateLicenseActivity;
import com.pelrotia.app.grade5.math.PlayerListActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.StoreActivity;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Broadcasts.EventBroadcast;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;
import com.pelrotia.app.grade5.math.util.social.FacebookSharer;
import com.pelrotia.app.grade5.math.util.social.PlusSharer;
import com.pelrotia.app.grade5.math.util.social.TwitterSharer;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.ScreenshotTask;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ExpandableRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Set;

import net.simonvt.menudrawer.MenuDrawer;

public class MenuFragment extends BaseFragment implements View.OnClickListener, MenuDrawer.OnDrawerStateChangeListener{
	
	/**
	 * Receives messages from the billing helper. It holds the fragment only weakly, so a pending
	 * message does not keep a destroyed fragment alive, and it drops the message if the fragment
	 * is gone.
	 */
	private static class PurchaseHandler extends Handler {
		
		WeakReference<MenuFragment> menuRef;
		
		public PurchaseHandler(MenuFragment menu){
			super();
			menuRef = new WeakReference<MenuFragment>(menu);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MenuFragment menu = menuRef.get();
			if (menu != null){
				Bundle bundle = msg.getData();
				// Passes the restored item set from the message data to StoreController, then
				// stops the billing helper.
				StoreController.restorePurchases(menu.getActivity(), (Set<String>)bundle.getSerializable(""));
				menu.purchaseHelper.stop();
			}
		}
	};
	
	private static String TAG = MenuFragment.class.getName();
	
	ScrollView scrollView;
	private Button changePlayerButton;
	private Button restorePurchasesButton;
	private Button removeAdsButton;
	private Button privacyButton;
	private Button feedbackButton;
	private Button licenseButton;
	private Button shareButton;
	private ExpandableRelativeLayout shareMenu;
	private View shareFacebookView;
	private View shareTwitterView;
	private View shareGoogleView;
	private Button debugButton;
	private Button lessonButton;
	private Button blackboardButton;
	
	Button settingsButton;
	
	private Button followUsButton;
	
	private SettingsFragment settingsFragment;
	
	private FollowUsFragment followUsFragment;
	private FacebookSharer shareHelper;
	private PlusSharer feedHelper;
	
	/**
	 * Billing helper created in onCreate; started when the drawer opens and stopped when it
	 * closes, after a restore result, and in onDestroy.
	 */
	private AppStartup purchaseHelper;
	
	/**
	 * Whether the first-resume visibility pass has run; nothing resets it, so later resumes skip
	 * that pass.
	 */
	private boolean restored;
	
	/**
	 * Guards onDrawerOpened and onDrawerClosed so repeated state callbacks connect and start, or
	 * disconnect and stop, the helpers only once per open or close.
	 */
	private boolean drawerOpened = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it follows the fragment's life
	 * rather than its view's.
	 */
	private final BroadcastReceiver drawerReceiver = new MenuCloseReceiver(this);
	private final PurchaseHandler purchaseHandler = new PurchaseHandler(this);
	
	private void bindViews(){
		//bind views
		changePlayerButton = (Button)getView().findViewById(R.id.changePlayer);
		feedbackButton = (Button)getView().findViewById(R.id.feedback);
		followUsButton = (Button)getView().findViewById(R.id.followUs);
		shareButton = (Button)getView().findViewById(R.id.share);
		shareMenu = (ExpandableRelativeLayout) getView().findViewById(R.id.shareMenu);
		settingsButton = (Button)getView().findViewById(R.id.settings);
		licenseButton = (Button)getView().findViewById(R.id.license);
		restorePurchasesButton = (Button) getView().findViewById(R.id.restorePurchases);
		removeAdsButton = (Button)getView().findViewById(R.id.removeAdsButton);
		privacyButton = (Button)getView().findViewById(R.id.privacy);
		shareFacebookView = getView().findViewById(R.id.shareFacebook);
		shareTwitterView = getView().findViewById(R.id.shareTwitter);
		shareGoogleView = getView().findViewById(R.id.shareGoogle);
		lessonButton = (Button)getView().findViewById(R.id.lesson);
		blackboardButton = (Button)getView().findViewById(R.id.blackboard);
		
		debugButton = (Button)getView().findViewById(R.id.debugButton);
	}
	
	/**
	 * Listens to the right drawer's state and registers this fragment on the fourteen menu views;
	 * the debug button gets its own listener, and only in debug builds.
	 */
	private void setupListeners(){
		getNavigation().getRightMenu().setOnDrawerStateChangeListener(this);
		
		View[] views = { followUsButton, shareButton, settingsButton, changePlayerButton,
			licenseButton, removeAdsButton, restorePurchasesButton, privacyButton,
			feedbackButton, shareFacebookView, shareTwitterView, shareGoogleView,
			lessonButton, blackboardButton};
		
		for (View next: views){
			next.setOnClickListener(this);
		}
		
		if (NetworkUtils.isDebugBuild(getActivity().getApplicationContext())){
			debugButton.setOnClickListener(new DebugClickListener(this));
		}
	}
	
	/**
	 * Restoring needs a ready billing helper, which the shown code starts only when the drawer
	 * opens; otherwise a billing-unavailable dialog appears.
	 */
	private void restorePurchases(){
		if (purchaseHelper.isReady()){
			purchaseHelper.restorePurchases();
		} else {
			Dialogs.showBillingUnavailable(getActivity());
		}
	}
	
	private void toggleFollowUs(){
		followUsFragment.toggleMenu();
		shareMenu.collapse();
		settingsFragment.closeSettingsMenu();
	}
	
	/**
	 * Opening does not call an open method here: it only installs ScrollToSettingsListener on the
	 * settings fragment, which scrolls the settings button into view as the animation runs.
	 * Closing calls closeSettingsMenu. In both cases the other two sections collapse.
	 */
	private void toggleSettings(){
		if (!settingsFragment.isSettingsMenuOpen()){
			settingsFragment.setAnimatorUpdateListener(new ScrollToSettingsListener(this));
		} else {
			settingsFragment.closeSettingsMenu();
		}
		followUsFragment.collapseMenu();
		shareMenu.collapse();
	}
	
	private void toggleShare(){
		// When sharing is disabled in preferences, a dialog appears and every section keeps its
		// state.
		if (!Preferences.getInstance(getActivity()).isSharingAllowed()){
			Dialogs.showSharingUnavailable(getActivity());
		} else {
			shareMenu.toggle();
			followUsFragment.collapseMenu();
			settingsFragment.closeSettingsMenu();
		}
	}
	
	private void onDrawerOpened() {
		if (!drawerOpened){
			Logger.logVerbose(TAG, "onOpened");
			drawerOpened = true;
			
			feedHelper.connect();
			purchaseHelper.start();
			// While the right drawer is open the left drawer ignores touches; onDrawerClosed
			// restores bezel touch only if the left menu is enabled.
			getNavigation().getLeftMenu().setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		}
	}
	
	private void onDrawerClosed() {
		if (drawerOpened){
			Logger.logVerbose(TAG, "onClosed");
			drawerOpened = false;

			feedHelper.disconnect();
			purchaseHelper.stop();
			if (getNavigation().isLeftMenuEnabled()){
				getNavigation().getLeftMenu().setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
			}
		}
	}
	
	@Override
	public void handleKeyUp(KeyEvent event) {
		settingsFragment.handleKeyUp(event);
	}
	
	@Override
	public void onValidClick(View view) {
		super.onValidClick(view);
		
		// Change player, lesson, blackboard, feedback and license close the drawer after acting.
		// The section toggles, share targets and privacy leave it open, and remove ads closes it
		// only when online.
		switch(view.getId()){
		case R.id.changePlayer:{
			getActivity().startActivity(new Intent(getActivity(), PlayerListActivity.class));
			getNavigation().getRightMenu().closeMenu();
			break;
		}
		case R.id.lesson:{
			Broadcasts.broadcastEvent(getActivity(), EventBroadcast.LESSON_ASKED);
			getNavigation().getRightMenu().closeMenu();
			break;
		}
		case R.id.blackboard:{
			Broadcasts.broadcastEvent(getActivity(), EventBroadcast.BLACKBOARD_ASKED);
			getNavigation().getRightMenu().closeMenu();
			break;
		}
		case R.id.feedback:{
			// Feedback starts a screenshot task on the main layout view.
			new ScreenshotTask(getActivity(), getNavigation()).execute((View) getActivity().findViewById(R.id.mainLayout));
			getNavigation().getRightMenu().closeMenu();
			break;
		}
		case R.id.followUs:{
			toggleFollowUs();
			break;
		}
		case R.id.settings:{
			toggleSettings();
			break;
		}
		case R.id.share:{
			toggleShare();
			break;
		}
		case R.id.removeAdsButton:{
			openStore2();
			break;
		}
		case R.id.restorePurchases:{
			restorePurchases();
			break;
		}
		case R.id.shareFacebook:{
			shareHelper.shareFeed(getString(R.string.facebook_feed_title), 
					getString(R.string.facebook_feed_description), getString(R.string.otherapps_url), null);
			break;
		}
		case R.id.shareTwitter:{
			// The tweet is the feed message, a newline, then the other-apps URL.
			String message = getString(R.string.twitter_feed_message) + "\n";
			message+= getString(R.string.otherapps_url);
			TwitterSharer.shareText(getActivity(), message);
			break;
		}
		case R.id.shareGoogle:{
			feedHelper.sharePost(getString(R.string.googleplus_feed_message), getString(R.string.otherapps_url));
			break;
		}
		case R.id.license:{
			// The license screen opens only when online; the drawer closes either way.
			if (NetworkUtils.isOnline(getActivity())){
				startActivity(new Intent(getActivity(), ActivateLicenseActivity.class));
			} else {
				Dialogs.showNoConnection(getActivity());
			}
			getNavigation().getRightMenu().closeMenu();
			break;
		}
		case R.id.privacy:{
			WebViewActvity.open(getActivity(), getString(R.string.privacy_policy_url));
			break;
		}
		}
	}
	
	public void onScreenChanged(BaseFragment newScreen) {
		// Only an ExerciseFragment counts as being in an exercise; any other screen, including
		// null, does not.
		boolean inExercise = (newScreen instanceof ExerciseFragment);
		updateVisibility(inExercise);
	}
	
	public void updateVisibility(boolean inExercise) {
		// Collapses every section first, so a screen change never leaves one expanded.
		settingsFragment.closeSettingsMenu();
		followUsFragment.collapseMenu();
		shareMenu.collapse();
		
		boolean prepackagedLicense = LicenseDialogs.hasPrepackagedLicense(getActivity());
		changePlayerButton.setVisibility(inExercise ? View.GONE : View.VISIBLE);
		shareButton.setVisibility(LocaleUtil.isEnabled(getActivity(), 
				LocaleUtil.FeatureFlag.SHARE_ENABLED) && !inExercise ? View.VISIBLE : View.GONE);
		followUsButton.setVisibility(LocaleUtil.isEnabled(getActivity(), 
				LocaleUtil.FeatureFlag.FOLLOW_US_ENABLED) && !inExercise ? View.VISIBLE : View.GONE);
		settingsFragment.getResetDataButton().setVisibility(inExercise ? View.GONE : View.VISIBLE);

		// Restore purchases shows only when billing is available, outside an exercise, and with an
		// unlocked pack or banners being shown.
		boolean hasPurchases = AppStartup.isAvailable(getActivity())
				&& !inExercise && (new PackDao(getActivity()).hasUnlocked()
						|| BannerAdController.shouldShowBanner(getActivity()));
		restorePurchasesButton.setVisibility(!hasPurchases ? View.GONE : View.VISIBLE);
		
		updateRemoveAds(inExercise);		

		// The license button shows outside an exercise only when the license check fails and there
		// is no prepackaged license.
		boolean needsLicense = !inExercise && !LicenseClient.checkLicense(getActivity()) && !prepackagedLicense;
		licenseButton.setVisibility(needsLicense ? View.VISIBLE : View.GONE);
		privacyButton.setVisibility(inExercise ? View.GONE : View.VISIBLE);
		// Lesson shows only inside an exercise, and blackboard only inside one on a phone; change
		// player, privacy and reset data show only outside one.
		lessonButton.setVisibility(inExercise ? View.VISIBLE : View.GONE);
		lessonButton.setVisibility(inExercise ? View.VISIBLE : View.GONE);
		blackboardButton.setVisibility(inExercise && DisplayUtils.isPhone() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Offline, the no-connection dialog appears and the drawer stays open; online, the store
	 * launches and the drawer closes.
	 */
	protected void openStore2(){
		if (!NetworkUtils.isOnline(getActivity())){
			Dialogs.showNoConnection(getActivity());
		} else {
			StoreActivity.launch(getActivity(), true);
			getNavigation().getRightMenu().closeMenu();
		}
	}
	
	/**
	 * Remove ads is visible only outside an exercise, while banners should be shown, and with
	 * billing available; MenuCloseReceiver calls this with false after a restore.
	 */
	protected void updateRemoveAds(boolean inExercise){
		if ((inExercise) || 
				!BannerAdController.shouldShowBanner(getActivity())
				|| !AppStartup.isAvailable(getActivity())){
			removeAdsButton.setVisibility(View.GONE);
		} else {
			removeAdsButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook helper is told of each lifecycle step this fragment receives: create,
		// pause, resume, save state, stop and destroy.
		shareHelper = new FacebookSharer(getActivity());
		shareHelper.onCreate(savedInstanceState);
		
		feedHelper = new PlusSharer(getActivity());
		// purchaseHandler is a field initializer, so it already exists when it is handed to the
		// billing helper here.
		purchaseHelper = AppStartup.create(getActivity(), this.purchaseHandler);
		
		Broadcasts.registerReceiver(getActivity(), EventBroadcast.PURCHASED_ITEM_RESTORED, drawerReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu, container, false);
	}
	
	@Override
	public void onDestroy() {
		Broadcasts.unregisterReceiver(getActivity(), drawerReceiver);
		shareHelper.onDestroy();
		purchaseHelper.stop();
		super.onDestroy();
	}

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
		//don't care
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		switch (newState){
		case MenuDrawer.STATE_CLOSED:{
			// While the tutorial is shown, open and close are ignored, so the helpers are neither
			// connected nor started.
			if (!TutorialFragment.shown){
				onDrawerClosed();
			}
			break;
		}
		case MenuDrawer.STATE_CLOSING:{
			//ignore
			break;
		}
		case MenuDrawer.STATE_OPEN:{
			if (!TutorialFragment.shown){
				onDrawerOpened();
			}
			break;
		}
		// Dragging and opening both broadcast DRAWER_OPENING; closing is ignored.
		case MenuDrawer.STATE_DRAGGING:
		case MenuDrawer.STATE_OPENING:{
			Broadcasts.broadcastEvent(getActivity(), EventBroadcast.DRAWER_OPENING);
			break;
		}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		shareHelper.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		shareHelper.resume();
		// Runs updateVisibility on the first resume only, taking an enabled left menu to mean an
		// exercise is on screen; later changes come through onScreenChanged.
		if (!restored){
			boolean inExercise = getNavigation().isLeftMenuEnabled();
			updateVisibility(inExercise);
			restored = true;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		shareHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		shareHelper.onStop();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scrollView = (ScrollView)view;
		
		// Fragment transactions commit asynchronously, so the two child fragments may have no
		// views yet when this method returns.
		settingsFragment = new SettingsFragment();
		getFragmentManager().beginTransaction().replace(R.id.settingsLayout, settingsFragment).commit();
		
		followUsFragment = new FollowUsFragment();
		getFragmentManager().beginTransaction().replace(R.id.followUsLayout, followUsFragment).commit();
		
		bindViews();
		setupListeners();
		// The debug button shows only in debug builds, matching the listener set in
		// setupListeners.
		debugButton.setVisibility(NetworkUtils.isDebugBuild(getActivity().getApplicationContext()) ? View.VISIBLE : View.GONE);
	}
	
}
