/*
 * Opens the app's start screen when its broadcast arrives. It retargets the received intent to
 * SplashActivity as a MAIN launch and sends it as a PendingIntent.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.dranonex.alarmIllya.startView.SplashActivity;

public class SettingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // アプリを起動させる
        intent.setClass(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is needed to start an activity from a receiver; CLEAR_TOP drops activities
        // above an existing SplashActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pending.send();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
