package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress bar: a grey ring, an arc of progress degrees (360 = full) over it and a text in
 * the middle.
 */
public class ProgressWheel extends View {

    private static final int FULL = 360;

    /** ProgressController reads it; nothing starts a spinner, so it stays false. */
    boolean spinning = false;

    private int progress = 0;
    private String text = "";
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setColor(0xFF2E7DD7);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.BLACK);
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    /**
     * Back to no progress.
     */
    public void resetCount() {
        progress = 0;
        text = "";
        invalidate();
    }

    /**
     * One degree more.
     */
    public void incrementProgress() {
        setProgress(progress + 1);
    }

    /** Progress in degrees, 0-360. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int degrees) {
        // Not capped: callers step up to a target with incrementProgress.
        progress = degrees;
        text = getProgressInPercent() + "%";
        invalidate();
    }

    public int getProgressInPercent() {
        return progress * 100 / FULL;
    }

    public void setProgressInPercent(int percent) {
        // Rounded up, so that getProgressInPercent gives back the same percent.
        setProgress((percent * FULL + 99) / 100);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, FULL, false, rimPaint);
        canvas.drawArc(bounds, -90, Math.min(progress, FULL), false, barPaint);
        final float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }
}
