package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrotia.app.grade5.math.util.BeltResources;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Itooch mascot wearing the belt of a grade. It hops while the user is idle (ONLY_WAIT and
 * ALL), reacts to answers with a tint (green right, red wrong) and a hop, and on result screens
 * shows the belt reached or the laurel of a completed theme. Frames are vertical offsets of the
 * one mascot image.
 */
public class ItoochImageView extends ImageView {

    /** NONE: no mascot; ONLY_WAIT: idle animation only; ALL: idle animation and taps. */
    public enum Mode {
        NONE, ONLY_WAIT, ALL
    }

    /** Idle time before the waiting animation starts. */
    private static final long WAIT_DELAY_MS = 8000;
    private static final long FRAME_MS = 120;
    /** How long a reaction to an answer or a new grade shows. */
    private static final long REACTION_MS = 1500;
    /** Vertical offset of each frame, in dp; frame 0 is the rest pose. */
    private static final int[] FRAME_OFFSETS_DP = {0, -4, -8, -10, -8, -4};
    private static final int RIGHT_TINT = 0xFF9CFF9C;
    private static final int WRONG_TINT = 0xFFFF9C9C;

    private Mode mode = Mode.NONE;
    private Timer timer;
    private TimerTask waitTask;
    /** Achievement level; levels start at 1. */
    private int grade = 1;
    private int position;
    /** The reaction is for a right answer or a new grade. */
    private boolean flag;
    /** A reaction shows. */
    private boolean reacting;
    private boolean themeCompleted;
    private int shownImage;

    public ItoochImageView(Context context) {
        this(context, null);
    }

    public ItoochImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        setOnClickListener(mode == Mode.ALL ? new ImageViewClickListener(this) : null);
        scheduleWaiting();
    }

    public void onUserInteraction() {
        resetIndex();
        scheduleWaiting();
    }

    public void onFragmentResume() {
        post(new ImageViewRefreshRunnable(this));
        scheduleWaiting();
    }

    public void onFragmentSaveState() {
        cancelTimer();
    }

    public void setGrade(int grade, boolean animated) {
        this.grade = grade;
        themeCompleted = false;
        if (animated) {
            post(new ImageViewFlagRunnable(this, true));
            post(new ImageViewStepRunnable(this));
            timer().schedule(new ImageViewResetTask(this), REACTION_MS);
        } else {
            refresh();
        }
    }

    public void showBelt(int level, boolean animated) {
        setVisibility(VISIBLE);
        setGrade(level, animated);
    }

    public void hideBelt() {
        setVisibility(INVISIBLE);
    }

    public void showThemeCompleted() {
        themeCompleted = true;
        setVisibility(VISIBLE);
        // One hop, frame by frame, ending at rest.
        for (int i = 1; i <= FRAME_OFFSETS_DP.length; i++) {
            postDelayed(new ImageViewIndexRunnable(this, i % FRAME_OFFSETS_DP.length), i * FRAME_MS);
        }
    }

    public void showResult(boolean correct) {
        post(new ImageViewSetRunnable(this, 0, correct));
        if (correct) {
            postDelayed(new ImageViewStepRunnable(this), FRAME_MS);
        }
        timer().schedule(new ImageViewResetTask(this), REACTION_MS);
    }

    /**
     * Back to the rest pose with no reaction; the idle wait starts again.
     */
    public void resetImage() {
        scheduleWaiting();
        resetIndex();
        resetFlags();
    }

    void nextFrame() {
        position = (position + 1) % FRAME_OFFSETS_DP.length;
        refresh();
    }

    /**
     * Advances one frame and keeps stepping until the hop is back at rest.
     */
    void step() {
        nextFrame();
        if (position != 0) {
            postDelayed(new ImageViewStepRunnable(this), FRAME_MS);
        }
    }

    void setFlag(boolean enabled) {
        flag = enabled;
        reacting = true;
        refresh();
    }

    void setPosition(int position) {
        this.position = position % FRAME_OFFSETS_DP.length;
        refresh();
    }

    void applyState(int position, boolean enabled) {
        this.position = position % FRAME_OFFSETS_DP.length;
        setFlag(enabled);
    }

    void resetIndex() {
        position = 0;
        refresh();
    }

    void resetFlags() {
        flag = false;
        reacting = false;
        refresh();
    }

    /**
     * Shows the current image, frame and tint.
     */
    void refresh() {
        final int image = themeCompleted ? BeltResources.laurelImage : BeltResources.getItoochBeltImageId(grade);
        if (image != shownImage) {
            setImageResource(image);
            shownImage = image;
        }
        setTranslationY(FRAME_OFFSETS_DP[position] * getResources().getDisplayMetrics().density);
        if (reacting) {
            setColorFilter(flag ? RIGHT_TINT : WRONG_TINT, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    private Timer timer() {
        if (timer == null) {
            timer = new Timer(true);
        }
        return timer;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waitTask = null;
    }

    /**
     * Restarts the idle wait: after WAIT_DELAY_MS without interaction the mascot hops until the
     * next one.
     */
    private void scheduleWaiting() {
        if (waitTask != null) {
            waitTask.cancel();
            waitTask = null;
        }
        if (mode != Mode.NONE) {
            waitTask = new ImageViewTickTask(this);
            timer().schedule(waitTask, WAIT_DELAY_MS, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }
}
