/*
 * Rebuilds alarm reservations on IntentService's worker thread: each intent calls resetAlarmData,
 * which re-registers every enabled alarm and turns off one-time alarms that already rang.
 */
package jp.dranonex.alarmIllya.etc;

import android.app.IntentService;
import android.content.Intent;

/**
 * アラームサービス
 * 起動時にONになっているアラームをAlarmManagerに予約し直す。
 */
public class AlarmIntentService extends IntentService {

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // アラームデータの再設定
        VariableClass.resetAlarmData(getApplicationContext());
    }
}
