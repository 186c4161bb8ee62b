/*
 * A two-state menu toggle whose background, text colour and text shadow follow its checked state.
 * The drawables come in left or right variants, chosen once from the styled position attribute.
 * The title typeface is applied each time the button is attached to a window.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

public class TitleMenuToggleButton extends ToggleButton {

    private final int checkedBackground;
    private final int uncheckedBackground;
    private final int position;

    private static int LEFT = 0;
    private static int RIGHT = 1;

    private static String CLASS_NAME = TitleMenuToggleButton.class.getName();

    public TitleMenuToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TitleMenuToggleButton);
        // Reads index 0 of the styleable as an int, defaulting to LEFT (0); any value other than 0
        // selects the right-hand drawables.
        this.position = typedArray.getInt(0, LEFT);
        typedArray.recycle();

        this.checkedBackground = position == LEFT ? R.drawable.button_menu_green_left
                : R.drawable.button_menu_green_right;
        this.uncheckedBackground = position == LEFT ? R.drawable.button_menu_white_left
                : R.drawable.button_menu_white_right;

        // Makes the off text equal to the on text, so the label stays the same in both states and
        // only the styling changes.
        this.setTextOff(getTextOn());
        // Applies the unchecked styling once the background ids above have been assigned.
        setChecked(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTypeface(UiUtils.FontUtil.getTitleTypeface());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked) {
            setTextColor(getContext().getResources().getColor(R.color.white));
            // Checked state gets white text with a small offset black shadow; the unchecked branch
            // sets a zero-radius shadow, which removes it.
            setShadowLayer(1.0f, 1.7f, 2.7f, getContext().getResources().getColor(R.color.black));
            setBackgroundResource(checkedBackground);
        } else {
            setTextColor(getContext().getResources().getColor(R.color.switch_off));
            setShadowLayer(0.0f, 0.0f, 0.0f, getContext().getResources().getColor(R.color.black));
            setBackgroundResource(uncheckedBackground);
        }
    }
}
