/*
 * Home screen fragment listing the chapters of the current pack, with buttons for the player,
 * score, options, gift and power-ups. onCreate loads the current pack, the player store and the
 * power-ups flag, and registers two receivers: one rebuilds the chapter list on DATA_RESETTED, the
 * other redraws the gift button on COINS_UPDATED; onDestroy unregisters both. onViewCreated finds
 * the views and binds their clicks. onResume redraws the chapters, gift and power-ups buttons,
 * then runs the license checks. Subclasses decide what a refresh does and how the library button
 * behaves.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.CoinsRefillActivity;
import com.pelrotia.app.grade5.math.GameActivity;
import com.pelrotia.app.grade5.math.GameComeBackActivity;
import com.pelrotia.app.grade5.math.NoticePopupActivity;
import com.pelrotia.app.grade5.math.ParentMailActivity;
import com.pelrotia.app.grade5.math.PlayerListActivity;
import com.pelrotia.app.grade5.math.PowerUpsActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.ScorePopupActivity;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.license.ContestClient;
import com.pelrotia.app.grade5.math.util.license.LoginManager;
import com.pelrotia.app.grade5.math.util.powerups.DailyPowerUps;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ItoochImageView;
import com.pelrotia.app.grade5.math.widget.ThemeCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the list of chapters within current content
 */
public abstract class ThemeListFragment extends BaseFragment implements View.OnClickListener
{
    protected TextView playerNameView;
    protected LinearLayout themeListLayout;
    protected TextView chapterTitle;
    protected View libraryButton;
    protected View optionsButton;
    protected View scoreButton;
    protected ImageButton giftButton;
    protected TextView pastilleBadge;
    protected ImageButton powerUpsButton;

    protected Preferences userSettings;
    /**
     * Current pack, loaded once in onCreate; its uid selects the chapters and its name becomes the
     * chapter title.
     */
    protected ContentItem dataStore;
    /**
     * Set in onViewCreated only when a login provider is configured. In this file it is only
     * tested for null, to choose between the logout dialog and the player list.
     */
    protected LoginManager playerDialogHelper;
    /**
     * Source of the current player, whose counters drive the gift image, the badge and the
     * power-ups image.
     */
    protected PlayerDao powerUpsStore;
    /**
     * When false, the gift, badge and power-ups views are hidden, and both refresh methods for
     * them change nothing.
     */
    protected boolean powerUpsEnabled;

    /**
     * Both receivers hold this fragment and are paired with onCreate/onDestroy, so they live as
     * long as the fragment, not as long as its view.
     */
    private final BroadcastReceiver resetReceiver = new ResetReceiver(this);
    private final BroadcastReceiver coinsReceiver = new CoinsReceiver(this);

    /**
     * Starts the specified activity with a zoom transition
     * @param activityClass activity to start
     */
    private void launchActivity(Class<?> activityClass) {
        // The zoom transition is set right after startActivity, so it replaces the default
        // animation of this launch.
        final Intent intent = new Intent(getActivity(), activityClass);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    /**
     * Single-content apps get the variant that backgrounds the task and hides the library; all
     * others get the variant that opens the library.
     */
    public static BaseFragment createThemeListFragment() {
        return LocaleUtil.isSingleContentApp() ? new BackgroundThemeListFragment() :
                new LibraryThemeListFragment();
    }

    @Override
    public void onValidClick(View view) {
        super.onValidClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.playerName:
                // With a login provider set, tapping the player name offers logout instead of the
                // player list.
                if (null != playerDialogHelper) {
                    showPlayerDialog();
                } else {
                    launchActivity(PlayerListActivity.class);
                }
                break;
            case R.id.powerUps:
                launchActivity(PowerUpsActivity.class);
                break;
            case R.id.imageButtonScore:
                launchActivity(ScorePopupActivity.class);
                break;
            case R.id.giftButton: {
                // Checks run in order: available coins or a claimable reward opens the game; a
                // player under the limit with nothing remaining is offered a refill; anyone else
                // gets the come-back screen. E.g. not available, no reward, under limit, nothing
                // remaining opens CoinsRefillActivity.
                final Lifelines player = powerUpsStore.getCurrentPlayer();
                if (player.isAvailable() || ContestClient.canClaimReward(getActivity())) {
                    launchActivity(GameActivity.class);
                } else if (player.isUnderLimit() && !player.hasRemaining()) {
                    launchActivity(CoinsRefillActivity.class);
                } else {
                    launchActivity(GameComeBackActivity.class);
                }
                break;
            }
            case R.id.imageButtonOptions:
                getNavigation().toggleMenu();
                break;
        }
    }

    /**
     * Checks whether player's license has expired and display an alert dialog
     * if need be
     */
    protected void checkLicenseExpiry() {
        // The message reads key B before both keys are set to null below, so this order has to
        // stay.
        if (dataStore.isTrialEnded()) {
            final String message = getString(R.string.content_license_expired,
                    dataStore.getDecodedKeyB());
            Dialogs.showAlert(getActivity(), message,
                    new LicenseDialogListener(this));
            dataStore.setEncodedKeyB(null);
            dataStore.setEncodedKeyA(null);
            // Clearing the keys only changes dataStore in memory; this update stores the change.
            PackDao cas = new PackDao(getActivity());
            cas.update(dataStore);
        }
    }

    /**
     * Update gift button depending on number of coins a player has
     */
    protected void refreshGiftButton() {
        Lifelines player = powerUpsStore.getCurrentPlayer();
        if (null != player && powerUpsEnabled) {
            // A claimable reward wins: alert image and hidden badge. Otherwise available coins
            // give the normal image and no coins the gray one. E.g. eligible=false,
            // isAvailable=true, hasRemaining=true shows button_gift with the badge visible.
            final boolean eligible = ContestClient.canClaimReward(getActivity());
            final boolean available = player.isAvailable() && !eligible;
            int image = eligible ? R.drawable.button_gift_alert :
                    available ? R.drawable.button_gift : R.drawable.button_gift_gray;
            giftButton.setImageResource(image);

            pastilleBadge.setVisibility((player.hasRemaining() && !eligible) ? View.VISIBLE : View.GONE);
            // The badge text is set even when the badge is hidden.
            pastilleBadge.setText(player.getRemainingText());
        }
    }

    /**
     * Updates the power-ups button according to current player's preferences
     */
    protected void refreshPowerUpsButton() {
        Lifelines player = powerUpsStore.getCurrentPlayer();
        if (null != player && powerUpsEnabled) {
            // The image marks whether the player holds any power-up; a player with none gets the
            // empty variant.
            int powerUpsImage = player.hasAny() ? R.drawable.button_home_power :
                    R.drawable.button_home_power_none;
            powerUpsButton.setImageResource(powerUpsImage);
        }
    }

    /**
     * Builds and adds one button per chapter in current content into the
     * theme list layout.
     */
    protected void refreshThemes() {
        // All cells are removed before adding, so repeated calls from onResume and the reset
        // receiver do not stack duplicate chapters.
        List<Lesson> items = buildThemeItems();
        themeListLayout.removeAllViews();
        for (Lesson chapter : items) {
            themeListLayout.addView(ThemeCellView.
                    create(getActivity(), chapter));
        }
    }

    /**
     * Builds chapters list that needs to be shown. This includes promoted
     * chapters + chapters available in student current content
     * @return a list of chapter items
     */
    protected List<Lesson> buildThemeItems() {
        final ContentDao contentDao = new ContentDao(getActivity());
        List<Lesson> items = contentDao.listByContentUid(dataStore.getUid());

        final QuizDao quizDao = new QuizDao(getActivity());
        // Promoted chapters come first. With current chapters [A, B] and an enabled quiz whose
        // content holds [P], the result is [P, A, B]. Without an enabled quiz, only the current
        // chapters are returned.
        final PromoItem quiz = quizDao.findEnabled();
        if (null != quiz) {
            final List<Lesson> promo = contentDao.listByContentUid(quiz.getContentId());
            // The promo list is extended in place, so the list that listByContentUid returns must
            // accept additions.
            promo.addAll(items);
            items = promo;
        }
        return items;
    }

    /**
     * Applies the custom font to the chapter title and player name
     */
    protected void hideChapterViews() {
        ArrayList<View> views = new ArrayList<View>(10);
        views.add(chapterTitle);
        views.add(playerNameView);
        (new FontUtil(views)).apply();
        views.clear();
    }

    /**
     * Shows a user profile dialog (login profile management)
     */
    protected void showPlayerDialog() {
        new LoginManager(getActivity()).confirmLogout();
    }

    @Override
    protected ItoochImageView.Mode getImageMode()
    {
        return ItoochImageView.Mode.ONLY_WAIT;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setPendingMessage(getString(R.string.theme_list_activity));

        userSettings = Preferences.getInstance(getActivity());
        // dataStore is assigned only here, so it keeps the pack found when the fragment was
        // created.
        dataStore = (new PackDao(getActivity())).findCurrent();
        powerUpsStore = new PlayerDao(getActivity());
        powerUpsEnabled = LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.POWER_UPS_ENABLED);

        Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.DATA_RESETTED, resetReceiver);
        Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.COINS_UPDATED, coinsReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater theInflater, ViewGroup theParent,
                             Bundle savedInstanceState)
    {
        return theInflater.inflate(R.layout.activity_theme_list, theParent, false);
    }

    @Override
    public void onDestroy() {
        Broadcasts.unregisterReceiver(getActivity(), resetReceiver);
        Broadcasts.unregisterReceiver(getActivity(), coinsReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The view fields are dropped along with the view hierarchy. The chapter cells are removed
        // before the layout reference is released.
        libraryButton = null;
        optionsButton = null;
        scoreButton = null;
        chapterTitle = null;
        playerNameView = null;
        themeListLayout.removeAllViews();
        themeListLayout = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SoundPlayer.playSound(getActivity(), R.raw.tableaufast);

        // Runs before the refreshes below, which read the player afterwards.
        DailyPowerUps.grantDailyPowerUps(getActivity());

        showGreeting(playerNameView);
        hideChapterViews();
        refreshThemes();
        refreshGiftButton();
        refreshPowerUpsButton();

        // License checks come last, after the screen is drawn; checkLicenseExpiry may show an
        // alert and clear the pack keys.
        checkLicense();
        checkLicenseExpiry();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The license is validated only when isLicenseValid reports it valid. The parent mail and
        // notice popups are requested on every start.
        LicenseDialogs helper = new LicenseDialogs(getActivity());
        if (helper.isLicenseValid()) {
            helper.validateLicense();
        }
        ParentMailActivity.show(getActivity());

        NoticePopupActivity.showNoticePopup(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        playerNameView = (TextView)getView().findViewById(R.id.playerName);
        themeListLayout = (LinearLayout)getView().findViewById(R.id.ListTheme);
        chapterTitle = (TextView)getView().findViewById(R.id.textViewChapterTitle);
        libraryButton = getView().findViewById(R.id.libraryButton);
        optionsButton = getView().findViewById(R.id.imageButtonOptions);
        scoreButton = getView().findViewById(R.id.imageButtonScore);
        giftButton = (ImageButton)getView().findViewById(R.id.giftButton);
        pastilleBadge = (TextView)getView().findViewById(R.id.pastille);
        powerUpsButton = (ImageButton)getView().findViewById(R.id.powerUps);

        Point display = DisplayUtils.getDisplaySize(getActivity());
        // A display wider than 480 px gets a left padding of dpToPx(40) and a top padding of 20.
        if (display.x > 480) {
            themeListLayout.setPadding(DisplayUtils.dpToPx(40),
                    20, 0, 0);
        }

        // The library button is not in this list; each subclass handles it on its own.
        View[] views = {optionsButton, scoreButton, playerNameView, giftButton, powerUpsButton};
        for (View next : views) {
            next.setOnClickListener(this);
        }
        if (!powerUpsEnabled) {
            giftButton.setVisibility(View.GONE);
            pastilleBadge.setVisibility(View.GONE);
            powerUpsButton.setVisibility(View.GONE);

            // With power-ups off, on phones only, the options button gets a 40 dp left margin.
            if (DisplayUtils.isPhone()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)optionsButton.getLayoutParams();
                params.leftMargin = DisplayUtils.dpToPx(40);
            }
        }

        chapterTitle.setText(dataStore.getName());

        playerDialogHelper = LoginManager.isProviderSet(getActivity()) ?
                new LoginManager(getActivity()) : null;
    }
}
