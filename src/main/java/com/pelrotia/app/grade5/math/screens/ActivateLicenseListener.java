package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.grade5.math.ActivateLicenseActivity;

/**
 * The Class ActivateLicenseListener.
 */
class ActivateLicenseListener implements DialogInterface.OnClickListener {
	
	/** The parent fragment. */
	final ProductSelectionScreen fragment;
	
	/**
	 * Instantiates a new activate license listener.
	 *
	 * @param parent the parent fragment
	 */
	ActivateLicenseListener(ProductSelectionScreen parent) {
		fragment = parent;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ignores which button was pressed. Any click routed here opens license activation from
		// the parent fragment's activity.
		fragment.getActivity().startActivity(new Intent(fragment.getActivity(), ActivateLicenseActivity.class));
	}
}
