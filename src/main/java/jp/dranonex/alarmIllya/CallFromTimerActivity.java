/*
 * Screen shown when a timer fires: it wakes the device, shows over the lock screen and initialises
 * shared app state. It then posts a launch of MainActivity carrying the timer-receiver extra. The
 * window flags and wake lock are set before super.onCreate, and the launch is posted so it runs
 * after onCreate returns.
 */
package jp.dranonex.alarmIllya;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;

public class CallFromTimerActivity extends AppCompatActivity {



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {



        // 全画面モード（ステータスバーを非表示）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ロック画面の上に表示し、キーガードを解除する
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // 電源をつける
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP lights the screen on acquire.
        // ON_AFTER_RELEASE keeps it on briefly once the timed lock expires.
        PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");

        /* スリープ状態から復帰 */
        // The timed acquire releases the lock after power_on_time, so it covers the posted launch.
        wakelock.acquire(getResources().getInteger(R.integer.power_on_time) * 1000);

        // Shared state is initialised before super.onCreate and before the layout is set.
        VariableClass.allInitilize(getApplicationContext());

        VariableClass.dbg(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_from_timer);

        final Handler handler = new Handler();
        // Posting defers the launch until after onCreate finishes. NEW_TASK with CLEAR_TOP reuses
        // an existing MainActivity by clearing activities above it. Request code 0 with
        // FLAG_UPDATE_CURRENT refreshes the extra on the matching PendingIntent.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Intent startMainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                startMainActivityIntent.putExtra(getApplicationContext().getString(R.string.intent_timer_receiver),true);
                startMainActivityIntent.setAction(Intent.ACTION_MAIN);
                startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, startMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
