/*
 * A collapsible panel of three power-up buttons (joker, switch, time), each with a remaining-count
 * label read from the player store. On a tablet (isWideLayout) it starts invisible, sizes itself
 * from 0 to a fixed width and draws a one-pixel vertical edge. Otherwise it uses the parent's
 * animator and draws a gradient panel with a centred point at the bottom. A click consumes that
 * power-up through the controller, re-reads the counts, broadcasts POWER_ACTIVATED with the type
 * and collapses. updateForQuestion re-applies button states only when the question index changes,
 * and a TIMER_DID_END receiver is registered only while the view is attached.
 */
package com.pelrotia.app.grade5.math.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class PowerUpsLayout extends ExpandableLinearLayout implements View.OnClickListener {
    private final BaseSpringSystem springSystem = SpringSystem.create();
    private final ScaleSpringListener springListener = new ScaleSpringListener();
    /**
     * ScaleSpringListener turns this spring's value into the view's scale, so end value 1 maps to
     * a scale of 1.25.
     */
    final Spring scaleSpring;
    private final Paint fillPaint;
    private final Path outlinePath;
    private final int triangleHeight;
    /**
     * Set only on wide layouts, in initAnimator, to the starting x plus the panel width.
     */
    float targetX;
    final boolean isWideLayout = UiUtils.DisplayUtils.isTablet();
    /**
     * Set by expandWith and cleared by collapse or a click; collapse plays its closing sound only
     * while this is true.
     */
    boolean isOpen = false;

    private TextView jokerCountView;
    private TextView switchCountView;
    private TextView timeCountView;

    private Button jokerButton;
    private Button switchButton;
    private Button timeButton;
    /**
     * Starts at -2 so that neither initCounts (which passes 0) nor a first updateForQuestion(…, 0)
     * is taken as the same question; initCounts leaves it at -2.
     */
    private int questionIndex = -2;
    private final PowerUpController powerUpManager;
    private final PlayerDao powerUpStore;
    /**
     * Holds a reference to this layout and is registered for TIMER_DID_END only between attach and
     * detach.
     */
    private final BroadcastReceiver timerReceiver = new PowerUpsLayoutReceiver(this);


    public PowerUpsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        powerUpManager = new PowerUpController(context);
        powerUpStore = new PlayerDao(context);
        // Height of the bottom point drawn in the narrow layout's onDraw.
        triangleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.exoPowerTriangleHeight);

        scaleSpring = springSystem.createSpring();
        scaleSpring.setEndValue(1);
        scaleSpring.addListener(springListener);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        // Wide layouts fill with semi-transparent black, a shadow and a 5dp stroke, and stay
        // invisible until something shows them.
        if (isWideLayout) {
            fillPaint.setColor(0x50000000);
            fillPaint.setShadowLayer(12.0f, 0.0f, 0.0f, 0xFF000000);
            fillPaint.setStrokeWidth(UiUtils.DisplayUtils.dpToPx(5));
            setVisibility(View.INVISIBLE);
        }

        outlinePath = new Path();
        // EVEN_ODD only affects self-overlapping or nested contours; both shapes drawn here are
        // single simple outlines.
        outlinePath.setFillType(Path.FillType.EVEN_ODD);

        // A LinearLayout is a ViewGroup, which skips onDraw by default, so without this the panel
        // shape would never be painted.
        setWillNotDraw(false);
        // Children must be inflated before bindViews can find them, and the fields must be bound
        // before initCounts and bindClickListeners use them.
        inflate(getContext(), R.layout.exercice_power, this);
        // A top pivot makes the vertical spring scale grow downward from the top edge.
        setPivotY(0);
        bindViews();
        initCounts();
        bindClickListeners();
    }



    /**
     * Each label shows the count with an "x" prefix, so 3 remaining shows "x3".
     */
    private void updateCounts(Lifelines power) {
        timeCountView.setText("x" + power.getTimeLeft());
        switchCountView.setText("x" + power.getSwitchLeft());
        jokerCountView.setText("x" + power.getJokerLeft());
    }

    private void updateButtonStates(Lifelines usage, Item currentItem, int newQuestionIndex) {
        // When the index is unchanged nothing is touched, so a button disabled by onClick stays
        // disabled for the rest of that question.
        boolean questionChanged = this.questionIndex != newQuestionIndex;
        if (!questionChanged) {
            return;
        }

        // The joker is not offered on multiple-choice items with fewer than three options
        boolean disabledQ = currentItem != null && currentItem.isMultipleChoice() && currentItem.getOptions().size() < 3;

        // Each button is enabled only with at least one use left; e.g. a multiple-choice item with
        // 2 options disables the joker even with jokers left.
        jokerButton.setEnabled(!disabledQ && usage.getJokerLeft() >= 1);
        switchButton.setEnabled(usage.getSwitchLeft() >= 1);
        timeButton.setEnabled(usage.getTimeLeft() >= 1);
    }

    private void bindViews() {
        jokerCountView = (TextView)findViewById(R.id.powerJokerCount);
        switchCountView = (TextView)findViewById(R.id.powerSwitchCount);
        timeCountView = (TextView)findViewById(R.id.powerTimeCount);

        jokerButton = (Button)findViewById(R.id.powerJoker);
        switchButton = (Button)findViewById(R.id.powerSwitch);
        timeButton = (Button)findViewById(R.id.powerTime);
    }

    private void bindClickListeners() {
        for (View pb : new View[] {jokerButton, switchButton, timeButton }) {
            pb.setOnClickListener(this);
        }
    }

    private void initCounts() {
        Lifelines power = powerUpStore.getCurrentPlayer();
        updateCounts(power);
        updateButtonStates(power, null, 0);
    }

    /**
     * Updates the labels only; button enabled states are left as they are.
     */
    private void refreshCounts() {
        updateCounts(powerUpStore.getCurrentPlayer());
    }

    @Override
    protected ValueAnimator createSizeAnimator(int oldDimension, int newDimension) {
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(oldDimension, newDimension);
        // The listener gets the target dimension along with each animated value.
        sizeAnimator.addUpdateListener(new PowerUpsLayoutAnimatorListener(this, newDimension));
        return sizeAnimator;
    }

    @Override
    protected void initAnimator() {
        // Wide layout: the panel animates from 0 to its width dimension, with the pivot at its
        // right edge so horizontal scaling grows leftward. The view is also moved right by that
        // width, e.g. x 0 and width 300 give targetX 300.
        if (isWideLayout) {
            int width = getResources().getDimensionPixelSize(R.dimen.exoPowerLayoutWidth);
            sizeAnimator = createSizeAnimator(0, width);
            targetX = getX() + width;
            setPivotX(width);
            setX(targetX);
        } else {
            super.initAnimator();
        }
    }

    @Override
    public void expandWith(ValueAnimator.AnimatorUpdateListener listener) {
        // Opening always plays the open sound and marks the panel open for the next collapse.
        super.expandWith(listener);
        SoundPlayer.playSound(getContext(), R.raw.open_kit);
        isOpen = true;
    }

    public void updateForQuestion(Item item, int questionIndex) {
        Lifelines usage = powerUpStore.getCurrentPlayer();
        // States are updated before the new index is stored, because updateButtonStates compares
        // against the previous index.
        updateButtonStates(usage, item, questionIndex);
        this.questionIndex = questionIndex;
    }

    @Override
    public void collapse() {
        super.collapse();
        // The sound is gated so that collapsing an already closed panel stays silent.
        if (isOpen) {
            isOpen = false;
            SoundPlayer.playSound(getContext(), R.raw.close_kit);
        }
    }

    public void disableButtons() {
        jokerButton.setEnabled(false);
        switchButton.setEnabled(false);
        timeButton.setEnabled(false);
    }

    @Override
    protected ValueAnimator getCollapseAnimator() {
        // On wide layouts collapsing animates from the width dimension back to 0.
        return isWideLayout ? createSizeAnimator(getResources().getDimensionPixelSize(R.dimen.exoPowerLayoutWidth), 0) : super.getCollapseAnimator();
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Broadcasts.registerReceiver(getContext(), Broadcasts.EventBroadcast.TIMER_DID_END, timerReceiver);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely while Application.canProceed() is false.
        if (!Application.canProceed()) return;

        PowerUpController.PowerUpType type = null;

        if (v == jokerButton) {
            // Each branch disables only the clicked button, plays its own sound and picks the
            // matching power-up type.
            jokerButton.setEnabled(false);
            type = PowerUpController.PowerUpType.JOKER;
            SoundPlayer.playSound(getContext(), R.raw.joker);
        } else if (v == switchButton) {
            switchButton.setEnabled(false);
            type = PowerUpController.PowerUpType.SWITCH;
            SoundPlayer.playSound(getContext(), R.raw.switch_sound);
        } else if (v == timeButton) {
            timeButton.setEnabled(false);
            type = PowerUpController.PowerUpType.TIME;
            SoundPlayer.playSound(getContext(), R.raw.time_infinite);
        }

        powerUpManager.consume(type);
        // Runs after consume so the labels are read back from the player store once the use has
        // been recorded.
        refreshCounts();
        Intent broadcast = new Intent();
        broadcast.putExtra("type", type);
        Broadcasts.broadcastAction(getContext(), Broadcasts.ActionBroadcast.POWER_ACTIVATED, broadcast);
        // Cleared before collapse so that using a power-up does not also play the close sound.
        isOpen = false;
        collapse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow.
        Broadcasts.unregisterReceiver(getContext(), timerReceiver);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (isWideLayout) {
            // Wide layout: a 1-pixel-wide rectangle along the right edge, made visible by the
            // paint's 5dp stroke and shadow.
            outlinePath.reset();
            outlinePath.moveTo(getWidth(), 0);
            outlinePath.lineTo(getWidth(), getHeight());
            outlinePath.lineTo(getWidth() - 1, getHeight());
            outlinePath.lineTo(getWidth() - 1, 0);
            outlinePath.close();
        } else {
            // The vertical gradient is rebuilt on every draw from the current height, which is why
            // the allocation warning is suppressed.
            Shader fillShader = new LinearGradient(0, 0, 0, getHeight(),
                    getContext().getResources().getColor(R.color.power_gradient_start),
                    getContext().getResources().getColor(R.color.power_gradient_end), Shader.TileMode.CLAMP);
            fillPaint.setShader(fillShader);

            // Outline of a rectangle whose sides stop triangleHeight above the bottom, joined at a
            // centred point. For example, width 200, height 100 and triangleHeight 20 give side
            // ends at y 80 and the point at (100, 100).
            outlinePath.reset();
            outlinePath.moveTo(0, 0);
            outlinePath.lineTo(getWidth(), 0);
            outlinePath.lineTo(getWidth(), getHeight() - triangleHeight);
            outlinePath.lineTo(getWidth() / 2, getHeight());
            outlinePath.lineTo(0, getHeight() - triangleHeight);
            outlinePath.lineTo(0, 0);
            outlinePath.close();
        }


        canvas.drawPath(outlinePath, fillPaint);
    }

    private class ScaleSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps spring values 0..1 onto scale 1..1.25, e.g. 0.5 gives 1.125. Wide layouts scale
            // X around the right-edge pivot, others scale Y around the top pivot.
            float animScale = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 1.25);
            if (isWideLayout) {
                setScaleX(animScale);
            } else {
                setScaleY(animScale);
            }
        }
    }


}
