/*
 * Text view that draws its text twice per frame to give the letters an outline. The first pass is
 * a stroke in the outline color and width, and the second is a fill in the normal text color. The
 * drawing flag is true only inside onDraw, and it turns invalidate into a no-op while the color is
 * switched. Outline color and width come from styleable indexes 0 and 1, defaulting to black and
 * the tutoTextOutlineWidth dimension.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pelrotia.app.grade5.math.R;

public class TitleOutlineTextView extends TitleTextView
{
	private final float outlineWidth;
	private final int outlineColor;
	private boolean drawing = false;
	
	public TitleOutlineTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		final TypedArray styleValues = context.obtainStyledAttributes(attrs, R.styleable.TitleOutlineTextView);
				
		outlineColor = styleValues.getColor(0, getContext().getResources().getColor(R.color.black));
		outlineWidth = styleValues.getDimension(1, getContext().getResources().getDimension(R.dimen.tutoTextOutlineWidth));
		
		styleValues.recycle();
	}

	// Changing the text color inside onDraw would otherwise request another redraw
	@Override
	public void invalidate()
	{
		if(!drawing)
		{
			super.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawing = true;

		// Saved before the first setTextColor replaces the color list, so that the fill pass can
		// use it again.
		final int defaultTextColor = this.getTextColors().getDefaultColor();
		setTextColor(outlineColor);
		getPaint().setStrokeWidth(outlineWidth);
		getPaint().setStyle(Paint.Style.STROKE);
		super.onDraw(canvas);
		setTextColor(defaultTextColor);
		getPaint().setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
		
		drawing = false;
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Pads every text with one space on each side, so "Math" is stored as " Math ".
		super.setText(" " + text + " ", type);
	}
}
