/*
 * Hosts each main screen as a fragment in mainLayout, between a right drawer holding MenuFragment
 * and a left drawer. It also runs startup chores. onCreate handles a notification intent, builds
 * the layout, and does either first-start setup or a one-time migration. It then detects version
 * changes to re-import the bundled exercise JSON and shows the splash fragment. Screen switches go
 * through showFragmentInternal, which uses updateMenuState to decide whether each drawer can be
 * swiped open and tells the menu fragment about the change. Key and touch events are offered to
 * the current fragment before normal dispatch, and three broadcast receivers live from onStart to
 * onStop.
 */
package com.pelrotia.app.grade5.math;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.screens.BaseSplashFragment;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.screens.MenuFragment;
import com.pelrotia.app.grade5.math.screens.ResultFragment;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.screens.TutorialFragment;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.util.json.JsonContentImporter;
import com.pelrotia.app.grade5.math.util.license.ContestClient;
import com.pelrotia.app.grade5.math.notifications.NotificationScheduler;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.BaseFragmentActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class NavigationActivity extends BaseFragmentActivity {

    private static final String logTag = NavigationActivity.class.getName();
    private MenuDrawer rightMenu;
    private MenuDrawer leftMenu;
    private View drawerHandle;
    /**
     * Both flags are written only by updateMenuState; the left one is true only when the right one
     * is and the current screen is an ExerciseFragment.
     */
    private boolean rightMenuEnabled;
    private boolean leftMenuEnabled;
    /**
     * Built once in setupLayout and placed in menu_frame; it is told about screen changes and
     * receives every key event.
     */
    private MenuFragment lessonListFragment;
    /**
     * Null until onCreate assigns it after setupLayout, so each helper that reads it must run
     * after that point.
     */
    private Preferences preferences = null;
    /**
     * Created with the activity and registered only between onStart and onStop.
     */
    private final BroadcastReceiver connectivityReceiver = new NavigationRefreshReceiver(this);
    private final BroadcastReceiver campaignDeletedReceiver = new CampaignDeleteReceiver(this);
    private final BroadcastReceiver campaignUpdateReceiver = new AdPromptReceiver(this);

    ContestClient updateObservable;

    /**
     * Runs only when checkVersionChange sees a new version code. It stores an empty registration
     * id. It re-imports the bundled json only if the stored OBB_VERSION is below the current
     * version code and PackDao reports the full size. For example, stored 40 and current 42
     * imports the json and stores 42, while a second call for 42 imports nothing.
     */
    private void migrateDataToVersion(int currentVersion) {
        preferences.putString(Preferences.ContentKey.GCM_REGISTRATION_ID, "");

        PackDao dao = new PackDao(this);

        boolean shouldImportData = preferences.getInt("OBB_VERSION") < currentVersion && dao.hasFullSize();
        if (shouldImportData) {
            JsonContentImporter.importFromStream(getResources().openRawResource(R.raw.json), this);
            preferences.putInt("OBB_VERSION", currentVersion);
        }
    }

    private void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigation);

        // Both drawers are attached behind the content; which one responds to swipes is set later
        // by updateMenuState.
        rightMenu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, MenuDrawer.MENU_DRAG_WINDOW);
        rightMenu.setMenuView(R.layout.menu_frame);
        rightMenu.setMenuSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuWidth));
        rightMenu.setDropShadow(R.drawable.drawer_shadow_right);
        rightMenu.setDropShadowSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuShadow));

        leftMenu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        leftMenu.setMenuView(R.layout.lesson_frame);
        // The left drawer is sized to the display width minus dpToPx(40), so it is narrower than
        // the screen.
        leftMenu.setMenuSize(DisplayUtils.getDisplaySize(this).x - DisplayUtils.dpToPx(40));
        leftMenu.setDropShadow(R.drawable.drawer_shadow_left);
        leftMenu.setDropShadowSize(getResources().getDimensionPixelSize(R.dimen.slidingMenuShadow));
        leftMenu.setMaxAnimationDuration(1000);

        FragmentManager fragmentManager = getFragmentManager();

        lessonListFragment = new MenuFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The menu fragment goes into the right drawer's menu_frame once, whatever screen is in
        // mainLayout.
        fragmentTransaction.replace(R.id.menu_frame, lessonListFragment).commit();
        drawerHandle = findViewById(R.id.drawerHandle);
    }

    /**
     * The right drawer and its handle follow the flag. The left drawer is enabled only when the
     * flag is true and the fragment is an ExerciseFragment; for example, (true,
     * ChapterListFragment) enables only the right drawer. Disabled drawers get TOUCH_MODE_NONE, so
     * swipes cannot open them.
     */
    private void updateMenuState(boolean isRightMenuEnabled, BaseFragment fragment) {
        this.rightMenuEnabled = isRightMenuEnabled;
        this.leftMenuEnabled = isRightMenuEnabled && fragment instanceof ExerciseFragment;
        drawerHandle.setVisibility(this.rightMenuEnabled ? View.VISIBLE : View.GONE);
        rightMenu.setTouchMode(this.rightMenuEnabled ?
                MenuDrawer.TOUCH_MODE_BEZEL :
                MenuDrawer.TOUCH_MODE_NONE);
        leftMenu.setTouchMode(this.leftMenuEnabled ?
                MenuDrawer.TOUCH_MODE_BEZEL :
                MenuDrawer.TOUCH_MODE_NONE);
    }

    /**
     * The URL tag closes this activity, opens the URL with ACTION_VIEW and records analytics. The
     * app tag only records analytics, and a missing or other tag does nothing. onCreate keeps
     * running after finish() is called here.
     */
    private void handleNotificationIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String tag = intent.getStringExtra("NOTIFICATION_TAG");
            if (tag != null && tag.equals(
                    "NOTIFICATION_TAG_OPEN_URL")) {

                // finishes current activity and open desired url
                finish();
                String notificationUrl = intent
                        .getStringExtra("NOTIFICATION_RECEIVED_URL");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notificationUrl)));

                AnalyticsTracker.sendNotificationEvent(getApplicationContext(), "URL opened");
            } else if (tag != null && tag
                    .equals("NOTIFICATION_TAG_OPEN_APP")) {
                AnalyticsTracker.sendNotificationEvent(getApplicationContext(), "App opened");
            }
        }
    }

    private void setupUpdateObserver() {
        updateObservable = new ContestClient(this);
        updateObservable.addObserver(new CoinsObserver(this));
    }

    /**
     * Shown only for a French locale and when the network is connected.
     */
    private void maybeShowNotification() {
        boolean isFrenchLocale = LocaleUtil.isFrenchLocale();
        if (isFrenchLocale && NetworkUtils.isConnected(this)) {
            new NotificationScheduler(this).show();
        }
    }

    /**
     * Runs only on the very first start, before FIRST_STARTUP is stored; it seeds the calculator
     * setting from a resource and imports the bundled json.
     */
    private void setupFirstStartPreferences() {
        preferences.putBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR,
                Boolean.valueOf(getResources().getBoolean(R.bool.scientific_calculator)));

        // Import exercises from the bundled json
        JsonContentImporter.importFromStream(getResources().openRawResource(R.raw.json), this);
    }

    /**
     * Compares the stored version code (0 when absent) with the installed one, and stores and
     * migrates on any difference. A fresh install therefore also runs migrateDataToVersion once,
     * and an unchanged version does nothing.
     */
    private void checkVersionChange() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            int currentVersion = info.versionCode;
            // version code of the last launch
            long appVersion = preferences.getLong("ilfaitfroidaujourdhui", 0L);
            if (appVersion != currentVersion) {
                preferences.putLong("ilfaitfroidaujourdhui", currentVersion);

                // migrate some data at each update
                migrateDataToVersion(currentVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logInfo(logTag, "Cannot find own package! MAYDAY!");
        }
    }

    /**
     * Overridable; the default first screen is the splash screen.
     */
    protected BaseFragment createDefaultFragment() {
        return BaseSplashFragment.createSplashScreen();
    }

    public void showFragment(BaseFragment fragment) {
        showFragmentWithAnim(fragment, R.animator.zoom_appear, R.animator.zoom_disappear);
    }

    public void showFragmentWithAnim(BaseFragment fragment, int enterAnim, int exitAnim) {
        showFragmentInternal(fragment, enterAnim, exitAnim, false);
    }

    /**
     * Replaces whatever is in mainLayout and commits at once. Result and splash screens keep both
     * drawers disabled. Every other screen enables them and, except for the first screen shown
     * from onCreate, notifies the menu fragment.
     */
    public void showFragmentInternal(BaseFragment fragment, int enterAnim, int exitAnim,
                                     boolean firstInit) {
        Logger.logVerbose(logTag, "showFragment " + fragment.toString());

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);

        fragmentTransaction.replace(R.id.mainLayout, fragment);
        fragmentTransaction.commit();

        boolean keepMenuClosed = fragment instanceof ResultFragment || fragment instanceof BaseSplashFragment;
        if (keepMenuClosed) {
            updateMenuState(false, fragment);
        } else {
            updateMenuState(true, fragment);
            if(!firstInit) {
                lessonListFragment.onScreenChanged(fragment);
            }
        }
    }

    /**
     * Resolves the chapter through ContentDao and shows its chapter list with only an exit
     * animation.
     */
    public void showLessonById(String chapterUfid) {
        ContentDao dao = new ContentDao(this);
        BaseFragment chapterListFragment = ChapterListFragment.newInstance(dao.findByUniqueId(chapterUfid));
        showFragmentExit(chapterListFragment);
    }

    /**
     * Reapplies the drawer rules to whatever fragment is currently in mainLayout.
     */
    public void setMenuEnabled(boolean enable) {
        updateMenuState(enable, getCurrentFragment());
    }

    @Override
    public String onScreenshotSaved(String path) {
        getCurrentFragment().onScreenshotSaved(path);
        return path;
    }

    public MenuDrawer getRightMenu() {
        return rightMenu;
    }

    /**
     * A zero animation id means no animation, so the new screen appears without an enter effect
     * while the old one zooms out; showFragmentEnter does the reverse.
     */
    public void showFragmentExit(BaseFragment fragment) {
        showFragmentWithAnim(fragment, 0, R.animator.zoom_disappear);
    }

    public MenuDrawer getLeftMenu() {
        return leftMenu;
    }

    public void showFragmentEnter(BaseFragment fragment) {
        showFragmentWithAnim(fragment, R.animator.zoom_appear, 0);
    }

    public boolean isLeftMenuEnabled() {
        return leftMenuEnabled;
    }

    /**
     * Every key event is first offered to the current fragment and to the menu fragment. Anything
     * they throw is swallowed, and the event is always dispatched normally afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        try {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.handleKeyUp(event);
            }
            lessonListFragment.handleKeyUp(event);
        } catch (Throwable ignored) {
            // don't want to break the real key event
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean dispatchTouchEvent;
        // Action 3 is MotionEvent.ACTION_CANCEL. Only cancel and up events are offered to the
        // current fragment; if it returns false, the event is kept from the views and false is
        // returned. All other actions are dispatched untouched.
        if (event.getAction() == 3 ||
                event.getAction() == MotionEvent.ACTION_UP) {

            boolean shouldDispatch = true;

            try {
                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    shouldDispatch = currentFragment.handleTouch(event);
                }
            } catch (Throwable ignored) {
                // don't want to break the real touch event
            }

            if (shouldDispatch) {
                dispatchTouchEvent = super.dispatchTouchEvent(event);
            } else {
                return false;
            }
        } else {
            dispatchTouchEvent = super.dispatchTouchEvent(event);
        }

        return dispatchTouchEvent;
    }

    public boolean isRightMenuEnabled() {
        return rightMenuEnabled;
    }

    /**
     * The right drawer toggles only while the left one is closed, so this call never opens both
     * together.
     */
    public void toggleMenu() {
        if (!leftMenu.isMenuVisible()) {
            rightMenu.toggleMenu();
        }
    }

    public View getDrawerHandle() {
        return drawerHandle;
    }

    public void showHomeFragment() {

        BaseFragment themeListFragment = ThemeListFragment.createThemeListFragment();
        showFragmentExit(themeListFragment);
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /**
     * Back closes an open drawer, checking the right one first; otherwise it asks the current
     * fragment to refresh. It never calls super, so back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        if (rightMenu.isMenuVisible()) {
            rightMenu.toggleMenu();
        } else if (leftMenu.isMenuVisible()) {
            leftMenu.toggleMenu();
        } else {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleNotificationIntent();
        setupLayout(savedInstanceState);
        LocaleUtil.init(getApplicationContext());

        // Must be set here, before the first-start, migration and version checks below, which all
        // read or write it.
        preferences = Preferences.getInstance(getApplicationContext());

        boolean firstStartUpValue = preferences.getBoolean(Preferences.PrefKey.FIRST_STARTUP, false);
        boolean noMigrationDataFor3 = !preferences.getBoolean(Preferences.PrefKey.MIGRATION_3_0, false);

        // A first start runs setup; an existing install without the 3.0 marker goes through the ad
        // check instead. Writing both flags right after makes each branch run at most once per
        // install.
        if (!firstStartUpValue) {
            setupFirstStartPreferences();
        } else if (noMigrationDataFor3) {
            // Migration from 2.x to 3.x
            BannerAdController.disableAdsIfPurchased(getApplicationContext());
        }

        preferences.putBoolean(Preferences.PrefKey.FIRST_STARTUP, Boolean.valueOf(true));
        preferences.putBoolean(Preferences.PrefKey.MIGRATION_3_0, Boolean.valueOf(true));

        checkVersionChange();
        maybeShowNotification();
        DownloadManager2.getInstance(getApplicationContext());
        setupUpdateObserver();

        BaseFragment defaultFragment = createDefaultFragment();
        showFragmentInternal(defaultFragment, R.animator.zoom_appear, R.animator.zoom_disappear, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the drawers only when the tutorial is not showing and the right
        // drawer is enabled; the event is then consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_MENU &&
                !TutorialFragment.shown &&
                isRightMenuEnabled()) {
            this.toggleMenu();
        } else {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    /**
     * After a restore, a leftover tutorial is skipped and any exercise overlay fragment is
     * removed, so neither comes back from saved state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        Fragment tutorialFragment = getFragmentManager().findFragmentById(R.id.tutorialLayout);
        if (tutorialFragment != null) {
            ((TutorialFragment) tutorialFragment).skip();
        }
        Fragment exerciseFragment = getFragmentManager().findFragmentById(R.id.exercice_overlay);
        if (exerciseFragment != null) {
            getFragmentManager().beginTransaction().remove(exerciseFragment).commit();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The connectivity receiver listens to the system broadcast and the campaign receivers to
        // the app's Broadcasts channel; onStop unregisters all three.
        IntentFilter intentFilter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        Broadcasts.registerReceiver(this, Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_DELETED,
                campaignDeletedReceiver);
        Broadcasts.registerReceiver(this, Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE,
                campaignUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        Broadcasts.unregisterReceiver(this, campaignDeletedReceiver);
        Broadcasts.unregisterReceiver(this, campaignUpdateReceiver);
    }
}
