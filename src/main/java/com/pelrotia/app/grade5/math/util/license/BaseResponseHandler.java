/*
 * Turns the HTTP library's byte-array callbacks into string hooks for subclasses. A failure goes
 * to handleFailure and, by default, on to handleException. A success goes to handleSuccess and, by
 * default, on to handleBody. The default handleException and handleBody do nothing.
 */
package com.pelrotia.app.grade5.math.util.license;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class BaseResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        // A missing failure body becomes an empty string, so handleFailure never receives a null
        // response.
        if (response != null) {
            this.handleFailure(error, new String(response));
        } else {
            this.handleFailure(error, "");
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        this.handleSuccess(statusCode, new String(response));
    }

    public void handleException(Throwable error) {

    }

    public void handleBody(String body) {

    }

    public void handleFailure(Throwable error, String response) {
        this.handleException(error);
    }

    public void handleSuccess(int statusCode, String response) {
        this.handleBody(response);
    }
}
