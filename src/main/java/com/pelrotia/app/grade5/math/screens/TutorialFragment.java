/*
 * Three-step overlay tutorial: step 0 covers the right drawer (options), step 1 the left drawer
 * (lesson), step 2 is the ready screen. Next, previous and rewind move between steps through
 * showStep. Show me blocks touches, opens the step's drawer and makes this fragment its listener.
 * Opening the drawer schedules NextStepRunnable to close it after 750 ms, and closing it restores
 * touches and the drawers' own listeners. Ready or skip removes the fragment and restores the left
 * drawer size.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Shows a simple tutorial about the options and lesson drawers
 */
public class TutorialFragment extends BaseFragment implements View.OnClickListener,
        MenuDrawer.OnDrawerStateChangeListener
{
    private ImageView rightHandle;
    private ImageView leftHandle;
    private View nextButton;
    private View previousButton;
    private View showMeButton;
    private View readyButton;
    private View rewindButton;
    private TextView messageView;
    /**
     * Static flag, true from onViewCreated until onDestroy, so it can be read without a reference
     * to the fragment.
     */
    public static boolean shown = false;
    private View readyLayout;
    private View stepLayout;
    /**
     * Left drawer size before the tablet widening, restored in finishTutorial.
     */
    private int savedMenuSize = 0;
    /**
     * Set only by skip. When it is false at destroy, the tutorial is recorded as not to be shown
     * again.
     */
    private boolean finished = false;
    /**
     * Package-visible so that NextStepRunnable can read it.
     */
    int currentStep;
    private TutorialListener listener;

    /**
     * Listener that gets notified when the tutorial starts and ends
     */
    public interface TutorialListener
    {
        /**
         * Called when the tutorial is started
         */
        public void onTutorialStart();

        /**
         * Called when tutorial is completed or skipped
         */
        public void onTutorialEnd();
    }

    /**
     * Displays a tutorial step
     * @param step a value from [0, 2]
     */
    void showStep(int step) {
        // Out-of-range steps are ignored: previous from 0 (step -1) or next from 2 (step 3)
        // changes nothing. Only the current step's drawer gets touch mode 1 and a visible handle;
        // on step 2 both drawers get 0, and the ready layout replaces the step layout. Step 2
        // keeps the previous message text.
        if (step >= 0 && step <= 2) {
            currentStep = step;
            switch (step) {
                case 0:
                    messageView.setText(R.string.swipe_to_see_options);
                    break;
                case 1:
                    messageView.setText(R.string.swipe_to_see_lesson);
                    break;
            }
            getNavigation().getLeftMenu().setTouchMode(currentStep == 1 ?
                    1 : 0);
            getNavigation().getRightMenu().setTouchMode(currentStep == 0 ?
                    1 : 0);
            leftHandle.setVisibility(currentStep == 1 ? View.VISIBLE : View.GONE);
            rightHandle.setVisibility(currentStep == 0 ? View.VISIBLE : View.GONE);
            nextButton.setVisibility(currentStep == 2 ? View.GONE : View.VISIBLE);
            readyLayout.setVisibility(currentStep == 2 ? View.VISIBLE : View.GONE);
            stepLayout.setVisibility(currentStep == 2 ? View.GONE : View.VISIBLE);
            previousButton.setVisibility(
                    currentStep == 0 || currentStep == 2 ?  View.GONE : View.VISIBLE);
        }
    }

    /**
     * connects listener to corresponding buttons
     */
    private void bindListeners() {
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        showMeButton.setOnClickListener(this);
        readyButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
    }

    /**
     * Shows the current step again, restores touch input and gives the
     * drawers' state listeners back to their fragments
     */
    private void lockDrawers() {
        // The step is redrawn because showSteps hid its buttons. The fragments in lesson_frame and
        // menu_frame must implement OnDrawerStateChangeListener, or these casts throw.
        showStep(currentStep);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getNavigation().getLeftMenu().setOnDrawerStateChangeListener((MenuDrawer.
                OnDrawerStateChangeListener)getFragmentManager().
                findFragmentById(R.id.lesson_frame));
        getNavigation().getRightMenu().setOnDrawerStateChangeListener((MenuDrawer.
                OnDrawerStateChangeListener)getFragmentManager().
                findFragmentById(R.id.menu_frame));
    }

    /**
     * Opens the drawer of the current step while touch input on the window
     * is blocked, and listens to that drawer's state changes
     */
    private void showSteps() {
        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
        stepLayout.setVisibility(View.GONE);
        // Touches stay blocked for the whole demo; only lockDrawers clears this flag, once the
        // drawer closes.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Step 2 has no case here, so it opens no drawer and sets no listener.
        switch (currentStep) {
            case 0:
                getNavigation().toggleMenu();
                getNavigation().getRightMenu().setOnDrawerStateChangeListener(this);
                break;
            case 1:
                Broadcasts.broadcastEvent(getActivity(), Broadcasts.EventBroadcast.LESSON_ASKED);
                getNavigation().getLeftMenu().setOnDrawerStateChangeListener(this);
                break;
        }
    }

    /**
     * Cleans things up before ending tutorial
     */
    private void finishTutorial() {
        // The listener hears the end before the drawer size is restored and the fragment removed.
        if (null != listener) {
            listener.onTutorialEnd();
        }
        getNavigation().getLeftMenu().setMenuSize(savedMenuSize);
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onValidClick(View view) {
        super.onValidClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.showMe:
                showSteps();
                break;
            case R.id.ready:
                // Ready ends the tutorial without setting finished, so onDestroy turns the
                // tutorial preference off.
                finishTutorial();
                break;
            case R.id.rewind:
                showStep(0);
                break;
            case R.id.previous:
                showStep(currentStep - 1);
                break;
            case R.id.next:
                showStep(currentStep + 1);
                break;
        }
    }

    /**
     * Sets tutorial listener. Must be called <b>before</b>
     * the fragment's view is created
     * @param perspective a listener object
     */
    public void setListener(final TutorialListener perspective) {
        // onTutorialStart is called from onViewCreated, so a listener set later misses it.
        listener = perspective;
    }

    /**
     * Skips the tutorial
     */
    public void skip() {
        // finished is set before cleanup so that onDestroy leaves the showTutorial preference
        // unchanged.
        finished = true;
        finishTutorial();
    }

    @Override
    public View onCreateView(LayoutInflater theInflater, ViewGroup theParent,
                             Bundle savedInstanceState)
    {
        return theInflater.inflate(R.layout.tutorial, theParent, false);
    }

    @Override
    public void onDestroy() {
        // Any destroy not preceded by skip, including the one after ready, stores
        // setShowTutorial(false).
        shown = false;
        if (!finished) {
            Preferences.getInstance(getActivity()).setShowTutorial(false);
        }
        super.onDestroy();
    }

    /**
     * Required by the drawer listener interface; slide progress is not used.
     */
    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // An open drawer schedules the closing step and a closed drawer hands control back; other
        // states are ignored.
        switch (newState) {
            case MenuDrawer.STATE_CLOSED:
                lockDrawers();
                break;
            case MenuDrawer.STATE_OPEN:
                scheduleNextStep();
                break;
        }
    }

    /**
     * Closes the opened drawer after a delay and shows the current step again
     */
    private void scheduleNextStep() {
        // The Handler binds to the calling thread's looper, and the drawer stays open 750 ms
        // before NextStepRunnable runs.
        new Handler().postDelayed(new
                NextStepRunnable(this), 750);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        shown = true;
        nextButton = view.findViewById(R.id.next);
        previousButton = view.findViewById(R.id.previous);
        showMeButton = view.findViewById(R.id.showMe);
        messageView = (TextView)view.findViewById(R.id.message);
        readyLayout = view.findViewById(R.id.readyLayout);
        stepLayout = view.findViewById(R.id.stepLayout);
        readyButton = view.findViewById(R.id.ready);
        rewindButton = view.findViewById(R.id.rewind);
        rightHandle = (ImageView)view.findViewById(R.id.rightHandle);
        leftHandle = (ImageView)view.findViewById(R.id.leftHandle);
        // The listener is told about the start before the first step is shown.
        if (null != listener) {
            listener.onTutorialStart();
        }
        showStep(0);
        bindListeners();
        // Saved before the tablet resize so that finishTutorial can restore it; e.g. on a 1200 px
        // wide tablet the left drawer becomes 0.66 × 1200 = 792 px.
        savedMenuSize = getNavigation().getLeftMenu().getMenuSize();
        if (DisplayUtils.isTablet()) {
            getNavigation().getLeftMenu().setMenuSize((int)(0.66 * DisplayUtils.
                    getDisplaySize((getActivity())).x));
        }
    }
}
