/*
 * Worker-thread step that refreshes remote configuration if stale, builds a DownloadItem from the
 * request and routes it. Items with a known URI, or that canDownload allows, go to the in-memory
 * queue through addAsync. Others go to the DownloadQueue under the request's label. The
 * paused-download preference is cleared at the end either way.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.net.Uri;
import android.os.Handler;

import com.pelrotia.app.grade5.math.model.AdLoader;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.Preferences;

class EnqueueTask implements Runnable {
    final DownloadManager2 owner;
    final AdLoader request;
    final Handler handler;
    final boolean silent;

    EnqueueTask(DownloadManager2 dm2, AdLoader rq, Handler cb, boolean force) {
        owner = dm2;
        request = rq;
        handler = cb;
        silent = force;
    }

    @Override
    public void run() {
        RemoteConfigUpdater.getInstance(owner.context).fetchIfStale();

        // item
        DownloadItem task = request.load(handler);

        // defaults
        task.silent = silent;

        // begin downloading
        task.begin(owner.context);

        // try to resolve url
        Uri uri = owner.cache.getUriForId(task.getRequestId());

        // A URI found for the request id takes precedence, and url stays null when canDownload
        // alone let the item through.
        if (uri != null || task.canDownload(owner.context)) {
            task.url = (uri != null)
                    ? FileUtils.resolvePath(owner.context, uri)
                    : null
            ;

            task.sendStatus(333);

            owner.addAsync(task);
        }
        else {
            owner.cache.enqueueDownload(request.getLabel(), task);
        }

        // Reset flag after each download
        Preferences.getInstance(owner.context).put(Preferences.PrefKey.DL_PAUSED, false);
    }
}
