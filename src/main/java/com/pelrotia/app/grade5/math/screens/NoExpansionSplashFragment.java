/*
 * Variant with no expansion check: it only schedules message 876416 after 2000 ms.
 */
package com.pelrotia.app.grade5.math.screens;

public class NoExpansionSplashFragment extends ExpansionSplashFragment
{
	@Override
	protected void checkExpansionFiles()
	{
		messageHandler.sendEmptyMessageDelayed(876416, 2000);
	}
}
