/*
 * Shows a dialog through Dialogs.showAndThen and hands it a FragmentFinishRunnable that later
 * finishes the stored BaseFragmentActivity.
 */
package com.pelrotia.app.grade5.math.widget;

import com.pelrotia.app.grade5.math.util.ui.Dialogs;

class FragmentFinishCheckRunnable implements Runnable
{
	final BaseFragmentActivity activity;

	FragmentFinishCheckRunnable(BaseFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Dialogs.showAndThen(activity, new FragmentFinishRunnable(this));
	}
}
