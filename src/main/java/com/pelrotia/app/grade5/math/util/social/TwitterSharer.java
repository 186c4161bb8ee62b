/*
 * Opens the Twitter profile and shares text, optionally with an image file, through the Twitter
 * app. Sharing probes which activities accept a plain-text ACTION_SEND, picks the first whose
 * class name starts with com.twitter and sends an explicit intent to it. When no such activity
 * exists or anything throws, the missing-Twitter dialog offers the market listing instead.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;

import java.util.List;

public class TwitterSharer {
    private static String logTag = TwitterSharer.class.getName();

    /**
     * Pins the profile URL to the Twitter package and falls back to the same URL in WebViewActvity
     * when launching throws.
     */
    public static void openTwitter(Context context) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Dialogs.showNoConnectionDialog(context);

        } else {
            try {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.twitter_url)));
                i.setPackage("com.twitter.android");
                context.startActivity(i);

            } catch (Exception e) {
                Logger.logException(logTag, "Activity not found", e);
                WebViewActvity.open(context, context.getString(R.string.twitter_url));
            }
        }
    }

    public static void shareText(Context context, String text) {
        shareTextWithImage(context, text, null);
    }

    public static void shareTextWithImage(Context context, String text, String path) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Dialogs.showNoConnectionDialog(context);

        } else {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, text);
                // This intent only serves as the probe for the package manager query; the one
                // actually started below is built separately.
                share.setType("text/plain");

                ActivityInfo info = null;

                // Look for a Twitter activity able to handle the share.
                final List<ResolveInfo> matched = context.getPackageManager().queryIntentActivities(share, 0);
                for (ResolveInfo resInfo : matched) {
                    // Matches on the activity class name, not the package, and the first match
                    // wins.
                    if (resInfo.activityInfo.name.startsWith("com.twitter")) {
                        info = resInfo.activityInfo;
                        break;
                    }
                }
                if (info != null) {
                    final ComponentName componentName = new ComponentName(info.packageName, info.name);

                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(componentName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    if (path != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                    }
                    context.startActivity(shareIntent);
                    // Returning here is the only way to skip the missing-app dialog below.
                    return;
                }

            } catch (Exception e) {
                // Errors fall through to the same dialog as a missing Twitter activity.
                Logger.logInfo(logTag, "Error while opening Twitter app");
            }
            Dialogs.showTwitterMissingDialog(context, new TwitterMarketOpener(context));
        }
    }
}
