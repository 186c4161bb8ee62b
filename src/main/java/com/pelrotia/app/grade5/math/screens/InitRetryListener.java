/*
 * OK handler for the narrow-display warning; it starts the splash flow with the saved state passed
 * to onViewCreated.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;
import android.os.Bundle;

class InitRetryListener implements DialogInterface.OnClickListener
{
	final BaseSplashFragment fragment;
	final Bundle savedArgs;
	
	InitRetryListener(BaseSplashFragment fragment, Bundle args)
	{
		this.fragment = fragment;
		savedArgs = args;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		fragment.startSplashFlow(savedArgs);
	}
}
