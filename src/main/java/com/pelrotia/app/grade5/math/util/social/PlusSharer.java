/*
 * Shares text or a local image to Google+ through PlusShare intents and opens Google+ pages. The
 * static openers pin a view intent to the Google+ app and fall back to WebViewActvity when
 * starting it throws. Each share checks connectivity, builds its intent and starts it for a result
 * only when the package manager resolves a handler; otherwise it shows the missing-app dialog with
 * a Runnable that opens the market listing. The GoogleApiClient is only connected and disconnected
 * through connect and disconnect, and the share intents do not use it.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

public class PlusSharer implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String logTag = PlusSharer.class.getName();
    /**
     * Package-visible so the fallback Runnables can start activities from it.
     */
    final Activity activity;
    private final GoogleApiClient apiClient;

    public PlusSharer(Activity activity) {
        this.activity = activity;
        this.apiClient = new GoogleApiClient.Builder(this.activity).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    public static void openPlusPage(Context context) {
        openPlusUrl(context, context.getString(R.string.googleplus_url));
    }

    /**
     * Shared by both page openers; offline, only the no-connection dialog appears, and the same
     * url goes to the web view if the app cannot be launched.
     */
    private static void openPlusUrl(Context context, String url) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Dialogs.showNoConnectionDialog(context);

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.google.android.apps.plus");
                context.startActivity(intent);

            } catch (Exception e) {
                Logger.logException(logTag, "Activity not found", e);
                WebViewActvity.open(context, url);
            }
        }
    }

    public static void openBetaTestGroup(Context context) {
        openPlusUrl(context, context.getString(R.string.beta_testor_group));
    }

    public void connect() {
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    public void shareText(String text, String url) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Dialogs.showNoConnectionDialog(activity);
        } else {
            Intent shareIntent = new PlusShare.Builder(activity).setType("text/plain").setText(text).setContentUrl(Uri.parse(url)).getIntent();
            // Checking for a handler first avoids an ActivityNotFoundException; the outcome
            // returns to the host activity's onActivityResult under request code 23908.
            if (activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                activity.startActivityForResult(shareIntent, 23908);
            } else {
                Dialogs.showGooglePlusMissingDialog(activity, new PlusTextFallback(this));
            }
        }
    }

    // Called under these names by MenuFragment and ShareClickListener.
    public void sharePost(String text, String url) {
        shareText(text, url);
    }

    public void shareScore(String text, String path) {
        shareImage(text, path);
    }

    public void disconnect() {
        apiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    public void shareImage(String text, String path) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Dialogs.showNoConnectionDialog(activity);
        } else {
            Intent shareIntent = new PlusShare.Builder(activity)
                    .setType("image/jpeg")
                    .setText(text)
                    .setStream(Uri.parse("file://" + path))
                    .getIntent();
            if (activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                activity.startActivityForResult(shareIntent, 23908);
            } else {
                // Same check as shareText, but the fallback here is the image variant of the
                // market opener.
                Dialogs.showGooglePlusMissingDialog(activity, new PlusImageFallback(this));
            }
        }
    }
}
