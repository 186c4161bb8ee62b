/*
 * Popup that gives coins either for rating the app or, once it has been rated, for a Facebook
 * share at most once per day. onCreate chooses the mode from the stored rating flag. Rating and
 * sharing both leave the activity, so each sets a flag, and onResume then finishes the flow: it
 * awards the coin, shows a thank-you view and records the event. The FacebookSharer, when one
 * exists, is given the activity's lifecycle and activity-result calls.
 */
package com.pelrotia.app.grade5.math;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.dao.SettingDao;
import com.pelrotia.app.grade5.math.model.Advertizer;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.powerups.DailyPowerUps;
import com.pelrotia.app.grade5.math.util.social.FacebookSharer;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.BaseFragmentActivity;

import java.text.MessageFormat;
import java.util.Calendar;

public class CoinsRefillActivity extends BaseFragmentActivity
    implements View.OnClickListener {

    private Preferences preferences;
    private PromoItem offer;
    private FacebookSharer facebookShare;
    /**
     * Set when a share starts. The next onResume treats it as a finished share and clears it.
     */
    private boolean pendingShare = false;
    /**
     * Set only when the rating intent was actually started, so onResume awards the rating once.
     */
    private boolean rateLaunched;
    private View rateView;

    /**
     * Rate mode shows the first layout and the rate button and uses the rate card size. Refill
     * mode shows the second layout. On tablets the content width becomes wrap_content in rate
     * mode.
     */
    private void setRateMode(boolean rate) {
        setScreenName(rate ? "Card Rate" : "Card Refill");
        rateView.setVisibility(rate ? View.VISIBLE : View.GONE);
        findViewById(R.id.firstLayout).setVisibility(rate ? View.VISIBLE : View.GONE);
        findViewById(R.id.secondLayout).setVisibility(rate ? View.GONE : View.VISIBLE);

        if (rate) {
            ViewGroup.LayoutParams params = findViewById(R.id.rlPopup).getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.coinsRateHeight);
            params.width = getResources().getDimensionPixelSize(R.dimen.coinsRateWidth);

            if (DisplayUtils.isTablet()) {
                findViewById(R.id.contentLayout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Compares the stored day-of-year with today's. Only the day number is stored, not the year. A
     * stored value that was never set differs from any real day unless it happens to equal it.
     */
    private boolean notSharedToday() {
        int lastDay = preferences.getInt("E*75!jbR$j%Y2M4J");

        return lastDay != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.rate:
                rateApp();
                break;
            case R.id.facebook:
                shareToFacebook();
                break;
        }
    }

    /**
     * The offer is kept in a field so that onShared can report it. pendingShare is set before the
     * share starts, so that returning to this activity counts the share.
     */
    private void shareToFacebook() {
        offer = new QuizDao(this).findPowerUp();

        String appUrl = getString(R.string.play_store_application_url);

        pendingShare = true;

        // With a power-up offer, the title and message are built from the offer title and the
        // advertizer found by the offer's sort order. Otherwise fixed strings and a fixed image
        // are used.
        if (offer != null) {
            Advertizer advertizer;
            advertizer = new SettingDao(this).get(offer.getSortOrder());

            String title = MessageFormat.format(
                    getString(R.string.facebook_share_try_win_title),
                    offer.getTitle(), advertizer.getName());
            String submessage = MessageFormat.format(
                    getString(R.string.facebook_share_try_win),
                    offer.getTitle(), advertizer.getName());

            facebookShare.shareWithPendingState(title, submessage, appUrl, "", offer.getThumbnailUrl());
        } else {
			String title = getString(R.string.power_facebook_share_try_win_title);
            String subMessage = getString(R.string.power_facebook_share_try_win);

            facebookShare.shareWithPendingState(title, subMessage, appUrl, "", getString(R.string.power_facebook_share_img));
        }
    }

    /**
     * If no rating intent is available, nothing happens and no coin is given.
     */
    private void rateApp() {
        Intent i = NetworkUtils.getRateIntent(this);
        if (i != null) {
            startActivity(i);
            rateLaunched = true;
        }
    }

    /**
     * Stores WIN_COINS_RATING, so the next opening of this screen skips rate mode and goes to
     * refill mode.
     */
    private void onRated() {
        AnalyticsTracker.sendCardEvent(getApplicationContext(), "App rated");
        showThankYou();
        findViewById(R.id.rate).setVisibility(View.GONE);
        preferences.putBoolean(Preferences.PrefKey.WIN_COINS_RATING, true);
        notifyCoinsUpdated();
    }

    /**
     * Replaces everything in the content layout with the thank-you view and resizes the popup to
     * fit it.
     */
    private void showThankYou() {
        LayoutInflater inflater =
                (LayoutInflater)getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentLayout);
        linearLayout.removeAllViewsInLayout();
        linearLayout.addView(inflater.inflate(
                R.layout.thank_you_widget,
                linearLayout, false));

        ViewGroup.LayoutParams params = findViewById(R.id.rlPopup).getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.thankYouModalHeight);
        params.width = getResources().getDimensionPixelSize(R.dimen.thankYouModalWidth);
    }

    private void notifyCoinsUpdated() {
        DailyPowerUps.awardCoin(this);
    }

    /**
     * Passes results on to the sharer when it exists, so its share flow can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookShare != null)
            facebookShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_refill);

        View shareFacebook = this.findViewById(R.id.facebook);
        rateView = this.findViewById(R.id.rate);

        // Only close and rate get listeners here. The Facebook button gets one only when a sharer
        // is created below.
        View[] rateViews = new View[] {
                findViewById(R.id.close),
                rateView};

        for (View view : rateViews)
            view.setOnClickListener(this);

        preferences = Preferences.getInstance(this);
        boolean alreadyRated = preferences.getBoolean(Preferences.PrefKey.WIN_COINS_RATING, false);

        // The rate button and the first layout show only while the app has not been rated.
        setRateMode(!alreadyRated);
        if (alreadyRated) {
            // A sharer is made only when sharing is enabled and no share has been made today.
            // Without one, the share block is hidden and the popup uses the shorter no-share
            // height.
            facebookShare = Preferences.getInstance(this).isShareEnabled() && notSharedToday()
                        ? new FacebookSharer(this) : null;
            View secondLayout = findViewById(R.id.shareFacebook);

            if (facebookShare != null) {
                facebookShare.onCreate(savedInstanceState);
                shareFacebook.setOnClickListener(this);
                secondLayout.setVisibility(View.VISIBLE);
            } else {
                secondLayout.setVisibility(View.GONE);
                findViewById(R.id.rlPopup).getLayoutParams().height =
                        getResources()
                            .getDimensionPixelSize(R.dimen.coinsNoShareHeight);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (facebookShare != null)
            facebookShare.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (facebookShare != null)
            facebookShare.onPause();
    }

    /**
     * The sharer resumes first. Then any pending rate or share is handled, and each flag is
     * cleared before its handler runs so it fires only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (facebookShare != null)
            facebookShare.resume();

        if (rateLaunched) {
            rateLaunched = false;
            onRated();
        }

        if (pendingShare) {
            pendingShare = false;
            onShared();
        }
    }

    /**
     * Stores today's day-of-year under the same key that notSharedToday reads, which limits
     * sharing to once per day. The campaign event is sent only when a power-up offer was shared.
     */
    private void onShared() {
        notifyCoinsUpdated();
        showThankYou();
        AnalyticsTracker.sendCardEvent(getApplicationContext(), "App shared");
        preferences.putInt("E*75!jbR$j%Y2M4J", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        if (offer!=null) {
            AnalyticsTracker.sendCampaignEvent(this, offer, "Social share");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (facebookShare != null)
            facebookShare.onStop();
    }
}
