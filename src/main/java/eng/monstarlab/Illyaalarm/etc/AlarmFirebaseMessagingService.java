/*
 * Turns each incoming push message into a local notification and records analytics for it.
 * onMessageReceived logs the sender and body, then sendNotification builds a notification that
 * opens MainActivity and posts it. It then reports the push to VariableClass's Fabric and Flurry
 * hooks. Flurry reporting needs a live session: if none is active, one is built and the report
 * runs in its onSessionStarted callback.
 */
package eng.monstarlab.Illyaalarm.etc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;

/**
 * メッセージの受信
 */
public class AlarmFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // The body is read from the notification payload; a message without one is not shown.
        // The same body becomes the notification text.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + notification.getBody());
        sendNotification(notification.getBody());
    }

    private void sendNotification(final String body) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the tap intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.notify_icon_small)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new push replace the previously posted one instead of stacking
        // beside it.
        notificationManager.notify(0, notificationBuilder.build());

        VariableClass.toFabricPushGet();
        // When no session is active, the report is deferred to onSessionStarted so it is logged
        // inside a session; otherwise it is sent at once.
        if(!FlurryAgent.isSessionActive()){
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                    VariableClass.toFlurryPushTime(body);
                }
            })
                    .build(getApplicationContext(), getApplicationContext().getString(R.string.flurry_jp));
        }else{
            VariableClass.toFlurryPushTime(body);
        }


    }
}
