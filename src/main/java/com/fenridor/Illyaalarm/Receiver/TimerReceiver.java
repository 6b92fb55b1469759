/*
 * Handles a timer broadcast much like the alarm path, but marks the launch as timer-driven: it
 * initialises VariableClass, wakes the screen, logs the app's first declared activity, reports
 * through toFlurryUpdateTime, and opens ObbMountActivity with action FROM_TIMER and a boolean
 * extra. It does not call resetAlarmData. The wake lock is held from before the package lookup
 * until after the PendingIntent is sent.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.startView.ObbMountActivity;

/**
 * Timerの受信．
 *
 */
public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        VariableClass.allInitilize(context);
        VariableClass.dbg(context);

        //端末が電源OFFから起動した場合でも電源点灯中に処理が実行されるように
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
        int timeOutTime = context.getResources().getInteger(R.integer.power_on_time);
        // acquire takes milliseconds, so a power_on_time of 10 holds the lock for at most 10000 ms
        // if release is not reached first.
        wl.acquire(timeOutTime * 1000);

        PackageManager pm2;
        try {
            pm2 = context.getPackageManager();
            // getPackageName はパッケージの名前を取得する
            ActivityInfo[] aInfos = pm2.getPackageInfo(context.getPackageName(), PackageManager
                    .GET_ACTIVITIES).activities;
            // GET_ACTIVITIES fills the activities array from the manifest and only index 0 is
            // logged; a NameNotFoundException is caught, so the receiver carries on without the
            // log line.
            Log.d("TimerReceiver Activity", aInfos[0].name);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }


        if (!FlurryAgent.isSessionActive()) {
            // セッション開始後にイベントを送る
            new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
                public void onSessionStarted() {
                    VariableClass.toFlurryUpdateTime();
                }
            }).build(context, context.getString(R.string.flurry_jp));
        } else {
            VariableClass.toFlurryUpdateTime();
        }

        intent.setClass(context, ObbMountActivity.class);
        intent.setAction("android.intent.action.FROM_TIMER");
        // The extra's key is a string resource and its value is true; it is added on top of
        // whatever extras the reused broadcast intent already carried.
        intent.putExtra(context.getString(R.string.intent_timer_receiver), true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent matching this action and class gets
        // its extras replaced, so the timer extra is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // send only hands the launch to the system, so after this release only ON_AFTER_RELEASE's
        // short extension keeps the screen lit.
        wl.release(); /* for powerManager WakeLock */
    }

}
