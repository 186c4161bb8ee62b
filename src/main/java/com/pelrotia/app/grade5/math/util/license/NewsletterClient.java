package com.pelrotia.app.grade5.math.util.license;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

/**
 * Helper class responsible for requests related to the user subscribing to the newsletter.
 */
public class NewsletterClient extends NetworkClient {
    private static final String TAG = NewsletterClient.class.toString();
    /**
     * This address uses its own service, not the baseUrl of the other clients.
     */
    private final String subscribeUrl = ApiKeys.PAPERBOY.value + "subscriber/subscribe";
    private final Preferences prefs2;

    /**
     * JSON content type, unlike the encrypted clients.
     */
    public NewsletterClient(Context activity){
        super(activity);
        this.prefs2 = Preferences.getInstance(this.context);
    }

    /**
     * Static, so it keeps its own context rather than a reference to the client.
     */
    private static class NewsletterResponseHandler extends BaseResponseHandler {
        boolean saveOnSuccess;
        Context context;
        public NewsletterResponseHandler(Context context, boolean saveOnSuccess){
            this.context = context;
            this.saveOnSuccess = saveOnSuccess;
        }

        @Override
        public void handleException(Throwable error) {
            Logger.logVerbose(TAG, "Failed to subscribe to newsletter : " + error);
        }

        @Override
        public void handleBody(String response) {
            // Clearing the stored address after success makes hasPendingSubscription false, so the
            // address is not sent again.
            if(this.saveOnSuccess) {
                Preferences.getInstance(context).putString(Preferences.ContentKey.UPLOAD_PARENT_MAIL, "");
                AnalyticsTracker.sendButtonEvent(this.context, "Racolage mail", "Racolage mail saved");
            }
            Logger.logVerbose(TAG, "Submited newsletter successfully");
        }
    }

    /**
     * subscribes the user to the newsletter and saves the email for later submission on failure.
     *
     * @param email the users email to subscribe to the newsletter
     */
    public void subscribe(String email){
        submitMailing(email, true);
    }

    /**
     * subscribes the user to the newsletter and saves for later submission on failure if the second parameter is set to true
     *
     * @param email the users email to subscribe to the newsletter
     * @param saveOnSuccess if set to true, stores for later in case of failure
     */
    public void submitMailing(String email, boolean saveOnSuccess) {
        // With saveOnSuccess, a given address is stored and a retry window opens. A null address
        // is replaced by the stored one, or "" when none is stored.
        if(saveOnSuccess){
            if(email != null) {
                // 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in an int.
                Date reminderDeadline = new Date(System.currentTimeMillis() + 1000*60*60*24*7);
                this.prefs2.putLong("dailor baars", reminderDeadline.getTime());
                this.prefs2.putString(Preferences.ContentKey.UPLOAD_PARENT_MAIL, email);
            } else {
                email = this.prefs2.getString(Preferences.ContentKey.UPLOAD_PARENT_MAIL,"");
            }
        }
        String listId = this.context.getResources().getString(R.string.mailinglist_id);
        SubscribeRequest2 request = new SubscribeRequest2(email, listId);
        StringEntity entity = request.toJsonStringEntity();
        postRequest(this.subscribeUrl, entity, "application/json", new NewsletterResponseHandler(this.context, saveOnSuccess));
    }

    /**
     * Indicates if there's a request to submit the current users email.
     *
     * @return true if should submit email to server
     */
    public boolean hasPendingSubscription() {
        //one week of reminders
        return this.prefs2.getLong("dailor baars", 0L) >= (new Date()).getTime() &&
               this.prefs2.getString(Preferences.ContentKey.UPLOAD_PARENT_MAIL, "").length() > 0;
    }

    // Called under this name by BaseSplashFragment.
    public boolean scheduleTimeout() {
        return hasPendingSubscription();
    }

    /**
     * Gson takes the JSON keys from the field names, so renaming email or mailing_list changes the
     * request.
     */
    private static class SubscribeRequest2 {
        private final String email;
        private final String mailing_list;

        SubscribeRequest2(String email, String list){
            this.email = email;
            this.mailing_list = list;
        }

        public StringEntity toJsonStringEntity() {
            try {
                return new StringEntity( new Gson().toJsonTree(this).toString(), "UTF8");
            } catch (UnsupportedCharsetException exx) {
                return null;
            }
        }
    }
}
