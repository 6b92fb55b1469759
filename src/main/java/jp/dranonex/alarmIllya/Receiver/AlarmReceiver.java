/*
 * Handles the alarm broadcast. It turns the screen on with a timed wake lock, resets the stored
 * alarm data and logs the alarm to Flurry. It then starts CallFromAlarmActivity by sending the
 * received intent through a PendingIntent. The lock is taken first and released only after the
 * launch is sent.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.alarmIllya.CallFromAlarmActivity;
import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class AlarmReceiver extends BroadcastReceiver {
    private final int NEXT_DAY_WEEK_DEFAULT = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        VariableClass.allInitilize(context);
        VariableClass.dbg(context);

        // ##################################################
        // スリープの場合は起動させる
        // ##################################################
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The bright screen lock with ACQUIRE_CAUSES_WAKEUP lights the display even when the
        // device sleeps, and ON_AFTER_RELEASE keeps it lit briefly after release.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK   |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                "MyWakelockTag");

        // xx（別途設定値を外出し）秒間だけ画面オンにする
        wl.acquire(context.getResources().getInteger(R.integer.power_on_time) * 1000);


        // アラームデータの再設定
        VariableClass.resetAlarmData(context);


        /*######################## ########################
        * FlurryとしてAlarm
        * ##################################################*/
        if(!FlurryAgent.isSessionActive()) {
            // With no active session the log waits in the listener until the session built here
            // starts; otherwise it is sent at once.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted()
                        {
                            // ログの送信
                            VariableClass.toFlurryAlarmTime();

                        }
                    })
                    .build(context, context.getString(R.string.flurry_jp));

        }
        else{
            // ログの送信
            VariableClass.toFlurryAlarmTime();
        }


        // アプリを起動させる
        intent.setClass(context, CallFromAlarmActivity.class);
        // The received broadcast intent itself is reused, so any extras it carries reach the
        // activity.
        intent.setAction("android.intent.action.FROM_ALARM");
        // NEW_TASK is required when starting an activity from a receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras with this intent's.
        PendingIntent pending = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        wl.release();


    }
}
