/*
 * Base for the clients here. It owns one HTTP client with fixed Content-Type and Accept headers, a
 * busy flag, and a Handler for timeouts. postRequest sets the flag, posts the request, and
 * schedules a ReconnectTask that calls onTimeout one minute later. finish clears the flag, drops
 * pending timeouts, cancels this context's requests and notifies Observers with the result;
 * onTimeout is finish(null). canSend refuses while a request is active or the device is offline,
 * and register and unregister manage a receiver that cancels requests when the connection drops.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;

import cz.msebera.android.httpclient.HttpEntity;

import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Observable;

public class NetworkClient extends Observable {
  /**
   * Built by the overridable createClient during field initialization, which lets a subclass such
   * as LicenseChecker swap in another client type.
   */
  protected final AsyncHttpClient client = createClient();

  protected Context context;
  protected Preferences prefs;
  protected boolean requestActive = false;
  protected String baseUrl = ApiKeys.STUDIOADMIN.value;
  protected ConnectivityReceiver connectivityReceiver;
  /**
   * A plain Handler binds to the Looper of the constructing thread, so that thread must have one.
   */
  protected Handler handler = new Handler();

  public NetworkClient(Context context) {
    this(context, "application/json");
  }

  public NetworkClient(Context context, String contentType) {
    this.context = context;
    this.prefs = Preferences.getInstance(context);

    // The same type is used for both headers, for example "text/plain" for the contest and license
    // clients and the default "application/json".
    client.addHeader("Content-Type", contentType);
    client.addHeader("Accept", contentType);
    client.setEnableRedirects(true);
  }

  protected AsyncHttpClient createClient() {
    return new AsyncHttpClient();
  }

  protected void finish(Object result) {
    requestActive = false;
    // java.util.Observable only notifies after setChanged, so without this call observers would
    // see nothing.
    setChanged();
    // Removes the pending ReconnectTask, so the timeout does not call finish a second time.
    handler.removeCallbacksAndMessages(null);
    client.cancelRequests(this.context, true);
    if (countObservers() >= 1) {
      notifyObservers(result);
    }
  }

  protected void onTimeout() {
    finish(null);
  }

  protected void postRequest(String url, HttpEntity request, String contentType, AsyncHttpResponseHandler handler) {
    requestActive = true;
    client.post(this.context, url, request, contentType, handler);
    // Every post queues a new timeout task one minute ahead.
    scheduleTimeout();
  }

  protected String getAndroidId() {
    return Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
  }

  protected String getApplicationUid() {
    return LocaleUtil.getValue(this.context, LocaleUtil.StringKey.APPLICATION_UID);
  }

  /**
   * Cancels running requests when the device loses its connection.
   */
  protected class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only a lost connection cancels requests; a regained connection does nothing.
      if(!NetworkUtils.isConnected(context)){
        client.cancelRequests(NetworkClient.this.context, true);
      }
    }
  }

  public void register() {
    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    connectivityReceiver = new ConnectivityReceiver();
    context.registerReceiver(connectivityReceiver, intentFilter);
  }

  public void unregister() {
    // If register was never called, the unregister step is skipped, but requests are still
    // cancelled.
    if (connectivityReceiver != null) {
      context.unregisterReceiver(connectivityReceiver);
    }
    client.cancelRequests(this.context, true);
  }

  protected boolean canSend() {
    return !requestActive && NetworkUtils.isConnected(this.context);
  }

  private void scheduleTimeout() {
    // One minute: 1000 × 60 × 1 = 60,000 ms.
    int TIMEOUT_PERIOD_MS = 1000 * 60 * 1;
    handler.postDelayed(new ReconnectTask(this), TIMEOUT_PERIOD_MS);
  }
}
