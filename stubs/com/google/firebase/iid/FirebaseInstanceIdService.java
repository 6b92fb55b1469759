/*
 * Stand-in for Google's com.google.firebase.iid.FirebaseInstanceIdService (the Service that is
 * told when the Firebase instance-ID token is refreshed).
 * Google's token service is not here: the service calls onTokenRefresh when it is started with
 * the action its manifest entry listens for ("com.google.firebase.INSTANCE_ID_EVENT"), so a
 * test can trigger a refresh by starting the service with that action.
 * Only the members the built code calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {
    private static final String TAG = "FirebaseInstanceId";
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
        Log.d(TAG, "onTokenRefresh " + getClass().getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
