/*
 * Delayed retry posted by proceedToNext; it calls proceedToNext again, which rechecks every gate.
 */
package com.pelrotia.app.grade5.math.screens;

class ProceedRunnable implements Runnable
{
	final BaseSplashFragment fragment;
	
	ProceedRunnable(BaseSplashFragment f)
	{
		this.fragment = f;
	}
	
	@Override
	public void run()
	{
		fragment.proceedToNext();
	}
}
