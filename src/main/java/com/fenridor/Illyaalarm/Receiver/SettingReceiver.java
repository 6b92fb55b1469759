/*
 * Turns any broadcast it receives into a launch of SplashActivity as a MAIN action, reusing the
 * incoming intent and its extras, through a PendingIntent that is sent at once.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenridor.Illyaalarm.startView.SplashActivity;

public class SettingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP finishes
        // activities above an existing SplashActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
