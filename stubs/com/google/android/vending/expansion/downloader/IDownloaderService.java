/*
 * Stand-in for com.google.android.vending.expansion.downloader.IDownloaderService (the requests a
 * client sends to the Play expansion-file download service).
 * Only the members the built code calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void requestAbortDownload();

    void onClientUpdated(Messenger clientMessenger);
}
