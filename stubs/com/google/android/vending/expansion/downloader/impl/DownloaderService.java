// Stand-in for the APK Expansion Downloader library: DownloaderService, the download service.
// It runs in process and downloads nothing: the expansion file's address comes only with a licence, and
// the licence service here always refuses, so every download attempt ends in STATE_FAILED_UNLICENSED.
// States reach the connected client on the main thread.
package com.google.android.vending.expansion.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloaderService {

    private static IDownloaderClient client;

    public static synchronized void connect(final IDownloaderClient newClient, Messenger clientMessenger) {
        client = newClient;
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                newClient.onServiceConnected(messenger);
            }
        });
        report(tryDownload());
    }

    public static synchronized void disconnect(IDownloaderClient oldClient) {
        if (client == oldClient) {
            client = null;
        }
    }

    /** Asks for the expansion file's address, which needs a licence: refused here. */
    public static int tryDownload() {
        return IDownloaderClient.STATE_FAILED_UNLICENSED;
    }

    public static synchronized void report(final int state) {
        final IDownloaderClient target = client;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onDownloadStateChanged(state);
            }
        });
    }
}
