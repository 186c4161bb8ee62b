/*
 * Settings screen that fills its switches and seek bars from Preferences and the audio service,
 * then writes every change back. Switch changes and text-size changes store a preference and
 * broadcast an event so other screens can react. Volume changes go straight to the music stream,
 * and the effects level is stored without a broadcast. Hardware volume keys come in through
 * handleKeyUp, which keeps the volume bar in step with the stream. The two reset buttons open
 * confirmation dialogs whose listeners call back into resetData or into the Application. All view
 * fields are null until bindViews runs in onViewCreated.
 */
package com.pelrotia.app.grade5.math.screens;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ExpandableLinearLayout;
import com.pelrotia.app.grade5.math.widget.MenuSwitchLinearLayout;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
                                                              MenuSwitchLinearLayout.OnSelectionChangedListener {
    private static String TAG = SettingsFragment.class.getName();

    /**
     * Package-visible so SocialNetworkResetListener can move the switch back.
     */
    MenuSwitchLinearLayout socialNetworkSwitch;
    /**
     * Package-visible for SocialNetworkDisableListener; set in onCreate.
     */
    Preferences preferences;
    private ExpandableLinearLayout settingsMenu;
    private Button resetDataButton;
    private Button resetContentsButton;
    private MenuSwitchLinearLayout calculatorTypeSwitch;
    private MenuSwitchLinearLayout notationSwitch;
    private MenuSwitchLinearLayout speechSynthesisSwitch;
    private SeekBar textSizeSeekBar;
    private SeekBar volumeSeekBar;
    private SeekBar effectsSeekBar;
    /**
     * Last known music stream volume, updated by the key handler and by dragging the volume bar.
     */
    private int previousVolume;
    private AudioManager audioManager;
    private View speechSynthesisLabel;
    private View socialNetworkLabel;

    /**
     * Allowed text sizes. The text-size bar's progress is an index into this list, so progress 2
     * means size 20.
     */
    private final List<Integer> textSizes = Arrays.asList(16, 18, 20, 22, 24);

    /**
     * An index outside 0 to 4 makes get throw IndexOutOfBoundsException.
     */
    private void setTextSize(int index) {
        int size = textSizes.get(index);
        preferences.setTextSize(size);
        Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.TEXT_SIZE_CHANGED);
    }

    /**
     * Moves the music stream one step and shows the system volume UI.
     */
    private void adjustVolume(boolean down) {
        if (down) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * The argument is a stored size, not an index: it is looked up in textSizes, so 22 gives
     * progress 3. A size that is not in the list gives -1.
     */
    private void setTextSizeIndex(int index) {
        final int i = textSizes.indexOf(index);
        textSizeSeekBar.setProgress(i);
    }

    /**
     * Every lookup goes through getView(), so this can only run once the view exists.
     */
    private void bindViews() {

        settingsMenu = (ExpandableLinearLayout) getView().findViewById(R.id.settingsMenu);
        calculatorTypeSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.calculatorType);
        notationSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.notationSystem);
        speechSynthesisLabel = getView().findViewById(R.id.speechSynthesisLabel);
        speechSynthesisSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.speechSynthesis);
        socialNetworkSwitch =(MenuSwitchLinearLayout)getView().findViewById(R.id.socialNetwork);
        socialNetworkLabel = getView().findViewById(R.id.socialNetworkLabel);
        resetContentsButton = (Button) getView().findViewById(R.id.resetContents);
        resetDataButton = (Button) getView().findViewById(R.id.resetData);
        textSizeSeekBar = (SeekBar) getView().findViewById(R.id.textSize);
        volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekbarVolume);
        effectsSeekBar = (SeekBar) getView().findViewById(R.id.seekbarEffects);
    }

    /**
     * All three bars share onProgressChanged, which tells them apart by reference or id.
     */
    private void setListeners() {
        resetContentsButton.setOnClickListener(this);
        resetDataButton.setOnClickListener(this);
        calculatorTypeSwitch.setOnMenuSwitchSelectionChanged(this);
        notationSwitch.setOnMenuSwitchSelectionChanged(this);
        speechSynthesisSwitch.setOnMenuSwitchSelectionChanged(this);
        socialNetworkSwitch.setOnMenuSwitchSelectionChanged(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        effectsSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * A new PlayerDao is built on each call to fetch the current player's label for the
     * confirmation text.
     */
    private void showResetDataDialog() {
        PlayerDao playerDao = new PlayerDao(getActivity());

        UiUtils.Dialogs.confirmResetData(getActivity(), playerDao.getCurrentPlayer().getLabel(), new ResetDataListener(this));
    }

    /**
     * Both deletions use the id stored under "player_id". A toast then confirms the reset, and
     * DATA_RESETTED is broadcast so other screens can reload.
     */
    final void resetData() {
        NoteDao noteDao = new NoteDao(getActivity());
        noteDao.deleteByUser(preferences.getValue("player_id"));
        UserContentDao userContentDao = new UserContentDao(getActivity());
        userContentDao.deleteByUserId(preferences.getValue("player_id"));
        String dialogContents = getResources().getString(R.string.done);
        Toast.makeText(getActivity(), dialogContents, Toast.LENGTH_SHORT).show();

        Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.DATA_RESETTED);
    }

    private void showResetContentsDialog() {
        UiUtils.Dialogs.confirmResetContents(getActivity(), new ResetContentsListener(this));

    }

    /**
     * settingsMenu is set only in bindViews, so this must be called after onViewCreated.
     */
    public void setAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.settingsMenu.expandWith(updateListener);
    }

    /**
     * Volume up acts on the up action and volume down on the down action. After each step the bar
     * is moved to the stream's new volume. setProgress reports fromUser as false, so
     * onProgressChanged does not set the stream a second time.
     */
    @Override
    public void handleKeyUp(KeyEvent event) {
        final int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    adjustVolume(false);
                    previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSeekBar.setProgress(previousVolume);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    adjustVolume(true);
                    previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSeekBar.setProgress(previousVolume);
                }
                break;
        }
    }

    /**
     * The base class handles the click first, then each reset button opens its own confirmation
     * dialog.
     */
    @Override
    public void onValidClick(View view) {
        super.onValidClick(view);
        switch (view.getId()) {
            case R.id.resetData:
                showResetDataDialog();
                break;
            case R.id.resetContents:
                showResetContentsDialog();
                break;
        }
    }

    /**
     * Index 1 means on, calculator mode or "letter" notation; index 0 means the opposite.
     */
    @Override
    public void onMenuSwitchSelectionChanged(MenuSwitchLinearLayout view, int selectedItem) {
        SoundPlayer.playSound(getActivity(), R.raw.click);

        switch (view.getId()) {

            case R.id.calculatorType:
                this.preferences.setCalculatorMode(selectedItem == 1);
                Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.CALCULATOR_MODE_CHANGED);
                break;
            case R.id.notationSystem:
                final String notation = (selectedItem == 1) ? "letter" : "digit";
                this.preferences.setNotation(notation);
                Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.NOTATION_CHANGED);
                break;
            case R.id.speechSynthesis:
                this.preferences.setSpeechSynthesisOn(selectedItem == 1);
                Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.SPEECH_SYNTHESIS_ON_CHANGED);
                break;
            case R.id.socialNetwork:
                // Choosing 1 stores nothing here; the dialog's buttons decide, one enabling the
                // preference and the other moving the switch back to 0. Choosing 0 disables
                // sharing directly, with no broadcast.
                if( selectedItem == 1)
                {
                    UiUtils.Dialogs.confirmSocialNetwork(getActivity(), new SocialNetworkResetListener(this), new SocialNetworkDisableListener(this));
                }else
                    preferences.setSocialNetworkEnabled(false);

                break;
            default:
                break;
        }
    }
    

    public Button getResetDataButton() {
        return this.resetDataButton;
    }

    /**
     * Reads the expand state of the menu bound in bindViews.
     */
    public boolean isSettingsMenuOpen() {
        return this.settingsMenu.isExpanded();
    }

    public void closeSettingsMenu() {
        this.settingsMenu.collapse();
    }

    /**
     * Preferences is fetched before any view exists, so onViewCreated can read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferences = Preferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_settings, container, false);
    }

    /**
     * Text size is matched by reference, the other bars by id. The text-size branch stores a size
     * on any progress change, whoever made it, while the volume and effects branches act only on
     * user drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == textSizeSeekBar) {
            setTextSize(progress);
        }else if (seekBar.getId() == R.id.seekbarVolume) {

            if (fromUser) {
                // The stream is set to the bar's value, so a jump from 3 to 7 in one callback
                // sets the volume to 7.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                // Keeps the key handler and the bar agreeing on the current level.
                this.previousVolume = progress;
            }
        }else if (seekBar.getId() == R.id.seekbarEffects) {
            if (fromUser) {
                // Stored under the same key that onViewCreated reads with a default of 10.
                preferences.putInt("level_volume_effects", progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // EMPTY
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // EMPTY
    }

    /**
     * Controls are filled from stored values before setListeners runs, so these first setProgress
     * calls reach no listener and write nothing back.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        calculatorTypeSwitch.setSelectedIndex(this.preferences.getCalculatorMode() ? 1 : 0);
        notationSwitch.setSelectedIndex(this.preferences.getNotation().equals("letter") ? 1 : 0);
        socialNetworkSwitch.setSelectedIndex(this.preferences.isSocialNetworkEnabled()? 1 : 0);
        speechSynthesisSwitch.setSelectedIndex(this.preferences.isSpeechSynthesisOn() ? 1 : 0);
        // Passes the stored size, which setTextSizeIndex turns into a bar index.
        setTextSizeIndex(this.preferences.getTextSize());

        audioManager =(AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar runs from 0 to the stream's maximum, so its progress is the stream volume
        // itself.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(previousVolume);
        effectsSeekBar.setProgress(preferences.getInt("level_volume_effects", 10));


        setListeners();
        // Speech controls show only when the speech feature flag is on and the second flag checked
        // here is off. Sharing controls follow SHARE_ENABLED, and reset contents follows
        // isContentResetEnabled.
        final boolean speechSynthesisEnabled  =  LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.SPEECH_SYNTHESIS_ON) &&
                !LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.AMAZON_MODE);
        speechSynthesisLabel.setVisibility(speechSynthesisEnabled ? View.VISIBLE : View.GONE);
        speechSynthesisSwitch.setVisibility(speechSynthesisEnabled ? View.VISIBLE : View.GONE);
        int visiblity = View.GONE;
        if (LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.SHARE_ENABLED))
            visiblity = View.VISIBLE;
        socialNetworkLabel.setVisibility(visiblity);
        socialNetworkSwitch.setVisibility(visiblity);
        resetContentsButton.setVisibility(LocaleUtil.isContentResetEnabled() ? View.VISIBLE : View.GONE);
    }
}
