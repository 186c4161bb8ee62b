package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.ui.UiUtils;

/**
 * A TextView drawn in the title typeface. Base of TimerView and TitleOutlineTextView.
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTypeface(UiUtils.FontUtil.getTitleTypeface());
    }
}
