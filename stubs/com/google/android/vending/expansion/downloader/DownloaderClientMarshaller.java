/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderClientMarshaller (makes
 * the client side of the connection to the Play expansion-file download service).
 * Google Play's download service is not here: startDownloadServiceIfRequired starts nothing and
 * answers NO_DOWNLOAD_REQUIRED; the stub's connect and disconnect only log (tag
 * "DownloaderClient"), so the client is never called back; getMessenger gives the client's own
 * Messenger.
 * Only the members the built code calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClient";
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Log.d(TAG, "startDownloadServiceIfRequired " + serviceClass.getName()
                + ": Google Play's download service is not here, no download");
        return NO_DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
        return new Stub(itf, downloaderService);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient mItf;
        private final Class<?> mDownloaderServiceClass;
        private Messenger mMessenger;

        Stub(IDownloaderClient itf, Class<?> downloaderService) {
            mItf = itf;
            mDownloaderServiceClass = downloaderService;
        }

        @Override
        public Messenger getMessenger() {
            if (mMessenger == null) {
                mMessenger = new Messenger(new Handler(Looper.getMainLooper()));
            }
            return mMessenger;
        }

        @Override
        public void connect(Context c) {
            Log.d(TAG, "connect " + mItf.getClass().getName() + ": Google Play's download service ("
                    + mDownloaderServiceClass.getName() + ") is not here, nothing connects");
        }

        @Override
        public void disconnect(Context c) {
            Log.d(TAG, "disconnect " + mItf.getClass().getName());
        }
    }
}
