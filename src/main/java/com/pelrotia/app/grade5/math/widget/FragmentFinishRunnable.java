/*
 * This is the follow-up step given to Dialogs.showAndThen, and its run finishes the
 * BaseFragmentActivity reached through the check runnable that created it.
 */
package com.pelrotia.app.grade5.math.widget;

class FragmentFinishRunnable implements Runnable
{
	final FragmentFinishCheckRunnable checkRunnable;

	FragmentFinishRunnable(FragmentFinishCheckRunnable checkRunnable)
	{
		this.checkRunnable = checkRunnable;
	}

	@Override
	public void run()
	{
		checkRunnable.activity.finish();
	}
}
