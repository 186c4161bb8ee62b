/*
 * Terms-of-service version of the email form. After the shared setup it shows the contest title
 * and hides the email-send view. It links to the terms URL from resources, and on a successful
 * base submit it also records POWER_UP_EMAIL in preferences.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.view.View;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Preferences;

/**
 * The Class TermsEmailFragment.
 */
public class TermsEmailFragment extends GameEmailFragment {
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getView().findViewById(R.id.contestTitle).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.emailSend).setVisibility(View.GONE);
	}
	
	@Override
	public boolean submitForm() {
		boolean result = true;
		// The flag is set only when the base submit succeeds, meaning input is valid and a network
		// is available; on failure nothing extra is stored here.
		if (super.submitForm()) {
			preferences.put(Preferences.PrefKey.POWER_UP_EMAIL, true);
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	protected int getRulesTitleRes() {
		return R.string.terms_of_service;
	}
	
	@Override
	protected int getAcceptTextRes() {
		return R.string.read_and_accept_tos;
	}
	
	@Override
	protected String getRulesUrl() {
		return getString(R.string.terms_of_service_url);
	}
}
