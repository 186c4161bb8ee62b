/*
 * Toggle button that tints its background grey with MULTIPLY while pressed and clears the tint on
 * release or cancel.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.pelrotia.app.grade5.math.R;

public class ToggleButtonColorFilter extends ToggleButton
{
	public ToggleButtonColorFilter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				int filterColor = getResources().getColor(R.color.calculator_grey);
				getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getBackground().clearColorFilter();
				break;
		}

		// Called for every action, so the tint leaves the button's pressed state, clicks and
		// toggling to ToggleButton.
		return super.onTouchEvent(event);
	}
}
