package com.pelrotia.app.grade5.math.screens;

/**
 * A screen that LicenseRefreshReceiver can bring up to date: first its data, then its views.
 */
interface RefreshableScreen {
	void reload();

	void refreshViews();
}
