/*
 * Shows a landscape screen that plays a voice track while the window dims and a black overlay
 * fades over the content. After the first configuration change it fades in the overlay view,
 * reveals the back button and checks charging, then starts the voice, after a warning dialog if
 * the device is not charging. The voice player reports the track length through fixSoineTalkTime,
 * which starts a Timer whose ticks post brightness and overlay steps to the UI thread until the
 * window brightness reaches zero. Leaving by the back button, or coming back after onStop, stops
 * the voice, restores the starting brightness and ends the activity.
 */
package jp.dranonex.alarmIllya;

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

import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * Acts as the voice player's listener for the track length and as the battery dialog's listener;
 * both dialog buttons lead to the same playVoice call.
 */
public class SoineActivity extends AppCompatActivity
        implements VoicePlayer.VoicePlayerListener, CommonDialogFragment.CommonDialogListener {

    /**
     * Holds this activity so the animator listener's anonymous class can hand it to the dialog as
     * its listener.
     */
    private SoineActivity soineActivity = null;

    /**
     * Stays at -1 until the first dimming step records the window's starting brightness;
     * restoreBrightness writes it back, and hands control back to the system setting while it is
     * still -1 or when the window followed the system setting.
     */
    float originalBrightnessValue = -1;     //0~1
    /**
     * Set on the first dimming step when the window had no brightness override (a negative
     * screenBrightness); dimming then starts from full brightness 1, and restoreBrightness hands
     * control back to the system instead of writing a value.
     */
    private boolean systemBrightnessFlag = false;
    /**
     * Brightness written by the last dimming step; each step subtracts a fixed slice of
     * originalBrightnessValue from it.
     */
    float calcBrightnessValue = 0;

    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Fires the dimming ticks on its own thread; the final dimming step and onDestroy cancel it.
     */
    private Timer updateTimer;
    /**
     * Static, so they outlive this instance; each tick overwrites both, so onDestroy can only
     * remove the runnable of the latest tick.
     */
    public static Handler updateHandler;
    public static Runnable updateRunnable;

    int timerCounter = 0;
    /**
     * Milliseconds between dimming ticks, derived from the track length in
     * startChangeScreenBrightness.
     */
    private float loopInterval = 0.0f;

    /**
     * Becomes true on the first configuration change, so the fade-in, battery check and voice
     * start run once.
     */
    boolean voiceLockFlag = false;
    VoicePlayer voicePlayer = null;

    /**
     * Set by onStop; onStart reads it to end the activity when the user comes back.
     */
    private boolean toHomeFlag = false;
    private ImageView blackView = null;
    private ImageButton soineBackButton = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VariableClass.dbg(getApplicationContext());

        FlurryAgent.logEvent("添い寝の使用時間（実験：正確な値は取れない）");

        handler = new Handler();

        // The player later calls fixSoineTalkTime with the track length, which starts the dimming
        // timer.
        voicePlayer = VoicePlayer.newInstance(getApplicationContext());
        voicePlayer.setVoicePlayerListener(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_soine);

        //キーボードが出ないようにする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        soineBackButton = (ImageButton) findViewById(R.id.soineBackButton);
        // Starts invisible; the activity_fadeout animator targets it once the overlay fade-in
        // ends.
        soineBackButton.setAlpha(0f);
        soineBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toHome();
            }
        });


        soineActivity = this;
    }

    //ホームに戻る処理（voiceを止めて明るさを戻して終了）
    private void toHome() {
        stopVoice();
        restoreBrightness();

        // finishAndRemoveTask exists from API 21 and also drops the task from the recent apps
        // list; older versions only finish.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //一度Stopした後にStartした場合は終了する
        if (toHomeFlag == true) {
            // onRestart has already called finish by now; this still stops the voice and restores
            // brightness.
            toHome();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!voiceLockFlag) {

            //ちょっとだけ待つ
            try {
                // Blocks the UI thread for 100 ms before the fade-in starts.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            voiceLockFlag = true;

            blackView = (ImageView) findViewById(R.id.soineBlackView);
            AnimatorSet fadeIn = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                    R.animator.activity_fadein);
            fadeIn.setTarget(blackView);
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Reset to transparent so changeBlackViewAlpha can darken the overlay again
                    // from alpha 0, one step per tick.
                    blackView.setAlpha(0f);

                    //戻るアニメーションのセット
                    AnimatorSet fadeOut = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                            R.animator.activity_fadeout);
                    fadeOut.setTarget(soineBackButton);
                    fadeOut.start();


                    //バッテリーをチェック
                    if (!batteryChargingChecker()) {
                        // When not charging, playback waits for the dialog: onOKClick and
                        // onCancelClick both call playVoice, so the warning delays the voice but
                        // does not cancel it.
                        CommonDialogFragment dialogFragment =
                                CommonDialogFragment.newInstance(getString(R.string.soine_battery_alart),
                                        CommonDialogFragment.DialogType.ok_only);
                        dialogFragment.setListenerFragment(soineActivity);
                        dialogFragment.show(getSupportFragmentManager(), "");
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

            fadeIn.start();
        }
    }

    //音声の再生時間
    private void startChangeScreenBrightness(int soineTalkTime) {

        if (updateTimer != null) updateTimer = null;

        //再生時間とステップで割り出す
        loopInterval = (soineTalkTime
                / (getResources().getInteger(R.integer.soine_end_down_brightness_speed) * 1f)) * 1000;

        // 周期処理用のTimer
        updateTimer = new Timer();

        // Period in ms is soineTalkTime over the step count times 1000, so the steps span the
        // track: 300 with 100 steps gives 3000 ms per tick. The float is truncated to int, and
        // Timer rejects a period below 1 ms, so the track length must be long enough to give at
        // least 1 ms.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Handlerを通じてUI Threadへ処理をキューイング
                updateHandler = new Handler(Looper.getMainLooper());
                // The TimerTask runs on a background thread, so window and view work is posted to
                // the main looper; each tick builds a new Handler and Runnable.
                updateHandler.post(updateRunnable = new Runnable() {
                    public void run() {
                        downScreenBrightness();
                        changeBlackViewAlpha();
                        timerCounter++;
                    }
                });
            }
        }, 0, (int) loopInterval);
    }


    private void downScreenBrightness() {

        // Posted once more to handler, created on the UI thread in onCreate, so the step runs as a
        // later message.
        handler.post(
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams lp = SoineActivity.this.getWindow().getAttributes();
                        // First step only: records the starting brightness.
                        if (originalBrightnessValue < 0) {
                            if (0 > lp.screenBrightness) {
                                systemBrightnessFlag = true;
                                originalBrightnessValue = 1f;
                            } else {
                                originalBrightnessValue = lp.screenBrightness;
                            }
                            calcBrightnessValue = originalBrightnessValue;
                        }

                        // Each step removes the original divided by the step count: from 0.8 with
                        // 100 steps that is 0.008 per tick, reaching zero after about 100 ticks.
                        float newBrightnessValue = calcBrightnessValue - (originalBrightnessValue / getResources().getInteger(R.integer.soine_end_down_brightness_speed));


                        if ((0f < newBrightnessValue)
                                ) {
                            // A step that would drop to zero or below writes exactly 0f, which
                            // ends the timer below.
                            lp.screenBrightness = newBrightnessValue;
                        } else {
                            lp.screenBrightness = 0f;
                        }

                        calcBrightnessValue = lp.screenBrightness;
                        SoineActivity.this.getWindow().setAttributes(lp);

                        Log.d("calcBrightnessValue = ", String.valueOf(calcBrightnessValue));


                        //画面が真っ暗になった場合はタイマー終了
                        if (calcBrightnessValue <= 0f) {
                            // Ticks already queued still run, clamp to 0 and reach this branch
                            // again.
                            if (updateTimer != null) updateTimer.cancel();
                            VariableClass.toFabricSoineEnd();
                        }
                    }
                }
        );
    }


    //画面黒くする
    private void changeBlackViewAlpha() {

        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Null until the first configuration change looks up the overlay view.
                        if (blackView != null) {
                            float alpha = blackView.getAlpha();

                            // Adds 1 over the step count per tick, capped at 1, so with 100 steps
                            // the overlay turns opaque after 100 ticks, the same count that takes
                            // the brightness to zero.
                            alpha += 1f / getResources().getInteger(R.integer.soine_end_down_brightness_speed);

                            if (alpha < 1f) {
                                blackView.setAlpha(alpha);
                            } else {
                                blackView.setAlpha(1f);
                            }
                        }

                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    //充電中かどうか
    public boolean batteryChargingChecker() {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED broadcast.
        Intent batteryStatus = getApplicationContext().
                registerReceiver(null, ifilter);

        // CHARGING and FULL count as plugged in. A missing extra (which reads as -1) is treated as
        // not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    //こえ再生
    public void playVoice() {
        voicePlayer.soineTalkPlay(this);
    }


    //こえ停止
    public void stopVoice() {
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
    }


    //明るさを戻す
    public void restoreBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = systemBrightnessFlag
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : originalBrightnessValue;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Any return after a stop ends the activity here; onStart then also runs toHome because
        // onStop set toHomeFlag.
        finish();
    }

    //再生時間が決まれば実行
    @Override
    public void fixSoineTalkTime(int soineTalkTime) {
        // Spreads the dimming steps over the reported track length.
        startChangeScreenBrightness(soineTalkTime);
    }

    //再生完了したら実行
    @Override
    public void doneSoineTalkPlay() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        //スリープにしない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopVoice();

        //スリープを許可する
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Closes the Flurry event named in onCreate's logEvent call.
        FlurryAgent.endTimedEvent("添い寝の使用時間（実験：正確な値は取れない）");
        Log.d("flurry", "添い寝の使用時間を記録完了");
    }

    @Override
    protected void onStop() {
        super.onStop();
        toHomeFlag = true;
    }

    //バッテリー警告ダイアログの処理(OKがクリックされたら)
    @Override
    public void onOKClick() {
        playVoice();
    }

    @Override
    public void onCancelClick() {
        playVoice();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //タイマーおわり
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        //Handlerの解除
        if (updateHandler != null && updateRunnable != null) {
            updateHandler.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }


        // Removes a pending dimming step; overlay steps from changeBlackViewAlpha are posted
        // without a stored reference and stay queued.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

}
