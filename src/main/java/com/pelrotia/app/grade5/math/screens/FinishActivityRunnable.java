/*
 * Runnable for the unlicensed dialog that finishes the fragment's activity.
 */
package com.pelrotia.app.grade5.math.screens;

class FinishActivityRunnable implements Runnable
{
	final BaseSplashFragment fragment;
	
	FinishActivityRunnable(BaseSplashFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		fragment.getActivity().finish();
	}
}
