/*
 * Dialog button handler that opens the school app web page, whose address comes from the
 * school_app_url string, in WebViewActvity using the fragment's activity.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;

/**
 * Opens the school app web page.
 */
class SchoolAppListener implements DialogInterface.OnClickListener {
	final ProductSelectionScreen fragment;
	
	SchoolAppListener(ProductSelectionScreen parent) {
		fragment = parent;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		WebViewActvity.open(fragment.getActivity(), fragment.getString(R.string.school_app_url));
	}
}
