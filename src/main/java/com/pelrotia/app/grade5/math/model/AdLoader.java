/*
 * Contract for an identified, labelled ad source that starts a download from a Handler and returns
 * its DownloadItem.
 */
package com.pelrotia.app.grade5.math.model;

import android.os.Handler;

import com.pelrotia.app.grade5.math.util.download.DownloadItem;

public interface AdLoader {
    DownloadItem load(Handler uiHandler);

    long getId();

    String getLabel();
}
