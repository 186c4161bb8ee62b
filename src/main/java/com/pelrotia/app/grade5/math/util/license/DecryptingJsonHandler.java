/*
 * Lets a subclass supply decrypt, and passes every successful body through it before parsing. The
 * decrypted text is then handled exactly as in JsonResponseHandler: it goes to handleJson with the
 * status code, or to handleJsonBody.
 */
package com.pelrotia.app.grade5.math.util.license;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json handler that will unwrap our encryption
 */
public abstract class DecryptingJsonHandler extends JsonResponseHandler {
    /**
     * Receives the raw body string and must return the plain JSON text.
     */
    public abstract String decrypt(String response);

    @Override
    public void handleSuccess(int statusCode, String response) {
        try {
            String decrypted = this.decrypt(response);
            JSONObject obj = new JSONObject(decrypted);
            // If the decrypted text is not valid JSON, the JSONException is caught and no JSON
            // hook runs.
            this.handleJson(statusCode, obj);
        } catch (JSONException e) {
        }
    }

    @Override
    public void handleBody(String response) {
        try {
            String decrypted = this.decrypt(response);
            JSONObject obj = new JSONObject(decrypted);
            this.handleJsonBody(obj);
        } catch (JSONException e) {
        }
    }
}
