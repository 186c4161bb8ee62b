// Stand-in for the APK Expansion Downloader library: DownloaderServiceMarshaller, which gives a client the
// proxy through which it sends requests to the download service (the in-process impl.DownloaderService).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderServiceMarshaller {

    private DownloaderServiceMarshaller() {
    }

    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void requestAbortDownload() {
                DownloaderService.report(IDownloaderClient.STATE_FAILED_CANCELED);
            }

            @Override
            public void requestPauseDownload() {
                DownloaderService.report(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
            }

            @Override
            public void requestContinueDownload() {
                DownloaderService.report(DownloaderService.tryDownload());
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }
        };
    }
}
