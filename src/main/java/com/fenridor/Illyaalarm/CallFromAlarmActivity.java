/*
 * Full-screen alarm screen for the AlarmSetting whose id arrives in the launch intent. It wakes
 * the device, shows over the lock screen, plays the alarm voice with optional vibration and keeps
 * a date and time display ticking. onCreate does all the setup and starts up to three
 * java.util.Timer schedules: a one-second clock refresh, a vibration cut-off, and a repeating
 * snooze that replays voice and vibration when snooze is above zero. Timer threads never touch
 * views directly; they post to main-looper Handlers. The stop button, the back key and leaving the
 * screen stop voices, vibration and snooze, and onDestroy cancels every timer and pending
 * callback.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.etc.MagicTextView;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;
import com.fenridor.Illyaalarm.startView.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the VoicePlayer alarm listener so that doneAlarmPlay can stop the vibration when a
 * voice finishes.
 */
public class CallFromAlarmActivity extends AppCompatActivity implements VoicePlayer.VoicePlayerAlarmListener {
    private VoicePlayer voicePlayer;
    private TextView rightDate, rightTime;
    private MagicTextView rightDateOutline, rightTimeOutline;
    private Timer updateTimer, updateTimerVibe, updateTimerSnooze;
    /**
     * The last Runnables posted by the clock and snooze timers, kept so onDestroy can remove them
     * if they are still queued.
     */
    private Runnable runnable, runnableSnooze;
    private Typeface fontRevenge;
    private AlarmSetting alarmSetting;
    private Handler handler;
    /**
     * These are static, so all instances share them; each timer tick replaces them with a fresh
     * Handler, and onDestroy nulls them.
     */
    public static Handler updateHandler, updateHandlerSnooze;

    /**
     * Set once the vibration cut-off timer fires; after that startVibration does nothing, so
     * snooze no longer restarts vibration.
     */
    private boolean finishVibeFlag = false;
    /**
     * Vibrator pattern in milliseconds: wait 1000, vibrate 1000, pause 1000; startVibration
     * repeats it from index 0.
     */
    private long pattern[] = {1000, 1000, 1000};
    Vibrator vibe;
    /**
     * Set only by the stop button; it makes playAlarmVoice return at once, so the delayed first
     * play or a later snooze stays silent.
     */
    private boolean voiceForceStopFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is read before portrait is forced, so a landscape start is recorded
        // here.
        int orientation = this.getApplicationContext().getResources().getConfiguration().orientation;
        boolean orientationflg = false;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d("alarm receive ", "LANDSCAPE");
                orientationflg = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d("alarm receive ", "PORTRAIT");
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                Log.d("alarm receive ", "UNDEFINED");
                break;
            default:
                Log.d("alarm receive ", "DEFAULT");
                break;
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A landscape start returns right after requesting portrait, skipping window flags,
        // layout, playback and timers; that work is done only by an onCreate that begins in
        // another orientation.
        if (orientationflg) {
            return;
        }

        VariableClass.allInitilize(getApplicationContext());
        VariableClass.dbg(getApplicationContext());

        fontRevenge = VariableClass.getFontRevengeTypeface(getApplicationContext());

        // requestWindowFeature must run before setContentView, so the window feature and flags are
        // applied first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_from_alarm);

        PowerManager wakeLockManager = (PowerManager) getApplicationContext().getSystemService(Activity.POWER_SERVICE);
        // Takes a full wake lock that also turns the screen on, with a timeout of power_on_time
        // seconds converted to milliseconds; it is released explicitly at the end of onCreate, so
        // it covers only the setup.
        int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK;
        PowerManager.WakeLock wakeLock = wakeLockManager.newWakeLock(flags, "MyWakelockTag");
        wakeLock.acquire(getResources().getInteger(R.integer.power_on_time) * 1000);

        voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        // A missing extra gives id 0. The first AlarmSetting with that id drives the voices,
        // vibration, volume, illustration and snooze interval.
        int alarmSettingID = getIntent().getIntExtra(getString(R.string.alarm_setting_no), 0);
        Log.d("alarmSettingID = ", String.valueOf(alarmSettingID));
        alarmSetting = VariableClass.getRealm(getApplicationContext()).where(AlarmSetting.class).equalTo("id", alarmSettingID).findAll().get(0);

        setBackground();

        ImageButton backButton = (ImageButton) findViewById(R.id.call_from_alarm_back_button);
        if (backButton != null) {
            // Stops voices, vibration and snooze, and sets voiceForceStopFlag so no queued play
            // can restart the voice. It then opens MainActivity through a PendingIntent with the
            // alarm-receiver extra; CLEAR_TOP closes activities above an existing MainActivity.
            // Send failures are logged with device info and not rethrown.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (voicePlayer != null) {
                        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    }
                    stopVibration();
                    stopAllSnooze();
                    voiceForceStopFlag = true;

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra(getApplicationContext().getString(R.string.intent_alarm_receiver), true);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (Exception e) {
                        VariableClass.sendLog("アラーム起動後の画面で「停止」を押した時にエラーが発生した。"+ VariableClass.getModelOS() + " / " + VariableClass.convertExceptionToString(e));
                        e.printStackTrace();
                    }
                }
            });
        }
        TextView backButtonText = (TextView) findViewById(R.id.call_from_alarm_back_button_text);
        if (backButtonText != null) {
            backButtonText.setTypeface(fontRevenge);
            backButtonText.setText(getString(R.string.call_from_alarm_stop_button_title));
        }

        if (voicePlayer != null) {
            // Registered before the first play so doneAlarmPlay receives the end of that play.
            voicePlayer.setVoicePlayerAlarmListener(CallFromAlarmActivity.this);
        }
        handler = new Handler();
        // The first play is delayed by 500 ms; onDestroy clears this handler's callbacks, so an
        // early destroy cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAlarmVoice();
            }
        }, 500);
        if (alarmSetting.isVibration()) {
            startVibration();
        }


        // Date and time are each drawn twice: a MagicTextView underneath with a 10f white stroke,
        // and a TextView on top filled with a vertical gradient.
        int top = ContextCompat.getColor(getApplicationContext(), R.color.homeDateTimeTop);
        int bottom = ContextCompat.getColor(getApplicationContext(), R.color.homeDateTimeBottom);
        int strokeColor = Color.WHITE;

        rightDateOutline = (MagicTextView) findViewById(R.id.rightDateOutline);
        if (rightDateOutline != null) {
            rightDateOutline.setTypeface(fontRevenge);
            rightDateOutline.setStroke(10f, strokeColor);
        }
        rightDate = (TextView) findViewById(R.id.rightDate);
        if (rightDate != null) {
            rightDate.setTypeface(fontRevenge);
            // The gradient runs from y 0 to the text size, e.g. a 60px text gets the top colour at
            // 0 and the bottom colour at 60px; CLAMP holds the end colours beyond that.
            Shader textShader = new LinearGradient(0, 0, 0, rightDate.getTextSize(),
                    top, bottom, Shader.TileMode.CLAMP);
            rightDate.getPaint().setShader(textShader);
        }
        // Filled once now so the display is correct before the first timer tick.
        updateDateUI();
        rightTimeOutline = (MagicTextView) findViewById(R.id.rightTimeOutlie);
        if (rightTimeOutline != null) {
            rightTimeOutline.setTypeface(fontRevenge);
            rightTimeOutline.setStroke(10f, strokeColor);
        }
        rightTime = (TextView) findViewById(R.id.rightTime);
        if (rightTime != null) {
            rightTime.setTypeface(fontRevenge);
            Shader textShader = new LinearGradient(0, 0, 0, rightTime.getTextSize(),
                    top, bottom, Shader.TileMode.CLAMP);
            rightTime.getPaint().setShader(textShader);
        }
        updateTimeUI();

        if (updateTimer != null) {
            updateTimer = null;
        }
        // Clock refresh: the first tick comes after 1 s, then one every 1 s. TimerTask runs on the
        // Timer's background thread, so the view updates are posted to the main looper.
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateHandler = new Handler(Looper.getMainLooper());
                updateHandler.post(runnable = new Runnable() {
                    public void run() {
                        updateDateUI();
                        updateTimeUI();
                    }
                });

            }
        }, 1000, 1000);

        if (updateTimerVibe != null) {
            updateTimerVibe = null;
        }
        updateTimerVibe = new Timer();
        // Vibration cut-off after alarm_vibe_finish_time minutes, e.g. 5 gives 5 * 60 * 1000 =
        // 300000 ms. The task keeps repeating at that rate, but after its first run finishVibeFlag
        // already blocks any restart.
        updateTimerVibe.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                finishVibe();
            }
        }, getResources().getInteger(R.integer.alarm_vibe_finish_time) * 60 * 1000, getResources().getInteger(R.integer.alarm_vibe_finish_time) * 60 * 1000);

        if (updateTimerSnooze != null) {
            updateTimerSnooze.cancel();
        } else {
            updateTimerSnooze = new Timer();
        }

        // Snooze runs only when getSnooze() is above zero. With 10, voice and vibration are
        // replayed every 600000 ms until stopAllSnooze or onDestroy cancels the timer.
        if (alarmSetting.getSnooze() > 0) {
            updateTimerSnooze.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateHandlerSnooze = new Handler(Looper.getMainLooper());
                    updateHandlerSnooze.post(runnableSnooze = new Runnable() {
                        public void run() {
                            snoozeAlarm();
                        }
                    });

                }
            }, alarmSetting.getSnooze() * 60 * 1000, alarmSetting.getSnooze() * 60 * 1000);
        }

        wakeLock.release();

    }

    /*
    * スヌーズ停止
    * */
    private void stopAllSnooze() {
        // Cancelling discards the Timer, and nulling it lets onDestroy skip it.
        if (updateTimerSnooze != null) {
            updateTimerSnooze.cancel();
            updateTimerSnooze = null;
        }

    }

    /*
    * 日時の更新
    * */
    private void updateDateUI() {
        String dateString = "";
        // Uses the dateFormatHome pattern in the default locale. Both layers get the same string,
        // so the outline stays aligned with the fill.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateFormatHome), Locale.getDefault());
        dateString = sdf.format(Calendar.getInstance().getTime());

        if (rightDateOutline != null) {
            rightDateOutline.setText(dateString);
        }
        if (rightDate != null) {
            rightDate.setText(dateString);
        }

    }

    private void updateTimeUI() {
        String dateString = "";
        // Same two-layer update as the date, using the timeFormat pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.timeFormat));
        dateString = sdf.format(Calendar.getInstance().getTime());

        if (rightTimeOutline != null) {
            rightTimeOutline.setText(dateString);
        }
        if (rightTime != null) {
            rightTime.setText(dateString);
        }
    }

    /*
    * スヌーズ
    * */
    private void snoozeAlarm() {
        // The listener is set again before each replay so the end of this play also stops
        // vibration.
        if (voicePlayer != null) {
            voicePlayer.setVoicePlayerAlarmListener(CallFromAlarmActivity.this);
        }
        playAlarmVoice();
        if (alarmSetting.isVibration()) {
            startVibration();
        }

    }

    /*
    * アラーム音の再生
    * */
    private void playAlarmVoice() {
        if (voiceForceStopFlag) {
            // voice 強制終了
            return;
        }

        if (voicePlayer != null) {
            // When getCheckMountObbNG reports true, a copy of the setting is played instead. Each
            // of the three voice numbers at or above 1302 becomes 1001 (e.g. 1350 becomes 1001,
            // 1200 is kept), random voice selection is turned off and the volume is copied. The
            // stored setting is not changed.
            if (VariableClass.getCheckMountObbNG(getApplicationContext())) {
                AlarmSetting alarmSettingDummy = new AlarmSetting();
                if (1302 <= alarmSetting.getVoice1No()) {
                    alarmSettingDummy.setVoice1No(1001);
                } else {
                    alarmSettingDummy.setVoice1No(alarmSetting.getVoice1No());
                }
                if (1302 <= alarmSetting.getVoice2No()) {
                    alarmSettingDummy.setVoice2No(1001);
                } else {
                    alarmSettingDummy.setVoice2No(alarmSetting.getVoice2No());
                }
                if (1302 <= alarmSetting.getVoice3No()) {
                    alarmSettingDummy.setVoice3No(1001);
                } else {
                    alarmSettingDummy.setVoice3No(alarmSetting.getVoice3No());
                }
                alarmSettingDummy.setVoiceRandom(false);
                alarmSettingDummy.setVolume(alarmSetting.getVolume());
                voicePlayer.alarmVoicePlay(alarmSettingDummy);
            } else {
                voicePlayer.alarmVoicePlay(alarmSetting);
            }
        }
    }

    /*
    * バイブ開始
    * */
    public void startVibration() {
        if (finishVibeFlag) {
            return;
        }
        // Repeat index 0 makes the pattern loop until cancel is called.
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(pattern, 0);

    }

    /*
    * バイブ終了
    * */
    public void stopVibration() {
        // vibe is set only once startVibration has run, so before that this does nothing.
        if (vibe != null) {
            vibe.cancel();
        }

    }

    /*
    * UIの設定
    * */
    private void setBackground() {
        // Picks the illustration from the setting's illustNo, or illustNo 1001 when
        // getCheckMountObbNG is true. The chosen record is then decoded to a bitmap and passed to
        // VariableClass.toFabricIllustAlarm.
        ImageView imageView = (ImageView) findViewById(R.id.call_from_alarm_image);
        IllustData illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo", alarmSetting.getIllustNo()).findFirst();
        if (VariableClass.getCheckMountObbNG(getApplicationContext())) {
            illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo", 1001).findFirst();
        }
        imageView.setImageBitmap(VariableClass.readBitmapFromIllustFile(illustData, false, this));

        VariableClass.toFabricIllustAlarm(illustData);

    }

    /**
     * Runs on the vibe Timer thread; it cancels vibration and blocks later restarts.
     */
    private void finishVibe() {
        stopVibration();
        finishVibeFlag = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels vibration, the pending delayed play, all three timers and any queued clock or
        // snooze Runnable, then drops the view, setting and font references.
        super.onDestroy();
        stopVibration();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (vibe != null) {
            vibe = null;
        }

        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (updateHandler != null) {
            if (runnable != null) {
                updateHandler.removeCallbacks(runnable);
                runnable = null;
            }
            updateHandler = null;
        }

        if (updateTimerVibe != null) {
            updateTimerVibe.cancel();
            updateTimerVibe = null;
        }

        if (updateTimerSnooze != null) {
            updateTimerSnooze.cancel();
            updateTimerSnooze = null;
        }

        if (updateHandlerSnooze != null) {
            if (runnableSnooze != null) {
                updateHandlerSnooze.removeCallbacks(runnableSnooze);
                runnableSnooze = null;
            }
            updateHandlerSnooze = null;
        }

        if (rightDateOutline != null) {
            rightDateOutline = null;
        }
        if (rightDate != null) {
            rightDate = null;
        }
        if (rightTimeOutline != null) {
            rightTimeOutline = null;
        }
        if (rightTime != null) {
            rightTime = null;
        }

        if (alarmSetting != null) {
            alarmSetting = null;
        }
        if (fontRevenge != null) {
            fontRevenge = null;
        }

    }

    /*
    * 終了時に呼ばれるメソッド
    * */
    @Override
    public void doneAlarmPlay() {
        // Only the vibration is stopped; the snooze timer keeps running, so a later snooze plays
        // again.
        stopVibration();

    }

    /*
    * 戻るキーの処理
    * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a back key press this stops voices, vibration and snooze and moves the task to the
        // background instead of finishing. Returning true keeps the default back handling from
        // running. Unlike the stop button, it leaves voiceForceStopFlag false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (voicePlayer != null) {
                    voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                }
                stopVibration();
                stopAllSnooze();
                moveTaskToBack(true);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or a similar user action stops sound, vibration and snooze the same
        // way the back key does.
        if (voicePlayer != null) {
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        }
        stopVibration();
        stopAllSnooze();
    }

}
