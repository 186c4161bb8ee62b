/*
 * Shows a dialog through Dialogs.showAndThen and hands it an ActivityFinishRunnable that later
 * finishes the stored BaseActivity.
 */
package com.pelrotia.app.grade5.math.widget;

import com.pelrotia.app.grade5.math.util.ui.Dialogs;

class ActivityFinishCheckRunnable implements Runnable
{
	final BaseActivity activity;

	ActivityFinishCheckRunnable(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Dialogs.showAndThen(activity, new ActivityFinishRunnable(this));
	}
}
