/*
 * Receives the media scanner's completion callback for files passed to BitmapUtils.scanMedia and
 * logs the scanned path and its content uri.
 */
package com.pelrotia.app.grade5.math.util.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pelrotia.app.grade5.math.util.Logger;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{

    @Override
    public void onScanCompleted(String path, Uri uri) {

        Logger.logDebug("ExternalStorage", "Scanned " + path + ":");

        Logger.logDebug("ExternalStorage", "-> uri=" + uri);
    }
}
