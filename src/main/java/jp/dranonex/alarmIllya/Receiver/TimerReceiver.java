/*
 * Handles the timer broadcast in the same order as the alarm path. It wakes the screen with a
 * timed wake lock, logs the name of the package's first declared activity and sends a Flurry log.
 * It then starts CallFromTimerActivity with a flag extra marking the launch as coming from this
 * receiver. The wake lock is released only after the launch has been sent.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.alarmIllya.CallFromTimerActivity;
import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VariableClass.allInitilize(context);
        VariableClass.dbg(context);

        // ##################################################
        // スリープの場合は起動させる
        // ##################################################

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The bright screen lock with ACQUIRE_CAUSES_WAKEUP lights the display from sleep, and
        // ON_AFTER_RELEASE keeps it on briefly after release.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK   |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                "MyWakelockTag");

        // 設定値の秒数だけ画面をオンにする
        wl.acquire(context.getResources().getInteger(R.integer.power_on_time) * 1000);

        // ##################################################
        // チェック
        // ##################################################
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            context.getPackageManager();
            // GET_ACTIVITIES is required for pInfo.activities to be filled in; the entry at index
            // 0 is the package's first declared activity, and its name is only written to the log.
            PackageInfo pInfo = packageManager.getPackageInfo(pkgName,PackageManager.GET_ACTIVITIES);
            ActivityInfo[] acInfo = pInfo.activities;
            String str = acInfo[0].name;
            Log.d("TimerReceiver Activity", str);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package is only printed, and the receiver goes on to log and launch.
            e.printStackTrace();
        }

        /*######################## ########################
        * FlurryとしてAlarm
        * ##################################################*/
        if(!FlurryAgent.isSessionActive()) {
            // Without an active session, the update-time log is sent from the listener once the
            // new session starts; with one, it is sent directly.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted()
                        {
                            // ログの送信
                            VariableClass.toFlurryUpdateTime();
                        }
                    })
                    .build(context, context.getString(R.string.flurry_jp));

        }
        else{
            // ログの送信
            VariableClass.toFlurryUpdateTime();
        }


        // アプリを起動させる
        intent.setClass(context, CallFromTimerActivity.class);
        // The boolean extra, keyed by a string resource, is set to true so the started activity
        // can tell that this receiver launched it.
        intent.putExtra(context.getString(R.string.intent_timer_receiver),true);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is required for an activity start from a receiver; CLEAR_TOP removes activities
        // above an existing CallFromTimerActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes any matching PendingIntent carry this
        // intent's extras, including the flag above.
        PendingIntent pending = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pending.send();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Release follows the send so the screen stays on while the activity comes up.
        wl.release();

    }
}
