/*
 * Parses successful bodies as JSON objects and passes them to handleJson with the status code, or
 * to handleJsonBody. By default handleJson forwards to handleJsonBody, which does nothing. A body
 * that is not valid JSON is dropped without calling either hook.
 */
package com.pelrotia.app.grade5.math.util.license;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends BaseResponseHandler {
    @Override
    public void handleSuccess(int statusCode, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            this.handleJson(statusCode, obj);
        } catch (JSONException e) {
        }
    }

    @Override
    public void handleBody(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            this.handleJsonBody(obj);
        } catch (JSONException e) {
        }
    }

    public void handleJsonBody(JSONObject response) {

    }

    public void handleJson(int statusCode, JSONObject response) {
        this.handleJsonBody(response);
    }
}
