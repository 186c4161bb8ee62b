// Stand-in for the APK Expansion Downloader library: Helpers, the expansion-file names the app
// uses, and the formatting of a remaining time ("h:mm:ss", or "m:ss" under an hour).
// Expansion files live in the app's OBB folder (Context.getObbDir(), else files/obb), named
// <main|patch>.<version>.<package>.obb.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Helpers {

    private Helpers() {
    }

    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** In the OBB folder, or in the app's own files/obb when there is no OBB storage. */
    public static String generateSaveFileName(Context context, String fileName) {
        File folder = context.getObbDir();
        if (folder == null) {
            folder = new File(context.getFilesDir(), "obb");
        }
        return new File(folder, fileName).getPath();
    }

    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = Math.max(0, durationInMilliseconds) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
