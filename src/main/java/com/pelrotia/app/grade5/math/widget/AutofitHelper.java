/*
 * Shrinks a TextView's text size so its text fits the view's width within its line limit, without
 * going below a minimum size. create builds the helper, reads the minimum size, precision and
 * enabled flag from XML attributes, and enables it. Enabling attaches a text watcher and a layout
 * listener, and both call refitText. refitText runs autofit, which measures the displayed text
 * with a private TextPaint and, if the text overflows at the maximum size, binary-searches for a
 * size between 0 and that maximum. Setters refit when their value changes, and disabling restores
 * the original size.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;

import java.util.ArrayList;

public class AutofitHelper {

    /**
     * Value getMaxLines returns when no limit can be read; autofit treats it as "do not fit".
     */
    private static final int NO_LINE_LIMIT = -1;

    private final TextView textView;
    private final TextPaint textPaint;
    private final TextWatcher textWatcher = new TextChangeWatcher();
    private final View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeHandler();

    private ArrayList<OnTextSizeChangeListener> listeners;
    private int maxLines;
    /**
     * Size in px that setEnabled(false) restores; fitting never writes to it.
     */
    private float originalTextSize;
    private float minTextSize;
    private float maxTextSize;
    /**
     * Width of the search range in px at which the binary search stops.
     */
    private float precision;

    private boolean enabled;
    /**
     * True only while autofit runs, so setOriginalTextSize ignores sizes that come from the fit
     * itself.
     */
    private boolean refitting;

    public interface OnTextSizeChangeListener {
        public void onTextSizeChanged(float newSize, float oldSize);
    }

    private AutofitHelper(TextView textView) {

        final float scaledPx =
                textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();
        setOriginalTextSizePx(textView.getTextSize());
        maxLines = getMaxLines(textView);
        // scaledDensity converts sp to px, so on a device with scaledDensity 2 the minimum is 16
        // px.
        minTextSize = scaledPx * 8; // Default min is 8sp
        // The view's starting size is the upper bound, so fitting can only shrink text below the
        // size the view was given.
        maxTextSize = originalTextSize;
        precision = 0.5f; // Default precision
    }

    /**
     * Recursive halving search over lowTextSize to highTextSize. Each call tests the midpoint and
     * recurses into the half that should hold the largest size that fits, and the deepest result
     * comes back through lowTextSize. Example: a range of 0 to 40 with precision 0.5 narrows to
     * widths of 20, 10, 5, 2.5, 1.25, 0.625 and 0.3125, so the search returns after about seven
     * levels.
     */
    private static float binarySearchTextSize(CharSequence text, TextPaint tp,
                                              float availableWidth, int targetLines, float lowTextSize, float highTextSize,
                                              float precision, DisplayMetrics displayMetrics) {

        final float sp = (lowTextSize + highTextSize) / 2f;
        // COMPLEX_UNIT_PX passes the value through unchanged, so the paint gets the midpoint in
        // px.
        tp.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, sp, displayMetrics));
        // Stays 1 for single-line targets, which sends them to the width-measuring branch below.
        int lineCount = 1;
        StaticLayout layout = null;

        if (targetLines != 1) { // No need for line count measurements on single lined TextViews
            // Built at the available width so the wrapping matches what the view would show at
            // this size.
            layout = new StaticLayout(text, tp, (int) availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    1f, 0f, true);
            lineCount = layout.getLineCount();
        }

        // The branches where the line count exceeds or equals targetLines check precision and
        // return directly. The branch with fewer lines relies on the deeper calls to stop.
        if (lineCount > targetLines) {
            if (highTextSize - lowTextSize < precision) {
                return lowTextSize;
            }
            // Need to reduce size if there are more lines than allowed
            lowTextSize =
                    binarySearchTextSize(text, tp, availableWidth, targetLines, lowTextSize, sp,
                            precision, displayMetrics);
        } else if (lineCount < targetLines) {
            // Could increase the size if there's space
            lowTextSize =
                    binarySearchTextSize(text, tp, availableWidth, targetLines, sp, highTextSize,
                            precision, displayMetrics);
        } else {
            // Use width measuring for single line
            float maxLineWidth = 0;
            // A single-line target is judged by the width of the whole text, since no layout was
            // built.
            if (targetLines == 1) {
                maxLineWidth = tp.measureText(text, 0, text.length());
            } else {
                // Measure the widest line
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            final float textSizePrecision = highTextSize - lowTextSize;
            if (textSizePrecision < precision) {
                // Step is within our precision range so return the size
                return lowTextSize;
            } else if (maxLineWidth > availableWidth) {
                // Too wide: search the lower half
                lowTextSize =
                        binarySearchTextSize(text, tp, availableWidth, targetLines, lowTextSize, sp,
                                precision, displayMetrics);
            } else if (maxLineWidth < availableWidth) {
                // Too narrow: search the upper half
                lowTextSize =
                        binarySearchTextSize(text, tp, availableWidth, targetLines, sp, highTextSize,
                                precision, displayMetrics);
            } else {
                // The widest line matches the width exactly, so the midpoint is the answer.
                return sp;
            }
        }

        // Holds the result of the deeper call, or the unchanged low bound.
        return lowTextSize;
    }

    private static int getMaxLines(TextView tv) {
        int maxLines = NO_LINE_LIMIT;

        final TransformationMethod method = tv.getTransformationMethod();

        // A single-line transformation takes precedence over any maxLines value.
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getMaxLines exists only from API 16. Older versions keep NO_LINE_LIMIT and are never
            // fitted.
            maxLines = tv.getMaxLines();
        }

        return maxLines;
    }

    /**
     * Resize text so that it fits the view.
     *
     * @param textView      The view whose text is fitted.
     * @param textPaint     The paint used for measuring.
     * @param minTextSize   The minimum text size to resize.
     * @param maxTextSize   The maximum text size to resize.
     * @param maxLines      The maximum lines for the text.
     * @param precision     The desired precision of text fitting.
     */
    private static void autofit(TextView textView,
                                TextPaint textPaint,
                                float minTextSize,
                                float maxTextSize,
                                int maxLines,
                                float precision) {
        // No fitting without a line limit.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Covers NO_LINE_LIMIT as well as Integer.MAX_VALUE.
            return;
        }

        final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Width is 0 before the first layout pass; the layout listener refits once the view has a
        // width.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        final TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            // Measures the text as it is displayed, after a transformation such as single-line or
            // all-caps.
            text = method.getTransformation(text, textView);
        }

        final Context context = textView.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        // Copies the view's typeface and flags into the helper's own paint, so measuring never
        // changes the view's paint.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // Searches only when the text overflows at maxTextSize. Text that already fits gets
        // maxTextSize, so text that becomes shorter grows back.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || getLineCount(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
            maxTextSize = binarySearchTextSize(
                    text, textPaint, targetWidth, maxLines,
                    0, maxTextSize, precision, displayMetrics);
        }

        // If even the minimum is too large, the text keeps minTextSize and may still overflow.
        if (maxTextSize < minTextSize) {
            // Absolute bottom
            maxTextSize = minTextSize;
        }

        // The size is applied in px, the unit of every bound in this class.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    private static int getLineCount(CharSequence text, TextPaint tp, float textSize,
                                     float targetWidth, DisplayMetrics displayMetrics) {
        tp.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));

        final StaticLayout layout = new StaticLayout(
                text, tp, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        return layout.getLineCount();
    }

    /**
     * Refits on each change of the text content; only onTextChanged does anything.
     */
    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            refitText();
        }
    }

    /**
     * Refits whenever the view's bounds change, including the first layout that gives it a width.
     */
    private class LayoutChangeHandler implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            refitText();
        }
    }

    static public AutofitHelper create(TextView view,
                                       AttributeSet attrs,
                                       int defStyle) {
        // The constructor takes the current text size as both the original and the maximum size.
        final AutofitHelper helper = new AutofitHelper(view);

        boolean sizeToFit = true;
        if (attrs != null) {
            final Context context = view.getContext();

            // These values are passed as defaults, so a missing attribute keeps the constructor's
            // value.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            final TypedArray ta = context
                    .obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            // Indexes 0, 1 and 2 must match the order of entries in
            // R.styleable.AutofitTextView.
            sizeToFit = ta.getBoolean(2, sizeToFit);
            minTextSize = ta.getDimensionPixelSize(0, minTextSize);
            precision = ta.getFloat(1, precision);
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // enabled starts false, so passing true attaches the listeners and fits once, while
        // passing false changes nothing.
        helper.setEnabled(sizeToFit);
        return helper;
    }

    private void notifyListeners(final float newTextSize, final float oldTextSize) {
        if (listeners == null) {
            return;
        }

        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChanged(newTextSize, oldTextSize);
        }
    }

    private void refitText() {
        // Read before fitting so a change can be detected and reported.
        final float textSize = textView.getTextSize();

        refitting = true;
        autofit(textView, textPaint, minTextSize,
                maxTextSize, maxLines, precision);
        refitting = false;

        final float newTextSize = textView.getTextSize();
        // Listeners hear only real changes, with the new and old sizes in px.
        if (newTextSize != textSize) {
            notifyListeners(newTextSize, textSize);
        }
    }

    private void setMinTextSizePx(final float minTextSize) {
        // An equal value skips the refit.
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            refitText();
        }
    }

    private void setMaxTextSizePx(final float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            refitText();
        }
    }

    /**
     * Stores the value without refitting; only setEnabled(false) reads it.
     */
    private void setOriginalTextSizePx(final float originalTextSize) {
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }

    public float getPrecision() {
        return precision;
    }

    public AutofitHelper setPrecision(final float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            refitText();
        }
        return this;
    }

    /**
     * The constructor reads maxLines from the view only once; later limits must come through this
     * setter, which refits.
     */
    public AutofitHelper setMaxLines(final int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refitText();
        }

        return this;
    }

    /**
     * Converts the size from the given unit to px with the view's display metrics, or the system's
     * if the view has no context. For example, 8 sp at scaledDensity 2 becomes 16 px.
     */
    public AutofitHelper setMinTextSize(final int unit, final float size) {
        final Context context = textView.getContext();

        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }

        setMinTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

        return this;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnTextSizeChangeListener>();
        }

        listeners.add(listener);

        return this;
    }

    /**
     * Enables or disables automatic fitting of the text size.
     *
     * @param enabled enabled.
     */
    public AutofitHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            // Refits right after attaching the listeners, so the current text fits without waiting
            // for a change.
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                refitText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                // Restores the size the view had before fitting, which undoes any shrinking.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view.
     *
     * @param minTextSize the size in sp
     */
    public AutofitHelper setMinTextSizeSp(final float minTextSize) {
        return setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    public AutofitHelper setMaxTextSize(final int unit, final float size) {
        final Context context = textView.getContext();

        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }

        setMaxTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set the upper text size limit and invalidate the view.
     *
     * @param maxTextSize the size in sp
     */
    public AutofitHelper setMaxTextSizeSp(final float maxTextSize) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }

    /**
     * Records a new base size for the view. Calls made during a refit are ignored so that the
     * fitted size does not replace the original.
     */
    public void setOriginalTextSize(final int unit, final float size) {
        if (!refitting) {
            final Context context = textView.getContext();

            Resources r = Resources.getSystem();
            if (context != null) {
                r = context.getResources();
            }

            setOriginalTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        }
    }

}
