/*
 * Sends user feedback (message, email, like flag, type and optional screenshot id) as JSON to the
 * feedbacks endpoint. When there is an upload key and needsLogin is set, it first asks
 * S3CredentialsClient for credentials and waits as its Observer. Session credentials start
 * CredentialsUploadTask, which uploads the screenshot and then calls uploadFeedback. A null
 * notification sends the feedback without a screenshot. Otherwise screenshotId is cleared and the
 * feedback is posted at once. This client's own observers learn the outcome through
 * finish("failed") or through onTimeout's null.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Observable;
import java.util.Observer;

public class FeedbackClient extends NetworkClient implements Observer{
    /**
     * Holds the current submission, which CredentialsUploadTask reads for uploadKey and
     * screenshotId. It stays null until a submitFeedback call passes canSend.
     */
    FeedbackData feedbackData;

    final static private String TAG = FeedbackClient.class.getName();

    /**
     * The ordinal is sent as issue_type: CONGRATS 0, BUG 1, IDEA 2, UNDEFINED 3. Reordering these
     * constants changes the values sent.
     */
    public enum FeedbackType {CONGRATS, BUG, IDEA, UNDEFINED}

    public final static class FeedbackData {
        public String email;
        public String message;
        public String uploadKey;
        public String screenshotId;
        public String questionId;
        public FeedbackType type;
        /**
         * This must be set before sending, because FeedbackPayload unboxes it in a conditional.
         */
        public Boolean like;
        public boolean needsLogin;

        public FeedbackData() {
        this(null, null, null);
    }

        /**
         * Defaults: like is null, type is UNDEFINED, email and message are empty, and needsLogin
         * is false.
         */
        public FeedbackData(String key, String scr_id, String q_id) {
            uploadKey = key;
            screenshotId = scr_id;
            questionId = q_id;
            like = null;
            type = FeedbackType.UNDEFINED;
            email = new String();
            message = new String();
            needsLogin = false;
        }

        /**
         * A null key and an empty key both count as no key.
         */
        public boolean hasUploadKey() {
            return !(uploadKey == null || uploadKey.isEmpty());
        }

        // Called under this name by FeedbackTask, which deletes the screenshot when there is one.
        public boolean send() {
            return hasUploadKey();
        }
    }

    public FeedbackClient(Context context) {
        super(context);
    }

    public void submitFeedback(FeedbackData data) {
        // When busy or offline, it returns without storing the data, so observers are not
        // notified.
        if (!canSend()) return;
        feedbackData = data;
        // The credential route needs both a key and needsLogin. On the other path screenshotId is
        // cleared, so the payload never names a screenshot that was not uploaded.
        if (this.feedbackData.hasUploadKey() && this.feedbackData.needsLogin) {
            S3CredentialsClient s3credentials = new S3CredentialsClient(this.context);
            s3credentials.addObserver(this);
            s3credentials.requestCredentials();
        } else {
            this.feedbackData.screenshotId = "";
            uploadFeedback();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // A null notification means no credentials came back, so the feedback goes out without a
        // screenshot. Non-null objects of any other type are ignored.
        if (o == null) {
            this.feedbackData.screenshotId = "";
            uploadFeedback();
        } else if (o instanceof BasicSessionCredentials) {
            BasicSessionCredentials credentials = (BasicSessionCredentials) o;
            uploadCredentials(credentials);
        }
    }

    final void uploadFeedback() {
        // Guards against calls made before any submission has been stored.
        if (this.feedbackData == null) return;
        JsonElement request;
        try {
            // Gson uses FeedbackPayload's field names as JSON keys, for example issue_type and
            // screenshot_id, so renaming a field changes the request.
            request = new Gson().toJsonTree(new FeedbackPayload(this.context, this.feedbackData));
            postRequest(ApiKeys.PAPERBOY.value + "feedbacks.json",
                    new StringEntity(request.toString(), "UTF-8"),
                    "application/json",
                    new FeedbackResponseHandler());
        }
        catch (UnsupportedCharsetException exx) {
            Logger.logInfo(TAG, "Error while creating request");
        }
    }

    private void uploadCredentials(AWSCredentials credentials) {
        new CredentialsUploadTask(this, credentials).execute();
    }

    private static class FeedbackPayload {
        private final int like;
        private final int issue_type;
        private final String message;
        private final String email;
        private final String application_name;
        private final String device_model;
        private final String system_name;
        private final String system_version;
        private final String language;
        /**
         * Not final: it starts as "1.0" and is replaced by the package versionName when the lookup
         * succeeds.
         */
        private String version;
        private final String screenshot_id;
        private final String question_id;
        private final String package_name;

        /**
         * Maps like true to 1 and false to 0, sends the type's ordinal, and reads the application
         * name from resources.
         */
        public FeedbackPayload(Context context, FeedbackData fd) {
            this(context,
                fd.like ? 1 : 0,
                fd.type.ordinal(),
                context.getString(R.string.application_name),
                fd.message,
                fd.email,
                fd.questionId,
                fd.screenshotId);
        }

        public FeedbackPayload(Context context,
                               int like,
                               int issue_type,
                               String application_name,
                               String message,
                               String mail,
                               String requestId) {
            // Delegates with an empty screenshot id.
            this(context, like, issue_type, application_name, message, mail, requestId, "");
        }

        public FeedbackPayload(Context context,
                               int like,
                               int issue_type,
                               String application_name,
                               String message,
                               String mail,
                               String requestId,
                               String screenshotId) {
            this.like = like;
            this.issue_type = issue_type;
            this.message = message;
            this.email = mail;
            this.application_name = application_name;
            // Manufacturer and model are joined by one space.
            this.device_model = Build.MANUFACTURER + " " + Build.MODEL;
            this.system_name = "Android";
            this.system_version = Build.VERSION.RELEASE;
            this.language = LocaleUtil.getLanguage();
            this.version = "1.0";
            this.screenshot_id = screenshotId;
            this.question_id = requestId;
            this.package_name = context.getPackageName();

            try {
                this.version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.logException(TAG, "Error while finding its own name", ex);
            }
        }
    }

    private class FeedbackResponseHandler extends BaseResponseHandler {
        @Override
        public void handleFailure(Throwable error, String response) {
            // Observers receive the string "failed".
            FeedbackClient.this.finish("failed");
        }

        @Override
        public void handleSuccess(int statusCode, String response) {
            Logger.logVerbose(TAG, "feedback request response : " + response);
            // On success observers receive null, through onTimeout.
            FeedbackClient.this.onTimeout();
        }
    }
}
