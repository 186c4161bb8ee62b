/*
 * Opens a page in WebViewActvity. It picks the school app URL when the SCHOOL_MODE feature flag is
 * on and the license link otherwise.
 */
package com.pelrotia.app.grade5.math;

import android.view.View;

import com.pelrotia.app.grade5.math.util.LocaleUtil;

class LicenseLinkClickListener implements View.OnClickListener {
	final ActivateLicenseActivity activity;

	LicenseLinkClickListener(ActivateLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		boolean schoolMode = LocaleUtil.isEnabled(activity.getBaseContext(), LocaleUtil.FeatureFlag.SCHOOL_MODE);
		int urlId = schoolMode ? R.string.school_app_url : R.string.license_link;

		// When the device is offline, open shows a no-connection dialog instead of starting the
		// page.
		WebViewActvity.open(activity, activity.getString(urlId));
	}
}
