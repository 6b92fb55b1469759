/*
 * Stand-in for Google's com.google.firebase.messaging.FirebaseMessagingService (the Service that
 * receives push messages).
 * Google's push service is not here: when the service is started with the action its manifest
 * entry listens for ("com.google.firebase.MESSAGING_EVENT"), the Intent's extras are the message
 * (keys as the push service sends them: "from", "gcm.notification.body", ...) and are delivered
 * to onMessageReceived. A test sends a message by starting the service with such an Intent.
 * Only the members the built code calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            RemoteMessage remoteMessage = new RemoteMessage(extras != null ? extras : new Bundle());
            Log.d(TAG, "message " + remoteMessage.getFrom() + " to " + getClass().getName());
            onMessageReceived(remoteMessage);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
