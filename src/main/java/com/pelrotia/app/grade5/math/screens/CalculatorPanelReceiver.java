package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.widget.CalculatorFragment;

/**
 * Receiver for showing the calculator panel.
 */
class CalculatorPanelReceiver extends BroadcastReceiver {
	
	/** The fragment to notify */
	final ExerciseFragment owner;
	
	/**
	 * Instantiates a new calculator panel receiver.
	 *
	 * @param parent the parent
	 */
	CalculatorPanelReceiver(ExerciseFragment parent) {
		owner = parent;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// on anything but a phone the calculator container wraps its content
		if (!UiUtils.DisplayUtils.isPhone()) {
			// Phones keep the container's params from the layout. Elsewhere they are replaced with
			// wrap-content params, and requestLayout applies them.
			owner.calculatorContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			owner.calculatorContainer.requestLayout();
		}
		// replace, not add, so repeated broadcasts leave a single CalculatorFragment in the
		// container.
		owner.getFragmentManager().beginTransaction().replace(R.id.calculatorContainer, new CalculatorFragment()).commit();
	}		
}
