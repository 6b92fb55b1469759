/*
 * Stand-in for com.google.android.vending.expansion.downloader.impl.DownloaderService (the Play
 * expansion-file download service an app extends with its licence key, salt and alarm receiver).
 * Google Play's download service is not here: the service downloads nothing and gives no binder
 * (onBind logs and returns null, tag "DownloaderService").
 * Only the members the built code uses.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind " + getClass().getName() + ": Google Play's download service is not here");
        return null;
    }
}
