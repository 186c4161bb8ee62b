package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade5.math.dao.PackDao;

/**
 * Receiver for refreshing the product selection screen content after the
 * JSON data is parsed into the database
 */
class ContentRefreshReceiver extends BroadcastReceiver {
	/**
	 * Runs on each JSON_PARSED broadcast between the screen's onCreate and onDestroy. The list is
	 * rebuilt before obsolete packs are deleted.
	 */
	final ProductSelectionScreen fragment;
	
	/**
	 * Instantiates a new content refresh receiver.
	 * 
	 * @param parent
	 *            the parent
	 */
	ContentRefreshReceiver(ProductSelectionScreen parent) {
		fragment = parent;
	}

	/**
	 * On receive, populate the content and remove obsolete packs from the DB.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Update GUI with info from DB
		fragment.populateContent();
		// Delete obsolete packs from DB
		new PackDao(context).deleteObsolete();
	}
}
