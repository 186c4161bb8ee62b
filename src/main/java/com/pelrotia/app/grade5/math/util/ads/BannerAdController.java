/*
 * Drives the banner ad's show-and-hide cycle and offers static helpers for creating banners,
 * showing interstitials and switching ads off. A controller owns one banner view inside a
 * container. startRefresh posts the shared RefreshTask, which takes turns hiding the banner and
 * loading a new one through create. After the hide animation, HideBannerTask removes the banner.
 * When a load succeeds, BannerAdListener slides the banner in and schedules the next hide. Layout
 * broadcasts turn the connectivity receiver on and off through register and unregister, and
 * connectivity changes start or stop the cycle. All steps run on the Handler made with the
 * controller, so it must be built on a thread that has a Looper.
 */
package com.pelrotia.app.grade5.math.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;
import com.pelrotia.app.grade5.math.widget.BannerAdManager;
import com.pelrotia.app.grade5.math.widget.InterstitialAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.List;

/**
 * Encapsulates loading and unloading of the banner, scheduling, and so on.
 * <p>
 * This class will attempt to load and unload a banner at different intervals and perform the corresponding transitions
 * to provide a nice animation to the content. It tries to be as smart as possible (monitoring network connectivity, etc)
 * to avoid actions that are not necessary (no point in requesting an ad when there is no Internet, etc).
 */
public class BannerAdController {

    /**
     * Implemented by the receiver of banner events (e.g. Activities) that must be aware of the lifecycle of the banner.
     */
    public interface BannerListener {
        /**
         * Triggered when the banner becomes visible.
         */
        public void onBannerShown();

        /**
         * Triggered when the banner is hidden.
         */
        public void onBannerHidden();
    }

    /**
     * Context used for preferences, resources, broadcasts and receiver registration.
     */
    final Context context;
    /**
     * View group that holds the banner and is animated in and out; BannerAdListener casts its
     * layout params to RelativeLayout.LayoutParams, so it must sit in a RelativeLayout.
     */
    final ViewGroup container;

    /**
     * Pixel height from the bannerLayoutExoHeight dimension; it is both the slide distance and the
     * negative margin that parks the container off-screen.
     */
    final int bannerHeight;

    /**
     * Receiver of shown and hidden events; it may be null, every caller checks it first, and
     * release clears it.
     */
    BannerListener listener;

    /**
     * Whether the banner is currently visible.
     */
    boolean adVisible;

    /**
     * Banner attached to the container, or null when create declined to make one.
     */
    private BannerAdManager bannerView;

    final Handler handler = new Handler();

    /**
     * Online interactions counted by onNavigate; it is never reset.
     */
    private int counter = 0;

    public BannerAdController(Context context, ViewGroup adContainer) {
        this.context = context;
        this.container = adContainer;

        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.bannerLayoutExoHeight);

        // The receiver fields are declared further down, but Java runs every field initializer
        // before the constructor body, so they are already non-null here.
        Broadcasts.registerReceiver(context, Broadcasts.EventBroadcast.BANNER_LAYOUT_EXPANDED, expandedReceiver);
        Broadcasts.registerReceiver(context, Broadcasts.EventBroadcast.BANNER_LAYOUT_COLLAPSED, collapsedReceiver);
    }

    public static BannerAdManager create(Context context, ViewGroup adContainer) {
        return create(context, adContainer, null);
    }

    public static BannerAdManager create(Context context, ViewGroup adContainer, AdListener listener) {
        return create(context, adContainer, listener, false);
    }

    /**
     * Returns null when banners are not wanted, when the device is offline, or when requestAd
     * refuses the request; in the last case the view is detached and destroyed first.
     */
    public static BannerAdManager create(Context context, ViewGroup adContainer, AdListener listener, boolean isExercise) {
        // create the view to show
        BannerAdManager bannerView = null;
        if (shouldShowBanner(context) && NetworkUtils.isOnline(context)) {
            ViewGroup.LayoutParams bannerParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView = createBannerView(context, isExercise);

            adContainer.addView(bannerView.getView(), bannerParams);
            if (listener != null) {
                // react to events
                bannerView.setAdListener(listener);
            }

            // A false result means no load is under way, so the half-built view is torn down
            // instead of being left empty in the layout.
            if (!bannerView.requestAd(buildAdRequest(context))) {
                adContainer.removeView(bannerView.getView());
                bannerView.destroy();
                bannerView = null;
            }

        }
        return bannerView;
    }

    /**
     * Phones always get BANNER. Tablets get LEADERBOARD except on exercise screens, where they get
     * FULL_BANNER; so does any device that is neither phone nor tablet.
     */
    public static AdSize chooseAdSize(Context context, boolean isExercise) {
        AdSize result;
        if (DisplayUtils.isPhone()) {
            result = AdSize.BANNER;
        } else if (DisplayUtils.isTablet() && !isExercise) {
            result = AdSize.LEADERBOARD;
        } else {
            result = AdSize.FULL_BANNER;
        }

        return result;
    }

    /**
     * Nothing is shown here: InterstitialAdListener shows the ad once it loads, and nothing is
     * requested while offline.
     */
    public static void showInterstitial(Context context) {
        if (!NetworkUtils.isOnline(context)) {
            return;
        }

        // Create the interstitial.
        final InterstitialAdManager interstitial = new InterstitialAdManager(context);
        interstitial.setAdUnitId(context.getString(R.string.ads_interstitial_id));

        // Register for events to this interstitial.
        interstitial.setAdListener(new InterstitialAdListener(interstitial, context));

        // Load ads into the interstitial.
        interstitial.requestAd(buildAdRequest(context));
    }

    /**
     * Every request is tagged for child-directed treatment; debug builds also register test
     * devices so they receive test ads.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true);

        if (NetworkUtils.isDebugBuild(context)) {
            // register test devices
            builder.addTestDevice("3322C21755A52C095D451B5A8C35D8F6");
            builder.addTestDevice("3FC920F8B77F100E28D6E4469F490237");
            builder.addTestDevice("E99B43C2BE2F101414758A4C5DA95A1C");
            builder.addTestDevice("F9A2481109F60D2699C51F9FDF7825BB");
            builder.addTestDevice("CF48A92B906C7F1016B7BCE1B30B6EC9");
            builder.addTestDevice("05C53F71736FA365CD6E229F8FE3F104");
            builder.addTestDevice("5D9EF21D668637E59A576F77B193F9D6");
            builder.addTestDevice("4D0084D3A2C3C5A6897F8A7FAE4B73C7");
            builder.addTestDevice("92C5838FDC83F7D372252C1691BEA589");
        }

        return builder.build();
    }

    /**
     * Tells the rest of the app whether an interstitial is on screen, in the boolean extra
     * "displayed".
     */
    static void sendInterstitialToggle(Context context, boolean displayed) {
        Intent i = new Intent();
        i.putExtra("displayed", displayed);
        Broadcasts.broadcastAction(context, Broadcasts.ActionBroadcast.INTERSTITIAL_TOGGLE, i);
    }

    /**
     * Example: outside a supported region, a visible non-premium active promo item still makes
     * this true, but the result turns false once adsDisabled reports true.
     */
    public static boolean shouldShowBanner(Context context) {
        boolean result = LocaleUtil.isSupportedRegion();

        QuizDao qDao = new QuizDao(context);
        PromoItem active = qDao.findActive();
        if (active != null && active.isVisible() && !active.isPremium()) {
            result = true;
        }

        result = result && !adsDisabled(context);

        return result;
    }

    private static BannerAdManager createBannerView(Context context, boolean isExercise) {
        BannerAdManager bannerView = new BannerAdManager(context);
        bannerView.setAdUnitId(context.getString(R.string.ads_banner_id)); // ad unit id
        bannerView.setAdSize(chooseAdSize(context, isExercise));
        return bannerView;
    }

    /**
     * Stores a fixed marker in the purchase-token preference; adsDisabled treats that exact value
     * as ads off, and nothing here clears it.
     */
    public static void recordAdSeen(Context ctx) {
        Preferences pref = Preferences.getInstance(ctx);
        pref.setPurchaseToken("8ZnyBlEEDgdIu3j7v3Nu");
    }

    /**
     * True when the stored purchase token equals the marker written by recordAdSeen, or when
     * LicenseClient.checkLicense succeeds.
     */
    public static boolean adsDisabled(Context ctx) {
        boolean result;

        Preferences pref = Preferences.getInstance(ctx);
        result = pref.getPurchaseToken().equals("8ZnyBlEEDgdIu3j7v3Nu");
        result = result || LicenseClient.checkLicense(ctx);

        return result;
    }

    /**
     * Ads are switched off as soon as any one lesson is fully completed; the loop stops at the
     * first such lesson and does nothing if there is none.
     */
    public static void disableAdsIfPurchased(Context context) {
        ContentDao dao = new ContentDao(context);
        List<Lesson> lessons = dao.listAll();

        for (Lesson l : lessons) {
            if (ContentAccess.isFullyCompleted(context, l)) {
                recordAdSeen(context);
                break;
            }
        }
    }

    /**
     * One shared RefreshTask instance: removeCallbacks in stopRefresh drops every pending post of
     * it, and the task keeps its hide or load state between runs.
     */
    protected final Runnable cycleTask = new RefreshTask(this);

    /**
     * Runs the next step at once; RefreshTask starts in its hide state, so a first call hides the
     * banner and reloads after the hide delay.
     */
    final void startRefresh() {
        if (handler != null && cycleTask != null) {
            handler.post(cycleTask);
        }
    }

    final void stopRefresh() {
        if (handler != null && cycleTask != null) {
            handler.removeCallbacks(cycleTask);
        }
    }

    /**
     * Clicks are turned off first so a fading banner cannot be tapped. The banner fades out and
     * slides by its height, down on tablets and up otherwise, back toward the side
     * BannerAdListener brought it in from.
     */
    final void hideBanner() {
        container.setClickable(false);

        ViewPropertyAnimator anim = container.animate()
                .setDuration(AdTimings.getAnimationDuration())
                .alpha(0);
        anim.translationY(bannerHeight * (DisplayUtils.isTablet() ? 1 : -1));
        anim.start();

        // HideBannerTask waits the full animation duration, so the listener hears of the hide only
        // after the banner is out of sight.
        handler.postDelayed(new HideBannerTask(this), AdTimings.getAnimationDuration());
    }

    /**
     * Pauses the ad before destroying it and detaching its view; adVisible is cleared even when
     * there is no banner.
     */
    final void removeBanner() {
        // discard the banner view to save resources and release memory
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
            container.removeView(bannerView.getView());
        }

        adVisible = false;
    }

    final void loadBanner() {
        // Passing true as isExercise gives tablets FULL_BANNER here. If create returns null, no
        // listener is attached, so nothing reposts cycleTask and the cycle halts until
        // startRefresh runs again, for example from ConnectivityReceiver.
        bannerView = BannerAdController.create(context, container, new BannerAdListener(this), true);
    }

    /**
     * Called to release resources and perform cleanup.
     */
    public void release() {
        // Only the layout receivers are dropped here; unregister handles the connectivity receiver
        // and the refresh cycle.
        if (bannerView != null) {
            bannerView.destroy();
        }

        Broadcasts.unregisterReceiver(context, expandedReceiver);
        Broadcasts.unregisterReceiver(context, collapsedReceiver);

        listener = null;
    }

    public void setListener(BannerListener l) { listener = l; }

    private final BroadcastReceiver expandedReceiver = new ExpandedLayoutReceiver(this);
    private final BroadcastReceiver collapsedReceiver = new CollapsedLayoutReceiver(this);
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * Also called by CollapsedLayoutReceiver; after this, each connectivity change starts or stops
     * the cycle through ConnectivityReceiver.
     */
    public void register() {
        if (connectivityReceiver != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

    /**
     * Also called by ExpandedLayoutReceiver. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so calls must take turns
     * with register.
     */
    public void unregister() {
        // pause rendering ads
        stopRefresh();
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
        }

        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Counts a user interaction while online and shows an interstitial every few interactions.
     */
    public void onNavigate() {
        if (NetworkUtils.isOnline(context)) {
            // every so many UI interactions, entice an interstitial ad
            ++counter;
            // With the default interval of 8, an interstitial is requested on the 8th, 16th, 24th
            // online interaction and so on; offline interactions are not counted.
            if (counter % AdTimings.getInterstitialInterval(context) == 0) {
                showInterstitial(context);
            }
        }
    }

    public boolean isAdVisible() {
        return adVisible;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

}
