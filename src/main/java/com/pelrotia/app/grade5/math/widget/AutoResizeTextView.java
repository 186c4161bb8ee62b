package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size set in the layout down to 8 sp, until the
 * text fits its width, height and maxLines. The fit test is AutoResizeTextFitter.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Returns a negative value when the text at textSize fits availableSpace, a positive one when
     * it is too large.
     */
    interface TextFitCallback {
        int fitTextSize(int textSize, RectF availableSpace);
    }

    /** Measuring paint, a copy of the view's paint. */
    TextPaint paint;
    /** Size of the text measured by the last fit test. */
    RectF textRect;
    /** Width available to the text, in pixels. */
    int widthLimit;
    float spacingMult;
    float spacingAdd;

    private RectF availableSpace;
    private TextFitCallback fitter;
    private float maxTextSize;
    private float minTextSize;
    /** False while TextView's constructor runs, before the fields above exist. */
    private boolean initialized;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new TextPaint(getPaint());
        textRect = new RectF();
        availableSpace = new RectF();
        fitter = new AutoResizeTextFitter(this);
        spacingMult = getLineSpacingMultiplier();
        spacingAdd = getLineSpacingExtra();
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        initialized = true;
        adjustTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (initialized) {
            maxTextSize = getTextSize();
            adjustTextSize();
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            adjustTextSize();
        }
    }

    private void adjustTextSize() {
        if (!initialized) {
            return;
        }
        widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Not laid out yet: onSizeChanged calls again once the size is known.
        if (widthLimit <= 0 || heightLimit <= 0) {
            return;
        }
        availableSpace.set(0, 0, widthLimit, heightLimit);
        paint.set(getPaint());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, largestFittingSize((int) minTextSize, (int) maxTextSize));
    }

    /**
     * Binary search for the largest size in [low, high] that fits; low when none does.
     */
    private int largestFittingSize(int low, int high) {
        int best = low;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            if (fitter.fitTextSize(middle, availableSpace) < 0) {
                best = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return best;
    }
}
