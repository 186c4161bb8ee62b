/*
 * Uploads the feedback screenshot away from the UI thread, then lets FeedbackClient send the
 * feedback. doInBackground uploads the file named by uploadKey to a fixed bucket under
 * screenshotId, using the given credentials, and then deletes that local file. onPostExecute runs
 * on the main thread and posts the feedback, so the request follows the upload.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.os.AsyncTask;

import com.amazonaws.auth.AWSCredentials;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.cloud.S3Uploader;

class CredentialsUploadTask extends AsyncTask<Object, Void, Object> {
    final AWSCredentials credentials;
    final FeedbackClient feedbackClient;

    CredentialsUploadTask(FeedbackClient feedbackClient, AWSCredentials credentials) {
        super();
        this.feedbackClient = feedbackClient;
        this.credentials = credentials;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        String bucket = "feedback-uploads";
        String uploadKey = this.feedbackClient.feedbackData.uploadKey;
        String key = this.feedbackClient.feedbackData.screenshotId;
        S3Uploader.upload(this.credentials, bucket, key, uploadKey);
        // The local file is deleted only after the upload call has returned.
        FileUtils.deleteFile(uploadKey);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.feedbackClient.uploadFeedback();
    }
}
