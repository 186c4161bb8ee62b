/*
 * Runs a scratch card in one of two modes. Without a power-up promo item, it draws a random
 * power-up at once. With one, it registers a draw with the contest client and waits for the
 * observer callback, which shows a winning card for a non-empty message and otherwise falls back
 * to a power-up draw or a losing card. The first touch on the cover moves state to BEGIN and
 * spends a coin, and uncovering it moves state to DISCOVERED. isBackAllowed branches on that
 * state, while submitForm and createNext branch on won and usesPowerUps.
 */
package com.pelrotia.app.grade5.math.screens;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.CoinsRefillActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.license.ContestClient;
import com.pelrotia.app.grade5.math.util.powerups.DailyPowerUps;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.ErasableImageView;

import java.util.Observable;
import java.util.Observer;

@SuppressLint("ClickableViewAccessibility")
public class ScratchCardFragment extends GameModalFragment implements DialogInterface.OnClickListener, View.OnTouchListener, ErasableImageView.OnDiscoverListener, Observer {

    Button actionButton;
    private View gameSetView;
    private View progressBar;
    private View cardLayout;
    private ImageView cardResult;
    private ErasableImageView cardCover;
    private TextView rewardText;
    private TextView congratsText;
    private ImageView rewardImage;
    private PromoItem promoItem;
    private ContestClient contest;
    private PowerUpController powerUpController;
    private PowerUpController.PowerUpType cardType;
    private boolean won = false;
    /**
     * Set once the contest answers with an empty message; from then on, usesPowerUps can be true
     * even though a contest exists.
     */
    private boolean awaitingResult = false;
    private ScratchState state = ScratchState.INITIAL;

    /**
     * Handles contest callbacks once the card has been touched. Null advances to the next screen,
     * an Integer opens the reward dialog, and a String is shown as a message whose click resets
     * the contest and closes the activity.
     */
    private void handleResult(Object pResult) {
        if (pResult == null) {
            getGameActivity().showScreen(createNext());
        } else {
            actionButton.setClickable(true);
            if (pResult instanceof Integer) {
                showRewardDialog();
            } else if (pResult instanceof String) {
                String message = (String)pResult;
                Dialogs.showMessage(getActivity(), message, this);
            }
        }
    }

    /**
     * showReward sets won from the description, so the icon check must come after it; an empty
     * description leaves the icon unset.
     */
    private void showCardType(PowerUpController.PowerUpType type) {
        cardType = type;
        showReward(powerUpController.describe(cardType));
        if (won) {
            rewardImage.setImageResource(powerUpController.getIcon(cardType));
        }
    }

    /**
     * A non-empty reward means a win. Example: an empty string in contest mode shows the losing
     * card with the reward and congratulation texts hidden.
     */
    private void showReward(String reward) {
        won = !reward.isEmpty();
        cardLayout.setVisibility(View.VISIBLE);
        gameSetView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        cardCover.setOnDiscoverListener(this);
        cardCover.setOnTouchListener(this);
        int resId = won ? (usesPowerUps() ? R.drawable.card_power_up : R.drawable.card_win) : R.drawable.card_loose;
        cardResult.setImageResource(resId);
        // The button stays disabled until onDiscover decides whether there is a prize.
        setButtonEnabled(false);
        int visibility = won ? View.VISIBLE : View.GONE;
        rewardText.setText(reward);
        rewardText.setVisibility(visibility);
        congratsText.setVisibility(visibility);
        if (usesPowerUps()) {
            rewardImage.setVisibility(visibility);
        }
    }

    private void setButtonEnabled(boolean pEnabled) {
        // Stylize action button
        actionButton.setBackgroundResource(pEnabled ? R.drawable.button_popup_orange_3 : R.drawable.button_popup_gray_3);
        actionButton.setClickable(pEnabled);
        // Setting a background can replace a view's padding with the drawable's, so the padding is
        // applied again.
        int padding = getResources().getDimensionPixelSize(R.dimen.gameButtonPadding);
        actionButton.setPadding(padding, padding, padding, padding);
    }

    private void bindViews() {
        gameSetView = getView().findViewById(R.id.gameSet);
        cardLayout = getView().findViewById(R.id.cardLayout);
        progressBar = getView().findViewById(R.id.progressBar);
        // The action button is looked up on the activity, not in this fragment's view.
        actionButton = (Button) getActivity().findViewById(R.id.action);
        cardResult = (ImageView)getView().findViewById(R.id.cardResult);
        cardCover = (ErasableImageView)getView().findViewById(R.id.cardCover);
        rewardText = (TextView)getView().findViewById(R.id.reward);
        congratsText = (TextView)getView().findViewById(R.id.congrats);
        rewardImage = (ImageView)getView().findViewById(R.id.rewardImage);
    }

    /**
     * True when there is no contest, or once an empty contest answer has arrived while
     * POWER_UPS_ENABLED is on.
     */
    private boolean usesPowerUps() {
        return contest == null || (awaitingResult &&
                LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.POWER_UPS_ENABLED));
    }

    /**
     * Returns true only in power-up mode. In contest mode it returns false and asks for a timeout.
     * When one is scheduled, the card is hidden behind the progress bar and the button is made
     * unclickable, and the later callback reaches handleResult because state is no longer INITIAL.
     * Otherwise, the reward dialog opens right away.
     */
    private boolean canContinue() {
        boolean skipReward = false;
        if (usesPowerUps()) {
            skipReward = true;
        } else {
            boolean deadline = contest.scheduleTimeout();
            if (deadline) {
                cardLayout.setVisibility(View.INVISIBLE);
                gameSetView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setClickable(false);
            } else {
                showRewardDialog();
            }
        }
        return skipReward;
    }

    private void showRewardDialog() {
        Dialogs.showConfirmDialog(getActivity(),
                new ParentButtonClickListener(this),
                new ConfirmClickListener(this));
    }

    /**
     * A losing player can still continue when the current player record reports available.
     */
    private boolean hasPrize() {
        return won || new PlayerDao(getActivity()).getCurrentPlayer().isAvailable();
    }

    /**
     * Runs on the first touch only, since the touch listener is removed here; it moves the reward
     * deadline to tomorrow and spends a coin.
     */
    private void resetScratch() {
        state = ScratchState.BEGIN;
        cardCover.setOnTouchListener(null);
        actionButton.setText(R.string.scrape_again);
        ContestClient.setRewardDeadlineTomorrow(getActivity());
        DailyPowerUps.spendCoin(getActivity());
    }

    /**
     * A power-up win applies the power-up and plays the jackpot sound only for JACKPOT. The button
     * is enabled only when hasPrize holds.
     */
    @Override
    public void onDiscover(ErasableImageView view) {
        state = ScratchState.DISCOVERED;
        cardCover.setOnDiscoverListener(null);
        int buttonTextId = won ? R.string.get_your_prize : R.string.try_again;
        int soundId = won ? R.raw.win_card_jackpot : R.raw.lose_card;
        if (won && usesPowerUps()) {
            powerUpController.apply(cardType);
            soundId = cardType == PowerUpController.PowerUpType.JACKPOT ? R.raw.win_card_jackpot : R.raw.win_card_powerup;
            buttonTextId = R.string.you_win;
        }
        SoundPlayer.playSound(getActivity(), soundId);
        actionButton.setText(buttonTextId);
        setButtonEnabled(hasPrize());
    }

    @Override
    public GameModalFragment createNext() {
        // A power-up win ends the flow with null, a contest win goes to RewardFragment, and a loss
        // starts a fresh card.
        return won ? (usesPowerUps() ? null : new RewardFragment()) : new ScratchCardFragment();
    }

    @Override
    public boolean submitForm() {
        boolean valid = hasPrize();
        // Parsed as (valid && won) ? canContinue() : valid, so a valid loss returns true and a win
        // defers to canContinue.
        return valid && won ? canContinue() : valid;
    }

    @Override
    public String getButtonLabel() {
        return getString(R.string.scrape);
    }

    @Override
    public int getGravity() {
        return 0;
    }

    /**
     * Returns true only from INITIAL or after a power-up win; in the other cases, this method
     * shows a quit dialog or closes the activity itself.
     */
    @Override
    public boolean isBackAllowed() {
        boolean allowed = false;
        switch (state) {
            case INITIAL:
                allowed = true;
                if (promoItem != null) {
                    AnalyticsTracker.sendCampaignEvent(getActivity(), promoItem, "Drop");
                }
                ContestClient.resetContest(getActivity());
                break;
            case BEGIN:
                Dialogs.showQuitDialog(getActivity(), R.string.if_you_quit, this);
                break;
            case DISCOVERED:
                if (!usesPowerUps() && won) {
                    Dialogs.showQuitDialog(getActivity(), R.string.if_you_quit_loose, this);
                } else {
                    if (!won) {
                        getActivity().finish();
                        Lifelines lifelines = new PlayerDao(getActivity()).getCurrentPlayer();
                        if (lifelines.isUnderLimit() && !lifelines.hasRemaining()) {
                            Intent intent = new Intent(getActivity(), CoinsRefillActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
                        }
                    } else {
                        allowed = true;
                    }
                }
                break;
        }
        return allowed;
    }

    /**
     * Shared by the quit dialogs and the contest message dialog: any button resets the contest and
     * closes the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContestClient.resetContest(getActivity());
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoItem = new QuizDao(getActivity()).findPowerUp();
        powerUpController = new PowerUpController(getActivity());
        // Only a power-up promo item creates a contest; without one, contest stays null and
        // usesPowerUps is true.
        if (promoItem != null) {
            contest = new ContestClient(getActivity());
            contest.addObserver(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_scrape, container, false);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == cardCover) {
            resetScratch();
        }
        // Returning false lets the erasable cover still handle the same event and erase.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        screenName = "Card Scratch";
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        if (usesPowerUps()) {
            showCardType(powerUpController.drawRandom());
        } else {
            cardLayout.setVisibility(View.INVISIBLE);
            gameSetView.setVisibility(View.INVISIBLE);
            setButtonEnabled(false);
            // In contest mode, the card stays hidden until update receives the draw result.
            contest.registerDraw(promoItem.getCapping());
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Callbacks that arrive while the fragment is detached are dropped.
        if (getActivity() != null) {
            if (state == ScratchState.INITIAL) {
                // A null or non-String answer counts as empty and switches to a power-up draw
                // when power-ups are enabled, otherwise to a losing card.
                String message = o != null && o instanceof String ? (String)o : "";
                if (message.isEmpty()) {
                    awaitingResult = true;
                    if (usesPowerUps()) {
                        showCardType(powerUpController.drawRandom());
                    } else {
                        showReward("");
                    }
                } else {
                    showReward(message);
                }
            } else {
                handleResult(o);
            }
        }
    }

    enum ScratchState {
        INITIAL, BEGIN, DISCOVERED
    }

}
