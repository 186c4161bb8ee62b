/*
 * A RelativeLayout whose position is set as a fraction of its own size, through getter and setter
 * pairs that property animations can target by name. Sizes come from onSizeChanged, so fractions
 * set before the first layout place the view at 0.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionalRelativeLayout extends RelativeLayout{

    private float xFraction;
    private float yFraction;
    private int height;
    private int width;

    public FractionalRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public float getXFraction() {
        return xFraction;
    }

    public float getYFraction() {
        return yFraction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;
        // x = width * (1 - fraction): 1 leaves the view in place and 0 shifts it by its full
        // width; for example, width 400 and fraction 0.25 give 300.
        setX(width > 0 ? (width - (width * xFraction)) : 0);
    }

    public void setYFraction(float yFraction) {
        this.yFraction = yFraction;
        // Same formula for the y axis, using the height.
        setY(height > 0 ? (height - (height * yFraction)) : 0);
    }
}
