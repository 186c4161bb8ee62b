/*
 * Shows the current player's level, score and belt in a popup, with an optional Facebook share.
 * onCreate() loads the Progress for the saved player id and current content. It fills the level,
 * points and belt views, and their layout differs between tablets and phones. The static
 * newBeltReached flag changes the belt and share text; show() sets it and onDestroy() clears it.
 * The FacebookSharer helper receives the activity's lifecycle callbacks from onCreate through
 * onDestroy.
 */
package com.pelrotia.app.grade5.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.util.BeltResources;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.social.FacebookSharer;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.AutoResizeTextView;
import com.pelrotia.app.grade5.math.widget.TitleButton;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

import java.text.MessageFormat;

public class ScorePopupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Process-wide flag read by onCreate(), updateBelt() and shareScore().
     */
    private static boolean newBeltReached = false;
    private int score;
    private String beltName;
    private TextView levelView;
    private TextView pointsView;
    private AutoResizeTextView beltView;
    private TitleButton shareButton;
    private FacebookSharer shareHelper;

    private void updateBelt(int currentLevel) {
        beltView = (AutoResizeTextView) findViewById(R.id.textViewScoreBelt);
        TextView nextBeltInTx = (TextView) findViewById(R.id.textViewScoreNextBeltIn);

        if (newBeltReached) {
            beltView.setText(BeltResources.getUnlockedBeltText(currentLevel, this));
        } else {
            beltView.setText(BeltResources.getBeltStringId(currentLevel));
        }

        beltView.setTypeface(FontUtil.getTypeface());

        // -1 means there is no next belt, so the countdown text is hidden; INVISIBLE keeps its
        // space in the layout.
        int lvlsToNextBelt = BeltResources.getLevelsToNextBelt(currentLevel);

        if (lvlsToNextBelt != -1) {
            nextBeltInTx.setText(getResources().getQuantityString(R.plurals.level_before_next_belt, lvlsToNextBelt, lvlsToNextBelt));
            nextBeltInTx.setTypeface(FontUtil.getTypeface());
            nextBeltInTx.setVisibility(View.VISIBLE);
        } else {
            nextBeltInTx.setVisibility(View.INVISIBLE);
        }
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, ScorePopupActivity.class);

        context.startActivity(intent);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
        }

        // Set after startActivity() returns. The new activity is created later on the main thread,
        // so its onCreate() already sees true.
        newBeltReached = true;
    }

    private void shareScore() {
        String appName = LocaleUtil.getString(this, LocaleUtil.StringKey.APPLICATION_NAME);
        String text;

        if (newBeltReached) {
            // The new-belt text uses MessageFormat placeholders filled with the belt and app name.
            // The score text uses getString formatting with belt, score and app name.
            text = MessageFormat.format(getResources().getString(R.string.share_new_belt), beltName, appName);
        } else {
            text = getString(R.string.share_score, beltName, score, appName);
        }

        shareHelper.share(getString(R.string.facebook_feed_title), getString(R.string.facebook_feed_description), getString(R.string.otherapps_url), text);
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        shareButton = (TitleButton) findViewById(R.id.imageButtonShareFacebook);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.score_popup_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_popup);

        bindCloseButton();
        levelView = (TextView) findViewById(R.id.textViewScoreLevel);
        pointsView = (TextView) findViewById(R.id.textViewScorePoints);
        shareHelper = new FacebookSharer(this);
        // The saved state is passed on so the sharer can restore its own state after the activity
        // is recreated.
        shareHelper.onCreate(savedInstanceState);

        long currentPlayerId = Preferences.getInstance(this).getLong("player_id");
        String currentPlayerName = Preferences.getInstance(this).getCurrentContent();
        Progress progress = new UserContentDao(this).getOrCreateProgress(currentPlayerId, currentPlayerName);
        int level = progress.getLevel();
        beltName = BeltResources.getBeltName(level, this);
        score = progress.getScore();

        // The share button's visibility is set only above level 1; at level 1 it keeps whatever
        // the layout declares.
        if (level > 1) {
            //sharing is only offered past the first level
            boolean shareEnabled = LocaleUtil.isEnabled(this, LocaleUtil.FeatureFlag.SHARE_ENABLED)
                    && Preferences.getInstance(this).isShareAllowed();
            shareButton.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
        }

        int beltImageId = BeltResources.getItoochBeltScoreImageId(level);
        String pointsString = NetworkUtils.formatNumber(score);

        if (!DisplayUtils.isTablet()) {
            // Phones put the unit word on its own line under the number, while tablets keep both
            // on one line.
            pointsString += System.getProperty("line.separator");
        } else {
            pointsString += " ";
        }

        // Removes the "%d " placeholder from the plural string so only the unit word stays, for
        // example "%d points" becomes "points". The number was already added in front.
        pointsString += getResources().getQuantityString(R.plurals.point, score).replace("%d ", "");

        pointsView.setText(pointsString.toUpperCase(LocaleUtil.getLocale()));

        String levelString = getResources().getString(R.string.level) + " " + level;
        levelView.setText(levelString);
        ((ImageView) findViewById(R.id.imageViewItoochBelt)).setImageResource(beltImageId);

        // Tablets fill the belt panel. Phones have no belt panel, so for a new belt the unlock
        // text replaces the points text.
        if (DisplayUtils.isTablet()) {
            updateBelt(level);
        } else if (newBeltReached) {
            pointsView.setText(BeltResources.getUnlockedBeltText(level, this));
        }
    }

    @Override
    public void onDestroy() {
        // Null check before the helper is released, then the flag is cleared so the next popup
        // starts with the default value unless show() sets it again.
        if (shareHelper != null) {
            shareHelper.onDestroy();
        }
        super.onDestroy();

        newBeltReached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        shareHelper.onPause();
    }

    @Override
    protected void onResume() {
        // Typefaces are applied on each resume, before the superclass call, and the points view
        // drops its font padding so the text sits tight in its box.
        levelView.setTypeface(FontUtil.getTypeface());
        pointsView.setTypeface(FontUtil.getTypeface());
        pointsView.setIncludeFontPadding(false);

        shareHelper.resume();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shareHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        if (v.getId() == R.id.imageButtonShareFacebook) {
            shareScore();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        shareHelper.onStop();
    }
}
