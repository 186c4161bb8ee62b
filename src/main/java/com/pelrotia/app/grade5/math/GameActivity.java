/*
 * Runs a modal sequence of GameModalFragment screens inside one activity. onCreate binds the
 * views, wires the close and action buttons, and then chooses a first screen from the stored
 * power-up, an email preference and contest eligibility. Each screen sets its own popup size,
 * gravity, button label and back behaviour, and showScreen applies these. When the action button
 * is pressed, the current screen submits its form; on success, the screen it creates next is
 * shown. A null next screen is passed to onBackPressed, which leaves only if the current screen
 * allows back.
 */
package com.pelrotia.app.grade5.math;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.screens.GameModalFragment;
import com.pelrotia.app.grade5.math.screens.RewardFragment;
import com.pelrotia.app.grade5.math.screens.ScratchCardFragment;
import com.pelrotia.app.grade5.math.screens.StartUpCardFragment;
import com.pelrotia.app.grade5.math.screens.TermsEmailFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.license.ContestClient;
import com.pelrotia.app.grade5.math.widget.BaseFragmentActivity;

public class GameActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static boolean launchReady = true;
    private Button actionButton;
    private GameModalFragment currentScreen;
    private ViewGroup popupLayout;
    private RelativeLayout mainLayout;

    public GameActivity() {
    }

    /**
     * Without a stored power-up, the email preference picks between ScratchCardFragment (flag
     * true) and TermsEmailFragment (flag false or missing). With a power-up, ContestClient picks
     * between RewardFragment and StartUpCardFragment.
     */
    private void selectInitialScreen() {
        final GameModalFragment screen;

        if (new QuizDao(this).findPowerUp() == null) {
            if (Preferences.getInstance(this).getBoolean(Preferences.PrefKey.POWER_UP_EMAIL, false)) {
                screen = new ScratchCardFragment();
            } else {
                screen = new TermsEmailFragment();
            }
        } else {
            if (ContestClient.canClaimReward(this)) {
                screen = new RewardFragment();
            } else {
                screen = new StartUpCardFragment();
            }
        }

        showScreen(screen);
    }

    /**
     * This must run before the first showScreen call, because showScreen resizes popupLayout and
     * updates mainLayout and actionButton.
     */
    private void bindViews() {
        popupLayout = (RelativeLayout) findViewById(R.id.rlPopup);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        actionButton = (Button) findViewById(R.id.action);
    }

    public void showScreen(GameModalFragment nextScreen) {
        if (nextScreen == null) {
            onBackPressed();
            return;
        }

        // The screen is stored before the transaction, so back handling and the action button
        // already act on the new screen.
        this.currentScreen = nextScreen;

        popupLayout.getLayoutParams().height = nextScreen.getModalHeight(getResources());
        popupLayout.getLayoutParams().width = nextScreen.getModalWidth(getResources());

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // remove animation
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.mainLayout, nextScreen);
        transaction.commit();

        // Runs the committed replace immediately instead of waiting for the main loop, so the new
        // fragment is in place before gravity and label are applied.
        getFragmentManager().executePendingTransactions();
        mainLayout.setGravity(nextScreen.getGravity());

        actionButton.setText(nextScreen.getButtonLabel());
    }

    @Override
    public void finish() {
        super.finish();
        launchReady = true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when there is no screen yet or the screen forbids it. The same check
        // limits the close button and the null-next-screen exit.
        if (currentScreen != null && currentScreen.isBackAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        bindViews();

        for (View clickable : new View[]{
                findViewById(R.id.close),
                actionButton
        }) {
            clickable.setOnClickListener(this);
        }

        selectInitialScreen();
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.action:
                // If submitForm returns false, the current screen stays shown and no next screen
                // is created.
                if (currentScreen != null && currentScreen.submitForm()) {
                    showScreen(currentScreen.createNext());
                }
                break;
        }
    }
}
