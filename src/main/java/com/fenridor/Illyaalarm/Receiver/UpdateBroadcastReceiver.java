/*
 * Reacts only to ACTION_MY_PACKAGE_REPLACED, which Android sends to the app itself after it has
 * been updated: it calls VariableClass.resetAlarmData and reports through
 * VariableClass.toFlurryTimerTime. A null context or intent, and every other action, return
 * without work.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.etc.VariableClass;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        intent.getDataString();

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // 既存のアプリがアップデートされた場合のみ、以下が呼び出される
            VariableClass.resetAlarmData(context);

            // isSessionActive picks the branch, so while a session is running no second agent is
            // built and the report runs at once.
            if (!FlurryAgent.isSessionActive()) {
                // セッション開始後にイベントを送る
                new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
                    public void onSessionStarted() {
                        VariableClass.toFlurryTimerTime();
                    }
                }).build(context, context.getString(R.string.flurry_jp));
            } else {
                VariableClass.toFlurryTimerTime();
            }
        }
    }

}
