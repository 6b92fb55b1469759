/*
 * Full-screen alarm screen that wakes the device and shows over the lock screen. It plays the
 * alarm voice and vibration for the AlarmSetting whose id arrives in the launching intent, and
 * draws a live clock over that alarm's illustration. All setup in onCreate runs only when the
 * configuration is not landscape. Setup starts three timers: a clock refresh every second, a
 * vibration cutoff after alarm_vibe_finish_time minutes, and a snooze replay every snooze
 * interval. The stop button, the back key and leaving the app all stop voices, vibration and
 * snooze. Only the stop button also sets voiceForceStopFlag and opens MainActivity. onDestroy
 * cancels the timers and removes queued main-thread runnables.
 */
package jp.dranonex.alarmIllya;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.etc.MagicTextView;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;
import jp.dranonex.alarmIllya.startView.MainActivity;

public class CallFromAlarmActivity extends AppCompatActivity implements VoicePlayer.VoicePlayerAlarmListener {

    // UI



    private MagicTextView rightDateOutline;
    private TextView rightDate;
    private MagicTextView rightTimeOutline;
    private TextView rightTime;
    private Timer updateTimer;
    private Timer updateTimerVibe;
    /**
     * Static, so it is shared by every instance. Each clock tick replaces it with a new
     * main-looper Handler, and onDestroy uses the latest one to remove the stored runnable.
     */
    public static Handler updateHandler;
    private Runnable runnable;
    private Runnable runnableSnooze;
    private Typeface fontRevenge;



    private AlarmSetting alarmSetting;
    private VoicePlayer voicePlayer;
    /**
     * Set only by finishVibe and never cleared in this class. Once it is true, startVibration does
     * nothing, so later snoozes no longer vibrate.
     */
    private boolean finishVibeFlag = false;
    private Timer updateTimerSnooze;
    public static Handler updateHandlerSnooze;
    Vibrator vibe;
    /**
     * vibrate(pattern, 0) loops this array from index 0: wait 1000 ms, vibrate 1000 ms, pause 1000
     * ms. After the first second, the device is on for 1000 ms and then off for 2000 ms, until
     * cancel.
     */
    private long pattern[] = {1000,1000,1000};

    /**
     * Set by the stop button. playAlarmVoice checks it, so the delayed first play and any later
     * play stay silent after stop.
     */
    private boolean voiceForceStopFlag = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        boolean LandScapeFlag = false;
        // Only the landscape case changes LandScapeFlag; the other cases only log.
        switch(config.orientation){
            case Configuration.ORIENTATION_UNDEFINED:
                Log.d("alarm receive ", "UNDEFINED");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d("alarm receive ", "PORTRAIT");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d("alarm receive ", "LANDSCAPE");
                LandScapeFlag = true;
                break;
            default:
                Log.d("alarm receive ", "DEFAULT");
                break;
        }
        // portraitのみ対応
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Setup runs only when the current orientation is not landscape. In a landscape pass,
        // onCreate does nothing beyond requesting portrait.
        if(!LandScapeFlag) {
            VariableClass.allInitilize(getApplicationContext());
            VariableClass.dbg(getApplicationContext());

            fontRevenge = VariableClass.getFontRevengeTypeface(getApplicationContext());

            // タイトルバーを非表示
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 全画面モード（ステータスバーを非表示）
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            // ロック画面の上に表示し、キーガードを解除する
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Content is set only after requestWindowFeature above, which the platform rejects
            // once content exists.
            setContentView(R.layout.activity_call_from_alarm);

            // 電源をつける
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock
            // is acquired. ON_AFTER_RELEASE keeps it lit a little longer after release.
            PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");

        /* スリープ状態から復帰 */
            wakelock.acquire(getResources().getInteger(R.integer.power_on_time) * 1000);

            voicePlayer = VoicePlayer.newInstance(getApplicationContext());

            // アラームIDを受け取る
            Intent intent2 = getIntent();
            // A missing extra gives 0. An AlarmSetting with this id must exist, because get(0)
            // below is read without checking the result size.
            int alarmSettingID = intent2.getIntExtra(getString(R.string.alarm_setting_no), 0);

            Log.d("alarmSettingID = ", String.valueOf(alarmSettingID));
            // AlarmのIDからレコード作成
            RealmResults<AlarmSetting> alarmSettings = VariableClass.getRealm(getApplicationContext()).where(AlarmSetting.class).equalTo("id", alarmSettingID).findAll();
            alarmSetting = alarmSettings.get(0);

            // 背景画像セット
            setBackground();

            ImageButton stopButton = (ImageButton) findViewById(R.id.call_from_alarm_back_button);
            if (stopButton != null) {
                stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(voicePlayer != null) {
                            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                        }
                        // バイブ停止
                        stopVibration();

                        // スヌーズも停止
                        stopAllSnooze();

                        // 以降のアラーム音声を再生しないようにする
                        voiceForceStopFlag = true;

                        // NEW_TASK with CLEAR_TOP brings MainActivity up, clearing activities
                        // above an existing instance. The boolean extra marks the launch as coming
                        // from the alarm.
                        final Intent startMainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startMainActivityIntent.putExtra(getApplicationContext().getString(R.string.intent_alarm_receiver), true);
                        startMainActivityIntent.setAction(Intent.ACTION_MAIN);
                        startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching
                        // PendingIntent and replaces its extras with these.
                        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, startMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            // send throws when the PendingIntent was cancelled. The failure is
                            // logged with device model, OS and stack trace, and MainActivity does
                            // not open.
                            pendingIntent.send();
                        } catch (Exception e) {
                            VariableClass.sendLog("アラーム起動後の画面で「停止」を押した時にエラーが発生した。" + VariableClass.getModelOS() + " / " + VariableClass.convertExceptionToString(e));
                            e.printStackTrace();
                        }
                    }
                });
            }

            TextView stopButtonText = (TextView) findViewById(R.id.call_from_alarm_back_button_text);
            if (stopButtonText != null) {
                stopButtonText.setTypeface(fontRevenge);
                stopButtonText.setText(getString(R.string.call_from_alarm_stop_button_title));
            }

            // とりあえずVoicePlayerのリスナー
            if (voicePlayer != null) {
                // With the listener registered, doneAlarmPlay stops vibration when the voice ends.
                voicePlayer.setVoicePlayerAlarmListener(this);
            }
            // アラーム再生
            final Handler handler = new Handler();
            // Playback starts 500 ms after setup. Pressing stop before then still keeps it silent,
            // because playAlarmVoice checks voiceForceStopFlag when it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAlarmVoice();
                }
            }, 500);

            // バイブ再生
            if(alarmSetting.isVibration()) {
                startVibration();
            }


            // These two colors form a vertical gradient on both the date and the time text.
            int dateTimeColorTop = ContextCompat.getColor(getApplicationContext(), R.color.homeDateTimeTop);
            int dateTimeColorBottom = ContextCompat.getColor(getApplicationContext(), R.color.homeDateTimeBottom);

            // 日付生成
            // 囲い文字
            rightDateOutline = (MagicTextView) findViewById(R.id.rightDateOutline);
            if (rightDateOutline != null) {
                rightDateOutline.setTypeface(fontRevenge);
                // The outline copy gets a white stroke of width 10. updateDateUI writes the same
                // string to it and to the gradient text.
                rightDateOutline.setStroke(10, Color.WHITE);
            }
            // メインの文字列
            rightDate = (TextView) findViewById(R.id.rightDate);
            if (rightDate != null) {
                rightDate.setTypeface(fontRevenge);
                // テキストにグラデーションを設定する。
                Shader shader = new LinearGradient(0, 0, 0, rightDate.getTextSize(), dateTimeColorTop, dateTimeColorBottom, Shader.TileMode.CLAMP);
                rightDate.getPaint().setShader(shader);
            }
            // Filled once now so the date shows before the first timer tick, one second later.
            updateDateUI();

            // 時刻生成
            // 囲い文字
            rightTimeOutline = (MagicTextView) findViewById(R.id.rightTimeOutlie);
            if (rightTimeOutline != null) {
                rightTimeOutline.setTypeface(fontRevenge);
                rightTimeOutline.setStroke(10, Color.WHITE);
            }
            // メインの文字列
            rightTime = (TextView) findViewById(R.id.rightTime);
            if (rightTime != null) {
                rightTime.setTypeface(fontRevenge);
                // テキストにグラデーションを設定する。
                Shader shaderTime = new LinearGradient(0, 0, 0, rightTime.getTextSize(), dateTimeColorTop, dateTimeColorBottom, Shader.TileMode.CLAMP);
                rightTime.getPaint().setShader(shaderTime);
            }
            updateTimeUI();


            // Timer生成
            if (updateTimer != null) {
                updateTimer = null;
            }
            // Timerの作成
            updateTimer = new Timer();
            // Timerのスケジュール設定
            // 1秒後から1秒間隔で実行 つまり毎秒時刻を更新する
            updateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // 画面の更新
                    updateHandler = new Handler(Looper.getMainLooper());
                    updateHandler.post(runnable = new Runnable() {
                        @Override
                        public void run() {
                            updateDateUI();
                            updateTimeUI();
                        }
                    });
                }
            }, 1000, 1000);

            // Vibe停止Timer生成
            if (updateTimerVibe != null) {
                updateTimerVibe = null;
            }
            // Timerの作成
            updateTimerVibe = new Timer();
            // Timerのスケジュール設定
            // 設定値の分数後から同じ間隔で実行
            updateTimerVibe.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // バイブを止める
                    finishVibe();
                }
            }, getResources().getInteger(R.integer.alarm_vibe_finish_time) * 60 * 1000, getResources().getInteger(R.integer.alarm_vibe_finish_time) * 60 * 1000);

            // SnoozeTimer生成
            if (updateTimerSnooze != null) {
                updateTimerSnooze.cancel();
            } else {
                updateTimerSnooze = new Timer();
            }
            // A snooze of 0 or less means no repeat. The first run comes after one snooze interval
            // and replays the alarm, then every snooze minutes (for example 5 gives 300000 ms).
            if (alarmSetting.getSnooze() > 0) {
                updateTimerSnooze.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // アラームを再生する
                        updateHandlerSnooze = new Handler(Looper.getMainLooper());
                        updateHandlerSnooze.post(runnableSnooze = new Runnable() {
                            @Override
                            public void run() {
                                // アラーム再生
                                snoozeAlarm();
                            }
                        });
                    }
                }, alarmSetting.getSnooze() * 60 * 1000, alarmSetting.getSnooze() * 60 * 1000);  // 時間は設定値の分数
            }
            // Released once setup is done. The timed acquire bounds the lock in any case, and
            // FLAG_KEEP_SCREEN_ON keeps the screen on while this window is shown.
            wakelock.release();
        }
    }

    /**
     * Cancels and drops the snooze timer so no further replay runs. A second call does nothing,
     * since the field is then null.
     */
    private void stopAllSnooze(){
        if (updateTimerSnooze != null) {
            updateTimerSnooze.cancel();
            updateTimerSnooze = null;
        }
    }


    private void updateDateUI() {
        // Uses the dateFormatHome pattern with the default locale, so any locale-dependent fields
        // follow the device setting.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.dateFormatHome), Locale.getDefault());

        String dateFormat = simpleDateFormat.format(Calendar.getInstance().getTime());

        if (rightDateOutline != null) rightDateOutline.setText(dateFormat);
        if (rightDate != null) rightDate.setText(dateFormat);
    }



    private void updateTimeUI() {
        // No locale is passed, so the default format locale applies.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.timeFormat));

        String dateFormat = simpleDateFormat.format(Calendar.getInstance().getTime());

        if (rightTimeOutline != null) rightTimeOutline.setText(dateFormat);
        if (rightTime != null) rightTime.setText(dateFormat);
    }

    /**
     * Runs on the main thread from the snooze timer. It re-registers the listener, replays the
     * voice unless stop was pressed, and restarts vibration if the setting asks for it and the
     * cutoff has not passed.
     */
    private void snoozeAlarm(){
        // 音声再生
        if (voicePlayer != null) {
            voicePlayer.setVoicePlayerAlarmListener(this);
        }
        playAlarmVoice();

        // バイブ再生
        if(alarmSetting.isVibration()) {
            startVibration();
        }
    }


    /**
     * Plays only while stop has not been pressed and a player exists.
     */
    private void playAlarmVoice(){
        if (!voiceForceStopFlag) {
            if (voicePlayer != null) {
                voicePlayer.alarmVoicePlay(alarmSetting);
            }
        }
    }

    /**
     * Does nothing once finishVibeFlag is set. Otherwise it fetches the Vibrator and starts the
     * looping pattern, which runs until stopVibration cancels it.
     */
    public void startVibration(){
        if(!finishVibeFlag) {
            vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibe.vibrate(pattern, 0);
        }
    }

    public void stopVibration(){
        if(vibe != null) vibe.cancel();
    }

    private void setBackground(){
        ImageView backgroundImage = (ImageView) findViewById(R.id.call_from_alarm_image);

        // Looks up the illustration whose illustNo matches the alarm's; its bytes become the
        // background image.
        IllustData illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo", alarmSetting.getIllustNo()).findFirst();

        byte[] imgBin = VariableClass.readBytesFromIllustFile(illustData, false, this);

        Bitmap bmp = null;
        // When no bytes come back, the bitmap stays null and the image view is cleared.
        if(imgBin != null) {
            bmp = BitmapFactory.decodeByteArray(imgBin, 0, imgBin.length);
        }
        backgroundImage.setImageBitmap(bmp);

        VariableClass.toFabricIllustAlarm(illustData);
    }

    /**
     * Called from the vibe timer's thread, not the main thread. Besides cancelling, it sets the
     * flag that blocks every later startVibration call.
     */
    private void finishVibe(){
        // バイブを止める
        stopVibration();
        // バイブを止めたフラグ
        finishVibeFlag = true;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // バイブ停止
        stopVibration();

        // vibe解放
        if(vibe != null) vibe = null;

        // Timerの解放
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        // removeCallbacks drops a clock update still queued on the main looper, so it cannot touch
        // views after destroy.
        if (updateHandler != null) {
            if (runnable != null) {
                updateHandler.removeCallbacks(runnable);
                runnable = null;
            }
            updateHandler = null;
        }

        if(updateTimerVibe != null) {
            updateTimerVibe.cancel();
            updateTimerVibe = null;
        }

        // Snoozeの解放
        if (updateTimerSnooze != null) {
            updateTimerSnooze.cancel();
            updateTimerSnooze = null;
        }

        // Removes a snooze replay already posted to the main thread, so it cannot play after
        // destroy.
        if (updateHandlerSnooze != null) {
            if (runnableSnooze != null) {
                updateHandlerSnooze.removeCallbacks(runnableSnooze);
                runnableSnooze = null;
            }
            updateHandlerSnooze = null;
        }

        // UIの解放
        if(rightDateOutline != null) rightDateOutline = null;
        if(rightDate != null) rightDate = null;
        if(rightTimeOutline != null) rightTimeOutline = null;
        if(rightTime != null) rightTime = null;

        // AlarmSetting解放
        if(alarmSetting != null) alarmSetting = null;

        // font解放
        if(fontRevenge != null) fontRevenge = null;
    }

   /**
    * VoicePlayerAlarmListener callback. It only stops vibration and leaves the snooze timer
    * running, so the next snooze starts voice and vibration again.
    */
   @Override
    public void doneAlarmPlay() {
        // バイブを止める
       stopVibration();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On key down, the back key stops voices, vibration and snooze and sends the task to the
        // back instead of finishing the activity. It does not set voiceForceStopFlag. Returning
        // true consumes the event so default back handling never runs; all other keys pass
        // through.
        boolean stopFlag = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 押されたキーで処理を分岐
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    stopFlag = true;

                    if(voicePlayer != null) {
                        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    }
                    // バイブ停止
                    stopVibration();

                    // スヌーズ停止
                    stopAllSnooze();

                    // 強制的にホームに戻す
                    moveTaskToBack(true);
                    break;
            }
        }

        if(stopFlag){
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }


    /**
     * Runs when the user leaves the screen, for example through home. It stops sound, vibration
     * and snooze, but the activity stays alive and the clock timer keeps running.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(voicePlayer != null) {
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        }
        // バイブ停止
        stopVibration();

        // スヌーズ停止
        stopAllSnooze();
    }

}
