/*
 * Variant of the download splash that works without an expansion-file locator. onCreate nulls the
 * downloadManager the parent created, and each parent step that uses it is overridden here so that
 * the locator is never reached.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;

import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;

public class NoExpansionDownloadFragment extends ObbDownloadFragment {

	@Override
	protected void updateBrandingIndicator() {
		// Skips the parent's online and expansion checks and starts the license and install checks
		// directly.
		initLicenseChecker();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadManager = null;
	}

	@Override
	protected void checkMigration() {
		// Unlike the parent, this enqueues with no connectivity check and no exception fallback.
		ContentItem contents = new PackDao(getActivity()).findCurrent();
		DownloadManager2.getInstance(getActivity()).enqueue(contents, handler);
	}

	@Override
	protected void scheduleDownloadCheck() {
		ContentItem item = new PackDao(getActivity()).findCurrent();
		// Only reports the failure, since there is no locator download to restart.
		AnalyticsTracker.sendContentEvent(getActivity(), "Install failed", item);
	}
}
