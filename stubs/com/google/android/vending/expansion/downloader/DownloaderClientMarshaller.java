// Stand-in for the APK Expansion Downloader library: DownloaderClientMarshaller, which starts the
// download service and builds the client's stub. The service is the in-process stand-in
// impl.DownloaderService.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    private DownloaderClientMarshaller() {
    }

    /**
     * The app asks only when its expansion file is missing, and only the download service could bring it,
     * so a download is always required.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
                DownloaderService.connect(client, messenger);
            }

            @Override
            public void disconnect(Context context) {
                DownloaderService.disconnect(client);
            }
        };
    }
}
