/*
 * Short-lived screen opened when a timer fires. It turns the screen on, shows over the lock screen
 * and forwards at once to MainActivity with the timer-receiver extra. The window flags, the wake
 * lock and VariableClass initialisation all come before super.onCreate. The launch is posted to a
 * Handler, so it runs on the main thread after onCreate returns.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.startView.MainActivity;

public class CallFromTimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager wakeLockManager = (PowerManager)getApplicationContext().getSystemService(Activity.POWER_SERVICE);
        int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK;
        PowerManager.WakeLock wakeLock = wakeLockManager.newWakeLock(flags, "MyWakelockTag");
        // The timeout resource is in seconds and is converted to milliseconds. The lock is
        // released when that timeout ends, so it covers the posted launch below.
        wakeLock.acquire(getResources().getInteger(R.integer.power_on_time) * 1000);

        VariableClass.allInitilize(getApplicationContext());
        VariableClass.dbg(getApplicationContext());

        // super.onCreate runs only after the window flags are set, so the window is configured
        // before the layout is applied.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_from_timer);

        Handler handler = new Handler();
        // Handlerでフォアグランドに移動する処理.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // NEW_TASK with CLEAR_TOP brings up MainActivity and closes activities above an
                // existing instance; the extra tells MainActivity the launch came from the timer.
                // A cancelled PendingIntent only prints its stack trace.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra(getApplicationContext().getString(R.string.intent_timer_receiver), true);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
