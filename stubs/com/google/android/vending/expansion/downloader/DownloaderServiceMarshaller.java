/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller (makes
 * the client's proxy of the Play expansion-file download service).
 * Google Play's download service is not here: the proxy's requests only log
 * (tag "DownloaderService").
 * Only the members the built code calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;
import android.util.Log;

public class DownloaderServiceMarshaller {
    private static final String TAG = "DownloaderService";

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestAbortDownload() {
                Log.d(TAG, "requestAbortDownload");
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Log.d(TAG, "onClientUpdated " + clientMessenger);
            }
        };
    }
}
