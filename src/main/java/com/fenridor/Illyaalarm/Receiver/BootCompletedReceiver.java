/*
 * On BOOT_COMPLETED it calls VariableClass.resetAlarmData and reports a boot event through
 * VariableClass.toFlurryBootTime; a null context or intent, or any other action, does nothing.
 * When no Flurry session is active, the builder starts one with the key from R.string.flurry_jp
 * and the report runs in onSessionStarted; otherwise it runs immediately.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.etc.VariableClass;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            VariableClass.resetAlarmData(context);
            if (!FlurryAgent.isSessionActive()) {
                // セッション開始後にイベントを送る
                new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
                    public void onSessionStarted() {
                        VariableClass.toFlurryBootTime();
                    }
                }).build(context, context.getString(R.string.flurry_jp));
            } else {
                VariableClass.toFlurryBootTime();
            }
        }
    }

}
