// Stand-in for the APK Expansion Downloader library: IDownloaderService, the requests a client sends to
// the download service (see impl.DownloaderService for how the stand-in answers them).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    void requestAbortDownload();

    void requestPauseDownload();

    void requestContinueDownload();

    void onClientUpdated(Messenger clientMessenger);
}
