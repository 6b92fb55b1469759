/*
 * Reacts to the app's own package being replaced by an update. It resets the stored alarm data and
 * then sends a Flurry log, starting a session first if none is active.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
    public UpdateBroadcastReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent ends the call with nothing done.
        if (context == null || intent == null) return;

        // アクションを受け取る
        String action = intent.getAction();
        // The data string is read but its value is not used.
        intent.getDataString();

        // アップデートを受け取る
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))
        {


            // ##################################################
            // アラームデータの再設定
            // ##################################################
            VariableClass.resetAlarmData(context);

            /*######################## ########################
            * FlurryとしてAlarm
            * ##################################################*/
            if(!FlurryAgent.isSessionActive()) {

                // The log call sits in onSessionStarted so that it runs only after the session
                // built here is up; the else branch logs directly into the running session.
                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .withListener(new FlurryAgentListener() {
                            @Override
                            public void onSessionStarted()
                            {
                                // ログの送信
                                VariableClass.toFlurryTimerTime();

                            }
                        })
                        .build(context, context.getString(R.string.flurry_jp));

            }
            else{
                // ログの送信
                VariableClass.toFlurryTimerTime();
            }

        }
    }

}
