/*
 * This is the follow-up step given to Dialogs.showAndThen, and its run finishes the BaseActivity
 * reached through the check runnable that created it.
 */
package com.pelrotia.app.grade5.math.widget;

class ActivityFinishRunnable implements Runnable
{
	final ActivityFinishCheckRunnable checkRunnable;

	ActivityFinishRunnable(ActivityFinishCheckRunnable checkRunnable)
	{
		this.checkRunnable = checkRunnable;
	}

	@Override
	public void run()
	{
		checkRunnable.activity.finish();
	}
}
