/*
 * Asks the server synchronously whether a user has access. The user id, device id and application
 * uid are sent as JSON, encrypted with the license key and IV, to application_access, and the
 * status in the decrypted reply is read. A SyncHttpClient and a handler in synchronous mode make
 * the reply handling run on the calling thread before the post returns, so checkLicense can read
 * licenseStatus straight afterwards.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.Context;

import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.ExpansionFiles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class responsible for checking a user's application access on the server side.
 */
public class LicenseChecker extends NetworkClient {

  private static final String TAG = LicenseChecker.class.toString();
  /**
   * Starts at 2, so checkLicense returns false unless a reply sets it to 3.
   */
  private int licenseStatus = 2;

  /**
   * Constructor.
   *
   * @param context the context used for the requests.
   */
  public LicenseChecker(Context context) {
    super(context, "text/plain");
  }

  @Override
  protected AsyncHttpClient createClient() {
    // NetworkClient calls this while initializing its fields, before this class's fields exist, so
    // the override must not use them.
    return new SyncHttpClient();
  }

  private class LicenseResponseHandler extends DecryptingJsonHandler {
    private final String TAG = LicenseResponseHandler.class.toString();

    LicenseResponseHandler() {
      // Synchronous mode runs the callbacks on the calling thread instead of posting them to a
      // Looper.
      this.setUseSynchronousMode(true);
    }

    @Override
    public String decrypt(String response) {
      return ExpansionFiles.decryptString(response, ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);
    }

    @Override
    public void handleJsonBody(JSONObject response) {
      Logger.logVerbose(TAG, response + "");
      try {
        // Writes to the outer field. A missing status is logged, and the previous value is kept.
        licenseStatus = response.getInt("status");
      } catch (JSONException e) {
        Logger.logException(TAG, "", e);
      }
    }

    @Override
    public void handleFailure(Throwable error, String response) {
      // A failure is only logged, and licenseStatus is not changed.
      Logger.logVerbose(TAG, response);
    }
  }

  /**
   * Asks the server synchronously whether the given user has access.
   *
   * @return true if the server answered with status 3.
   */
  public boolean checkLicense(String user_id) {
    try {
      JSONObject jsonBody = new JSONObject();
      jsonBody.put("user_id", user_id);
      jsonBody.put("device_uid", getAndroidId());
      jsonBody.put("application_uid", getApplicationUid());

      String body = ExpansionFiles.encryptString(jsonBody.toString(), ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);
      String url = baseUrl + "application_access";
      HttpEntity request = new StringEntity(body, "UTF-8");
      postRequest(url, request, "text/plain", new LicenseResponseHandler());
    } catch (Exception e) {
      Logger.logException(TAG, "", e);
    }
    // Status 3 is the only value treated as access granted.
    return this.licenseStatus == 3;
  }
}
