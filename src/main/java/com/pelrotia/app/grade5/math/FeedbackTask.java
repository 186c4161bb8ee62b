/*
 * Sends one feedback payload off the UI thread. The upload file named by uploadKey is deleted only
 * when sending succeeds.
 */
package com.pelrotia.app.grade5.math;

import android.os.AsyncTask;

import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackData;

class FeedbackTask extends AsyncTask<FeedbackData, Void, Void> {
	final FeedbackActivity activity;

	FeedbackTask(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(FeedbackData... params) {
		FeedbackData data = params[0];
		boolean success = data.send();

		// A failed send leaves the file at uploadKey in place.
		if (success)
			FileUtils.delete(data.uploadKey);

		return null;
	}
}
