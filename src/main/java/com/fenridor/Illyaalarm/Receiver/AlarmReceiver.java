/*
 * Handles an alarm broadcast: it runs VariableClass setup, holds a screen-waking wake lock, calls
 * resetAlarmData, reports to Flurry, and forwards the received intent to ObbMountActivity with
 * action FROM_ALARM. The wake lock is taken before the alarm reset and released only after the
 * PendingIntent has been sent.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.startView.ObbMountActivity;

/**
 * アラーム時間を受信．
 *
 */
@SuppressLint("IntentReset")
public class AlarmReceiver extends BroadcastReceiver {

    private final int NEXT_DAY_WEEK_DEFAULT = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        VariableClass.allInitilize(context);
        VariableClass.dbg(context);

        //端末が電源OFFから起動した場合でも電源点灯中に処理が実行されるように
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");

        int timeOutTime = context.getResources().getInteger(R.integer.power_on_time);
        // The resource value is multiplied by 1000 because acquire takes milliseconds, so a value
        // of 10 caps the lock at 10000 ms if release is not reached first.
        wl.acquire(timeOutTime * 1000);

        VariableClass.resetAlarmData(context);
        if (!FlurryAgent.isSessionActive()) {
            // セッション開始後にイベントを送る
            new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
                public void onSessionStarted() {
                    VariableClass.toFlurryAlarmTime();
                }
            }).build(context, context.getString(R.string.flurry_jp));
        } else {
            VariableClass.toFlurryAlarmTime();
        }

        // The received broadcast intent is reused, so any extras it carried travel on to
        // ObbMountActivity.
        intent.setClass(context, ObbMountActivity.class);
        intent.setAction("android.intent.action.FROM_ALARM");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras;
        // the FROM_ALARM action keeps it apart from the timer one, which also uses request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        wl.release(); /* for powerManager WakeLock */

    }

}
