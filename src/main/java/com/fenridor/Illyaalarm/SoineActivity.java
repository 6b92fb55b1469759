/*
 * Plays a voice track while dimming the screen step by step until it is dark, and closes itself
 * whenever it is left. Nothing starts in onCreate: the first configuration change fades the black
 * overlay, runs an animator on the back button, then starts playback, going through an OK/Cancel
 * dialog first if the battery is not charging. The voice player reports the track length to
 * fixSoineTalkTime. That starts a fixed-rate Timer whose ticks hop to the main thread to lower the
 * window brightness and raise the overlay alpha in equal steps. onDestroy cancels the timer and
 * removes the last posted callbacks.
 */
package com.fenridor.Illyaalarm;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import java.util.Timer;
import java.util.TimerTask;

public class SoineActivity extends AppCompatActivity implements VoicePlayer.VoicePlayerListener, CommonDialogFragment.CommonDialogListener {

    /**
     * Holds this activity so the anonymous animator listener can pass it to the dialog as its
     * listener, because inside that listener `this` is the listener itself.
     */
    private SoineActivity soineActivity = null;

    /**
     * A value of -1 means the brightness has not been read yet. The first dimming step replaces it
     * with the window's own brightness, or with 1.0 if the window has no override.
     */
    float originalBrightnessValue = -1; // 最初の画面輝度値。
    /**
     * Set when the window brightness was negative at the first step, so restoreBrightness gives
     * the window back to the system setting instead of forcing 1.0.
     */
    private boolean systemBrightnessFlag = false;
    /**
     * Last brightness written to the window; each step subtracts a fixed amount from it.
     */
    float calcBrightnessValue = 0;

    private Handler handler = new Handler();

    int timerCounter = 0;
    /**
     * Milliseconds between Timer ticks, worked out from the track length in
     * startChangeScreenBrightness.
     */
    private float loopInterval = 0;

    /**
     * Set to true before the first fade and never cleared, so only the first configuration change
     * starts the fade and playback.
     */
    boolean voiceLockFlag = false;

    VoicePlayer voicePlayer = null;

    private Timer updateTimer;
    /**
     * Replaced by a new Handler and Runnable on every Timer tick; onDestroy uses them to remove
     * the latest pending tick.
     */
    public static Handler updateHandler;
    public static Runnable updateRunnable;
    private Runnable runnable;

    /**
     * Set in onStop so that onStart closes the screen after the user comes back to it.
     */
    private boolean toHomeFlag = false;

    private ImageView blackView = null; // 黒塗りする時に使用。
    private ImageButton soineBackButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VariableClass.dbg(getApplicationContext());
        FlurryAgent.logEvent("添い寝の使用時間（実験：正確な値は取れない）");

        handler = new Handler();

        voicePlayer = VoicePlayer.newInstance(getApplicationContext());
        voicePlayer.setVoicePlayerListener(this);
        // Fade and playback start only from onConfigurationChanged, so the screen stays idle until
        // a configuration change reaches this activity.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_soine);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        soineBackButton = (ImageButton) findViewById(R.id.soineBackButton);
        // Starts fully transparent; the animator run when the overlay fade ends targets this
        // button.
        soineBackButton.setAlpha(0.0f);

        soineBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toHome();
            }
        });

        soineActivity = this;
    }


    /**
     * Stops the voices and restores the brightness before finishing. On API 21 and above it also
     * removes the task from the recents list.
     */
    private void toHome() {
        stopVoice();
        restoreBrightness();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onRestart has already called finish on this path; toHome adds stopping the voice and
        // restoring the brightness.
        if (toHomeFlag) {
            toHome();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 再生ボイスのロック対応
        if (!voiceLockFlag) {

            try {
                // Blocks the main thread for 100 ms before the fade starts.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Set before the animation starts, so a second configuration change during the fade
            // cannot start a second sequence.
            voiceLockFlag = true;
            blackView = (ImageView) findViewById(R.id.soineBlackView);

            AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.activity_fadein);
            animatorSet.setTarget(blackView);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Returns the overlay to transparent after the fade, so changeBlackViewAlpha
                    // later darkens it from 0.
                    blackView.setAlpha(0.0f);

                    AnimatorSet animatorBackButtonSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.activity_fadeout);
                    animatorBackButtonSet.setTarget(soineBackButton);
                    animatorBackButtonSet.start();

                    // When the device is not charging, playback waits for the dialog: onOKClick
                    // plays and onCancelClick closes the screen.
                    if (!batteryChargingChecker()) {
                        CommonDialogFragment dialog = CommonDialogFragment.newInstance(getString(R.string.soine_battery_alart), CommonDialogFragment.DialogType.ok_cancel);
                        dialog.setListenerFragment(soineActivity);
                        dialog.show(getSupportFragmentManager(), "");
                    } else {
                        playVoice();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }


    /**
     * スクリーンを暗くする。
     *
     * @param time 音声時間
     */
    private void startChangeScreenBrightness(int time) {
        if (updateTimer != null)
            updateTimer = null;

        // Interval in ms = time × 1000 / speed. With time 600 and a speed of 60 it is 10000 ms.
        // About `speed` ticks bring the brightness to zero, so dimming spans about time × 1000 ms.
        // The truncated period must be at least 1, because Timer rejects a period of 0.
        loopInterval = time / (getResources().getInteger(R.integer.soine_end_down_brightness_speed) * 1.0f) * 1000;

        updateTimer = new Timer();
        // The first tick fires at once, with no delay.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //UIスレッドでの描画のみ許可。 新規スレッドやTImerTaskでの描画は例外発生。
                updateHandler = new Handler(Looper.getMainLooper());
                // Timer ticks run on the Timer's own thread, so window and view changes are posted
                // to the main looper.
                updateHandler.post(updateRunnable = new Runnable() {
                    // これは、あくまでカウント更新のたびに実行される（Counterの値自体は
                    // Handlerをつかってメインスレッドからしか変更できない）
                    public void run() {
                        // Both calls post again to handler, which was created on the main thread
                        // in onCreate, so their work runs one hop after this tick.
                        downScreenBrightness();
                        changeBlackViewAlpha();
                        timerCounter++;
                    }
                });
            }
        }, 0, (int) loopInterval);
    }

    /**
     * スクリーンを暗くする。参照はstartChangeScreenBrightnessとなる。
     */
    private void downScreenBrightness() {

        // Keeps the latest runnable so onDestroy can remove it if it is still pending.
        handler.post(runnable = new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();

                // The first step records the starting brightness. A negative window value means
                // "follow the system", which is treated as 1.0.
                if (originalBrightnessValue < 0) {
                    if (lp.screenBrightness < 0) {
                        systemBrightnessFlag = true;
                        originalBrightnessValue = 1.0f;
                    } else {
                        originalBrightnessValue = lp.screenBrightness;
                    }
                    calcBrightnessValue = originalBrightnessValue;
                }

                // Subtracts original / speed from the current value. For example, with original
                // 0.8 and speed 40 each step removes 0.02, reaching 0 after about 40 steps.
                float changeValue = (calcBrightnessValue - originalBrightnessValue / (getResources().getInteger(R.integer.soine_end_down_brightness_speed)));
                // Any result at or below zero is clamped to 0, which also ends the dimming below.
                if (0 < changeValue) {
                    // lp is changed here and applied to the window with setAttributes below.
                    lp.screenBrightness = changeValue;
                } else {
                    lp.screenBrightness = 0;
                }
                getWindow().setAttributes(lp);
                calcBrightnessValue = lp.screenBrightness;

                Log.d("calcBrightnessValue = ", "" + calcBrightnessValue);

                // Once the window reaches zero, the timer is cancelled so no more ticks are
                // scheduled, and the end is passed to VariableClass.
                if (calcBrightnessValue <= 0.0f) {
                    if (updateTimer != null) updateTimer.cancel();
                    //終了処理を別クラスへ飛ばす
                    VariableClass.toFabricSoineEnd();
                }
            }
        });
    }

    // 黒い画像のアルファ値を上げて画面を暗く見せる
    private void changeBlackViewAlpha() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // blackView is only assigned in onConfigurationChanged, so ticks before that do
                // nothing here.
                if (blackView != null) {
                    // Adds 1/speed per tick, capped at 1.0. With a speed of 20 the step is 0.05,
                    // so the overlay is opaque after 20 ticks, in step with the brightness.
                    float changeValue = blackView.getAlpha() + (1.0f / (getResources().getInteger(R.integer.soine_end_down_brightness_speed)));
                    if (changeValue < 1.0f) {
                        blackView.setAlpha(changeValue);
                    } else {
                        blackView.setAlpha(1.0f);
                    }
                }
            }
        });
    }

    /**
     * 充電中かどうか。
     */
    public boolean batteryChargingChecker() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery-status intent without
        // keeping a registration.
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
        int paramEtra = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so no dialog is shown when the device is plugged in
        // and full.
        boolean isCharging = (paramEtra == BatteryManager.BATTERY_STATUS_CHARGING
                || paramEtra == BatteryManager.BATTERY_STATUS_FULL);
        return isCharging;
    }


    // 音声再生
    public void playVoice() {
        voicePlayer.soineTalkPlay(this);
    }

    // 音声再生停止
    public void stopVoice() {
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
    }

    // 画面輝度を戻す
    public void restoreBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // If dimming never started, or the window followed the system setting, the window goes
        // back to the system brightness.
        lp.screenBrightness = systemBrightnessFlag
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : originalBrightnessValue;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return to this activity after it was stopped finishes it.
        finish();
    }

    /**
     * 音声時間が確定した時のコールバック。
     *
     * @param time 音声時間
     */
    @Override
    public void fixSoineTalkTime(int time) {
        // The voice player calls this with the track length, which starts the dimming timer.
        startChangeScreenBrightness(time);
    }

    @Override
    public void doneSoineTalkPlay() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only between onResume and onPause; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopVoice();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FlurryAgent.endTimedEvent("添い寝の使用時間（実験：正確な値は取れない）");
        Log.d("flurry", "添い寝の使用時間を記録完了");
    }

    @Override
    protected void onStop() {
        super.onStop();

        toHomeFlag = true;
    }

    @Override
    public void onOKClick() {
        // The user accepted playing while not charging.
        playVoice();
    }

    @Override
    public void onCancelClick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recently stored runnables can be removed here, because each tick
        // overwrites the fields.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (updateHandler != null && updateRunnable != null) {
            updateHandler.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

}
