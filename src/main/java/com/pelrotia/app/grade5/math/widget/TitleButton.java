package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A title button based on {@link ButtonColorFilter}.
 */
public class TitleButton extends ButtonColorFilter {

    /**
     * Create a new Button.
     * @param context the context
     * @param attrs an optional AttributeSet
     */
    public TitleButton(Context context, AttributeSet attrs) {
        // Adds no behavior of its own to ButtonColorFilter.
        super(context, attrs);
    }
}
