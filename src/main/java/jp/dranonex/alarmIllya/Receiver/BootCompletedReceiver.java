/*
 * Runs the alarm-data reset after the device finishes booting, then logs the boot event to Flurry.
 * It starts a Flurry session first when none is active.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class BootCompletedReceiver extends BroadcastReceiver
{
    public BootCompletedReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent ends the call with no work done.
        if (context == null || intent == null) return;

        //ブロードキャストされたintentに、BOOT_COMPLETEDアクションが含まれてるかチェック
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {


            // ##################################################
            // アラームデータの再設定
            // ##################################################
            VariableClass.resetAlarmData(context);

            /*######################## ########################
            * FlurryとしてAlarm
            * ##################################################*/
            if(!FlurryAgent.isSessionActive()) {

                // When no session is active, the boot log is sent from the listener only after the
                // new session has started; an already active session gets it immediately.
                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .withListener(new FlurryAgentListener() {
                            @Override
                            public void onSessionStarted()
                            {
                                // ログの送信
                                VariableClass.toFlurryBootTime();

                            }
                        })
                        .build(context, context.getString(R.string.flurry_jp));

            }
            else{
                // ログの送信
                VariableClass.toFlurryBootTime();
            }

        }
    }

}
