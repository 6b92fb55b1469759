/*
 * Plays voice clips for alarms, timers, system events, trials and a bedtime talk-and-breath
 * session, all through one shared MediaPlayer and a queue of VoiceData. Each public play method
 * first calls stopAllVoices(ALL), then sets playModeType, works out volume and restoreVolume from
 * the alarm stream (when getVolumeRoute returns 1) or the music stream, fills voiceDataList and
 * calls playVoiceList, which plays only the head of the queue. onCompletion removes the head and
 * plays the next one, and when the queue is empty it acts on the mode. In sleep-talk mode it
 * starts the breath loop, in sleep-loop mode it either repeats the loop or starts a timed
 * fade-out, and in alarm mode it notifies the listener. stopAllVoices undoes all of this: it
 * cancels the fade, stops and resets the player, empties the queue, restores volume and gives up
 * audio focus.
 */
package jp.dranonex.alarmIllya.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.SoinePattern;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;

/**
 *
 * 音声・アラームを再生するクラス
 *
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener{

    //インスタンス
    private static VoicePlayer voicePlayer = null;

    /**
     *  音声再生種類フラグ定義
     */
    public enum PlayModeType{
        /** *停止中* */ STOP,
        /** タイマー実行中 */ TIMER,
        /** アラーム */ ALARM,
        /** *システム系再生(HOMEボタン・フル充電) */ SYSTEM,
        /** 睡眠音声タイトルメッセージ再生中 */ SLEEP_TALK,
        /** 睡眠音声Loop再生中 */ SLEEP_LOOP,
        /** 睡眠音声フェードアウト再生中 */ SLEEP_LOOP_FADE_OUT,
        /** 音声ダイアログからのお試し再生 */ TRIAL,
        /** 全タイプ共通 */ ALL,
        /** 未決定 */ NONE
    }

    private int alarmLoopCounter = 0;

    //音声データリスト
    private List<VoiceData> voiceDataList = new ArrayList<>();

    //音声再生クラス
    private MediaPlayer mediaPlayer = null;

    //アクティビティ
    private Context context = null;

    //ボリューム（0～1.0）
    private float volume = 0.0f;

    //ボリューム元に戻す（0～1.0）
    private float restoreVolume = 0.0f;

    /**
     * Set to the wall-clock time in soineTalkPlay. onCompletion compares it with
     * soine_end_time_minutes to decide whether the breath loop repeats or switches to the final
     * fade-out.
     */
    private long soineStartUnixTime = 0;

    /**
     * restoreVolume is a 0 to 1 fraction of a stream's maximum level. Every play method overwrites
     * it, so a value set here lasts only until the next play call.
     */
    public void setRestoreVolume(float restoreVolume) {
        this.restoreVolume = restoreVolume;
    }

    /**
     * Both fields are non-null only while the sleep fade-out is running. stopAllVoices and
     * allClear remove the pending runnable and then null both fields.
     */
    private Handler handler = null;
    private Runnable runnable = null;

    //再生モードフラグ
    private PlayModeType playModeType;

    //ソイネ再生用リスナー
    public interface VoicePlayerListener {
        /**
         * Called once, when both talk clips have finished. onCompletion then clears the listener,
         * so it must be set again before each soineTalkPlay.
         */
        void doneSoineTalkPlay();
        /**
         * Receives the sum of getTime() of the two talk clips, before playback starts.
         */
        void fixSoineTalkTime(int totalTimeMilliSecond);
    }
    /**
     * ソイネ音声再生
     * 種類：音声FIN
     */
    private VoicePlayerListener voicePlayerListener = null;


    /**
     * Called once, when the whole alarm queue has played. onCompletion then clears the listener.
     */
    public interface VoicePlayerAlarmListener {
        void doneAlarmPlay();
    }
    /**
     * アラーム再生
     * 種類：音声FIN
     */
    private VoicePlayerAlarmListener voicePlayerAlarmListener = null;


    //ソイネ用アクティビティ
    private Activity activityForSoine = null;

    /**
     * Set to true only by trialPlayVolume. The next stopAllVoices that matches the current mode
     * puts the stream back to restoreVolume and then clears this flag.
     */
    private boolean isRestoreVolume = false;

    /**
     * コンストラクタ
     * ※シングルトンクラスのためnewInstahceを使うこと
     * @param context:アクティビティ
     */
    public VoicePlayer(Context context ) {
        // If any step throws, the exception is only printed. If the MediaPlayer was never created,
        // stopAllVoices does nothing. Volume starts at full (1.0) and the mode starts at STOP.
        try {
            this.context = context;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            playModeType = PlayModeType.STOP;
            volume = 1.0f;
            isRestoreVolume = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初回インスタンス生成
     *
     * @param context
     */
    public static VoicePlayer newInstance(Context context) {
        // Creates the single shared instance on the first call. Later calls return that instance
        // and ignore their context argument, so the context from the first call is the one used
        // for every later lookup.
        if (voicePlayer == null)
            voicePlayer = new VoicePlayer(context);
        return voicePlayer;
    }

    public VoicePlayerListener getVoicePlayerListener() {
        return voicePlayerListener;
    }

    public void setVoicePlayerListener(VoicePlayerListener voicePlayerListener) {
        this.voicePlayerListener = voicePlayerListener;
    }

    public void setVoicePlayerAlarmListener(VoicePlayerAlarmListener voicePlayerAlarmListener) {
        this.voicePlayerAlarmListener = voicePlayerAlarmListener;
    }

    /**
     * 目覚まし再生用メソッド
     * アラーム設定に基づいてリストを作成し再生
     * @param alarmSetting
     */
    public void alarmVoicePlay(AlarmSetting alarmSetting) {
        // A null setting does nothing at all: nothing is stopped and nothing plays.
        if (alarmSetting != null) {
            // Stopping first empties the queue, cancels any fade and resets the player, so the
            // queue built below contains only this alarm's voices.
            stopAllVoices(PlayModeType.ALL);
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Playback volume always comes from the alarm setting. restoreVolume records the
            // stream's current level as a fraction, for example level 5 of 7 gives 0.714.
            if (VariableClass.getVolumeRoute(context) == 1) {
                volume = alarmSetting.getVolume();
                int volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                restoreVolume = (float)volume_level / (float)max_volume_level;
            } else {
                volume = alarmSetting.getVolume();
                int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                restoreVolume = (float)volume_level / (float)max_volume_level;
            }
            playModeType = PlayModeType.ALARM;

            VoiceData voiceData1;
            VoiceData voiceData2;
            VoiceData voiceData3;

            if (alarmSetting.isVoiceRandom()) {
                // Candidates must be wakeup voices that are unlocked and marked for random
                // picking. copyFromRealm gives a detached list, so removing items from it does not
                // touch the stored data.
                RealmResults<VoiceData> wakeupVoices = VariableClass.getRealm(context).where(VoiceData.class).equalTo("wakeupFlag", true).equalTo("unlocked", true).equalTo("wakeupRandomFlag", true).findAll();
                List<VoiceData> voiceDataList = VariableClass.getRealm(context).copyFromRealm(wakeupVoices);
                if(voiceDataList != null && voiceDataList.size() > 0){
                    //ランダム再生の場合
                    Random rnd = new Random();
                    int index = rnd.nextInt(voiceDataList.size());

                    // Each pick is removed while others remain, so the three random voices are
                    // distinct when at least three exist.
                    voiceData1 = voiceDataList.get(index);
                    // The guard on this removal matters when there are few candidates. With one
                    // candidate all three slots hold the same voice. With two candidates, slot 1
                    // removes one, leaving a single voice that fills both slot 2 and slot 3.
                    if (voiceDataList.size() > 1) voiceDataList.remove(index);

                    index = rnd.nextInt(voiceDataList.size());
                    voiceData2 = voiceDataList.get(index);
                    if (voiceDataList.size() > 1) voiceDataList.remove(index);

                    index = rnd.nextInt(voiceDataList.size());
                    voiceData3 = voiceDataList.get(index);
                    voiceDataList.remove(index);
                }else{
                    // When no voice qualifies, a message is logged and the first VoiceData row is
                    // used for all three slots.
                    VariableClass.toFabricMessage("VoicePlayerでvoiceDataList(wakeupVoice)が取得できていない。");
                    voiceData1 = VariableClass.getRealm(context).where(VoiceData.class).findFirst();
                    voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).findFirst();
                    voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).findFirst();
                }
                VariableClass.toFabricVoiceAlarm(voiceData1, true);
                VariableClass.toFabricVoiceAlarm(voiceData2, true);
                VariableClass.toFabricVoiceAlarm(voiceData3, true);
            } else {
                //ランダム再生ではない場合
                voiceData1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", alarmSetting.getVoice1No()).findFirst();
                voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", alarmSetting.getVoice2No()).findFirst();
                voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", alarmSetting.getVoice3No()).findFirst();
                VariableClass.toFabricVoiceAlarm(voiceData1, false);
                VariableClass.toFabricVoiceAlarm(voiceData2, false);
                VariableClass.toFabricVoiceAlarm(voiceData3, false);
            }
            // The three-voice group is queued alarm_loop_count times. For example, a count of 3
            // gives nine entries, v1 v2 v3 v1 v2 v3 v1 v2 v3, and onCompletion plays them in that
            // order.
            for(int i = 0; i < context.getResources().getInteger(R.integer.alarm_loop_count); i++){
                this.voiceDataList.add(voiceData1);
                this.voiceDataList.add(voiceData2);
                this.voiceDataList.add(voiceData3);
            }
            // Only the head of the queue starts here. Each later entry is started from
            // onCompletion.
            playVoiceList();
        }
    }

    /**
     * システム音再生
     *
     */
    public void systemVoicePlay(VoiceData voiceData) {
        // With no context, the call is only logged, and anything already playing keeps playing.
        if(context == null){
            FirebaseCrash.log("VoicePlayer systemVoicePlay context == null");
        }else {
            MainSetting mainSetting = VariableClass.getRealm(context).where(MainSetting.class).findFirst();
            // When system voices are turned off in MainSetting, nothing is stopped or played, and
            // only the analytics record with false is written.
            if (mainSetting.isSystemVoice()) {
                stopAllVoices(PlayModeType.ALL);
                playModeType = PlayModeType.SYSTEM;
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int routeType = VariableClass.getVolumeRoute(context);
                // volume equals the stream's current level, so playVoiceList leaves the level
                // unchanged. For example, level 4 of 8 gives 0.5, and (int)(8*0.5) sets the stream
                // back to 4.
                if (routeType == 1) {
                    int volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
                    int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    volume = (float) volume_level / (float) max_volume_level;
                    restoreVolume = (float) volume_level / (float) max_volume_level;
                } else {
                    int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    volume = (float) volume_level / (float) max_volume_level;
                    restoreVolume = (float) volume_level / (float) max_volume_level;
                }
                voiceDataList.add(voiceData);
                VariableClass.toFabricVoiceSystem(voiceData, true);
                playVoiceList();
            } else {
                VariableClass.toFabricVoiceSystem(voiceData, false);
            }
        }
    }

    /**
     * タイマー用音声再生
     * タイマー設定に基づいてリストを作成し再生
     *
     */
    public void timerVoicePlay() {
        // Volume is handled the same way as for system voices: clips play at the stream's current
        // level.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TIMER;
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (VariableClass.getVolumeRoute(context) == 1) {
            int volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
            int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            volume = (float)volume_level / (float)max_volume_level;
            restoreVolume = (float)volume_level / (float)max_volume_level;
        } else {
            int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = (float)volume_level / (float)max_volume_level;
            restoreVolume = (float)volume_level / (float)max_volume_level;
        }

        // Reads the first TimerSetting row.
        TimerSetting timerSetting = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
        // These placeholder objects are replaced in both branches below.
        VoiceData voiceData1 = new VoiceData();
        VoiceData voiceData2 = new VoiceData();
        VoiceData voiceData3 = new VoiceData();
        if(timerSetting.isRandomVoice()){
            //ランダム再生の場合
            RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(context).where(VoiceData.class).equalTo("timerFlag", true).findAll();
            List<VoiceData> voiceDataListRandom = new ArrayList<>();
            for( int i = 0; i < voiceDatas.size(); i++){
                voiceDataListRandom.add(voiceDatas.get(i));
            }
            Random rnd = new Random();
            int index = rnd.nextInt(voiceDataListRandom.size());
            voiceData1 = voiceDataListRandom.get(index);
            // Each pick is removed, so the three voices are always distinct. At least three timer
            // voices must exist, because nextInt throws IllegalArgumentException when its bound is
            // zero.
            voiceDataListRandom.remove(index);
            index = rnd.nextInt(voiceDataListRandom.size());
            voiceData2 = voiceDataListRandom.get(index);
            voiceDataListRandom.remove(index);
            index = rnd.nextInt(voiceDataListRandom.size());
            voiceData3 = voiceDataListRandom.get(index);
            VariableClass.toFabricVoiceTimer(voiceData1, true);
            VariableClass.toFabricVoiceTimer(voiceData2, true);
            VariableClass.toFabricVoiceTimer(voiceData3, true);
        }else{
            //ランダム再生ではない場合
            voiceData1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice1No()).findFirst();
            voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice2No()).findFirst();
            voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice3No()).findFirst();
            VariableClass.toFabricVoiceTimer(voiceData1, false);
            VariableClass.toFabricVoiceTimer(voiceData2, false);
            VariableClass.toFabricVoiceTimer(voiceData3, false);
        }
        // Unlike the alarm, the timer plays its three voices only once.
        voiceDataList.add(voiceData1);
        voiceDataList.add(voiceData2);
        voiceDataList.add(voiceData3);
        playVoiceList();
    }

    /**
     * ソイネ再生用メソッド
     * ソイネ設定に基づいてソイネトークを再生
     *
     */
    public void soineTalkPlay(Activity activity) {
        // The activity is kept so its application's SharedPreferences can be read here and again
        // in soineBreathPlay.
        activityForSoine = activity;
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.SLEEP_TALK;
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int routeType = VariableClass.getVolumeRoute(context);
        int volume_level;
        int max_volume_level;
        if (routeType == 1) {
            volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
            max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        } else {
            volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        //音量をソイネ用に変更
        SharedPreferences sharedPreferences = activityForSoine.getApplication().getSharedPreferences(activityForSoine.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // The stored value is a percentage, and -1 means nothing has been saved. For example, a
        // maximum of 15 and 40 percent gives (int)(15*0.4) = 6, which is a volume of 0.4.
        int tempVolume = sharedPreferences.getInt(activityForSoine.getApplication().getString(R.string.shared_preferences_soine_volume), -1);
        if (tempVolume >= 0) {
            volume_level = (int)(max_volume_level * ((float)tempVolume / 100.0f));
        }

        volume = (float)volume_level / (float)max_volume_level;
        restoreVolume = (float)volume_level / (float)max_volume_level;
        // Marks the start of the session. The later breath-loop check measures elapsed time from
        // here.
        soineStartUnixTime = System.currentTimeMillis();

        // The voice pattern number in SoineSetting selects a SoinePattern, which names the two
        // talk clips to play.
        SoineSetting soineSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();
        int soinePatternNo = soineSetting.getVoicePattern();
        SoinePattern soinePattern = VariableClass.getRealm(context).where(SoinePattern.class).equalTo("patternID", soinePatternNo).findFirst();
        int sleepTalkNo1 = soinePattern.getVoice1No();
        int sleepTalkNo2 = soinePattern.getVoice2No();

        VariableClass.toFabricSoinePlay(soineSetting, soinePattern);

        VoiceData sleepTalk1VoiceData = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", sleepTalkNo1).findFirst();
        VoiceData sleepTalk2VoiceData = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", sleepTalkNo2).findFirst();
        // The listener learns the combined length of both clips before either one starts.
        if (voicePlayerListener != null) {
            voicePlayerListener.fixSoineTalkTime(sleepTalk1VoiceData.getTime() + sleepTalk2VoiceData.getTime());
        }

        // The two talk clips are queued in order. When both have finished, onCompletion in
        // SLEEP_TALK mode counts the session and starts the breath loop.
        voiceDataList.add(sleepTalk1VoiceData);
        voiceDataList.add(sleepTalk2VoiceData);

        playVoiceList();
    }
    /**
     * Runs again after every breath pair finishes. Its first call, stopAllVoices(ALL), clears the
     * queue and mode, so the mode is reset to SLEEP_LOOP after that call each time.
     */
    public void soineBreathPlay(){
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.SLEEP_LOOP;
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int volume_level;
        int max_volume_level;
        if (VariableClass.getVolumeRoute(context) == 1) {
            volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
            max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        } else {
            volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Without a stored activity, the breath clips play at the stream's current level.
        if (activityForSoine != null) {
            //音量をソイネ用に変更
            SharedPreferences sharedPreferences = activityForSoine.getApplication().getSharedPreferences(activityForSoine.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            int tempVolume = sharedPreferences.getInt(activityForSoine.getApplication().getString(R.string.shared_preferences_soine_volume), -1);
            if (tempVolume >= 0) {
                volume_level = (int)(max_volume_level * ((float)tempVolume / 100.0f));
            }
        }
        volume = (float)volume_level / (float)max_volume_level;
        restoreVolume = (float)volume_level / (float)max_volume_level;

        //寝息再生
        RealmResults<VoiceData> sleepNeiki = VariableClass.getRealm(context).where(VoiceData.class).equalTo("soineTalkFlag", true).findAll();
        RealmResults<VoiceData> sleepNegoto = VariableClass.getRealm(context).where(VoiceData.class).equalTo("soineBreath", true).findAll();
        Random random = new Random();
        int neikiRandomIndex = random.nextInt(sleepNeiki.size());
        int negotoRandomIndex = random.nextInt(sleepNegoto.size());

        VoiceData neikiVoiceData = sleepNeiki.get(neikiRandomIndex);
        VoiceData negotoVoiceData = sleepNegoto.get(negotoRandomIndex);

        voiceDataList.add(neikiVoiceData);
        voiceDataList.add(negotoVoiceData);

        playVoiceList();
    }

    /**
     * 音声でのお試し再生(アルバム)
     * 現在の音量で再生する
     *
     * @param voiceData 再生する音声データ
     */
    public void trialPlay(VoiceData voiceData) {
        // Plays at the stream's current level. If context is null, the previous volume value is
        // used again.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TRIAL;
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                int volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                volume = (float) volume_level / (float) max_volume_level;
                restoreVolume = (float) volume_level / (float) max_volume_level;
            } else {
                int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volume = (float) volume_level / (float) max_volume_level;
                restoreVolume = (float) volume_level / (float) max_volume_level;
            }
        }
        if(voiceDataList != null){
            voiceDataList.add(voiceData);
        }

        playVoiceList();
        // Records the album trial after playback has started.
        VariableClass.toFabricVoiceALBUM(voiceData);
    }

    /**
     * 音声でのお試し再生（HOMEの時のナビバー再生音声）
     * 現在の音量で再生する
     *
     * @param voiceData 再生する音声データ
     */
    public void trialHomeTapPlay(VoiceData voiceData) {
        // Behaves like trialPlay, but writes no album analytics record.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TRIAL;
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                int volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                volume = (float) volume_level / (float) max_volume_level;
                restoreVolume = (float) volume_level / (float) max_volume_level;
            } else {
                int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volume = (float) volume_level / (float) max_volume_level;
                restoreVolume = (float) volume_level / (float) max_volume_level;
            }
        }
        if(voiceDataList != null){
            voiceDataList.add(voiceData);
        }

        playVoiceList();
    }

    /**
     * 音声のお試し再生
     * 指定した音量で再生し、停止時に元の音量へ戻す
     *
     * @param voiceData 再生する音声data
     * @param volume 音量
     */
    public void trialPlayVolume(VoiceData voiceData, float volume) {
        // The volume argument, a 0 to 1 fraction, is used directly. restoreVolume records the
        // stream level to return to once the trial stops.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TRIAL;
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int routeType = VariableClass.getVolumeRoute(context);
            if (routeType == 1) {
                int volume_level = am.getStreamVolume(AudioManager.STREAM_ALARM);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                this.volume = volume;
                restoreVolume = (float) volume_level / (float) max_volume_level;
            } else {
                int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                this.volume = volume;
                restoreVolume = (float) volume_level / (float) max_volume_level;
            }
        }
        voiceDataList.add(voiceData);
        playVoiceList();
        // Set after playback starts. When the queue empties, onCompletion calls
        // stopAllVoices(TRIAL), which then restores the level. For example, with maximum 7,
        // current level 3 and a trial volume of 1.0, the stream plays at 7 and then returns to
        // (int)(7*0.4286) = 3.
        isRestoreVolume = true;
    }

    /**
     * リスト先頭の音声を再生
     */
    private void playVoiceList() {
        // Audio focus is requested before every clip. stopAllVoices gives focus back up.
        VariableClass.requestAudioFoucs(context);
        try {
            // Always plays the first entry of the queue. onCompletion removes it only after it has
            // finished.
            Log.d("soundCheck（再生):", voiceDataList.get(0).getScript());
            VariableClass.toFlurryPlayVoice(voiceDataList.get(0).getScript(), voiceDataList.get(0).getId(), false);
            //音声ファイルの作成
            byte[] bytes = VariableClass.readBytesFromSoundFile(voiceDataList.get(0), context);//作成したmediaplayerの準備など
            File tempMp3 = File.createTempFile("temp", "mp3", context.getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(bytes);
            fos.close();

            // reset puts the player back to its idle state, which is required before a new data
            // source can be set.
            mediaPlayer.reset();

            // The descriptor is handed over, and then the stream is closed and the file deleted,
            // so no copy of the clip stays in the cache.
            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            tempMp3.delete();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // On the alarm route, the system alarm stream is set to max times volume and the
            // player gain stays at full, for example max 7 and volume 0.5 gives level 3. On the
            // music route, only the player's own gain is scaled.
            if( VariableClass.getVolumeRoute( context ) == 1 ) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume), 0);
                mediaPlayer.setAudioStreamType( AudioManager.STREAM_ALARM );
                mediaPlayer.setVolume( 1.0f, 1.0f );
            }
            else
            {
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
                mediaPlayer.setVolume( volume, volume );
            }
            // prepare blocks until the file is ready; any failure here is caught and the item is
            // skipped, except during the breath loop.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Here onCompletion runs at once on this thread, so a run of unreadable entries is
            // skipped one after another until a clip plays or the queue is empty.
            if (playModeType != PlayModeType.SLEEP_LOOP) {
                onCompletion(mediaPlayer);
            }
        }
    }
    /**
     * Plays a single clip outside the queue, with looping on. A looping MediaPlayer does not
     * report completion, so this clip plays until the fade-out stops it.
     */
    private void playLoopVoice(VoiceData voiceData) {
        try {
            Log.d("soundCheck（再生loop):", voiceData.getScript());
            VariableClass.toFlurryPlayVoice(voiceData.getScript(), voiceData.getId(), true);
            //音声ファイルの作成
            byte[] bytes = VariableClass.readBytesFromSoundFile(voiceData, context);//作成したmediaplayerの準備など
            File tempMp3 = File.createTempFile("temp", "mp3", context.getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(bytes);
            fos.close();

            mediaPlayer.reset();

            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            tempMp3.delete();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int routeType = VariableClass.getVolumeRoute(context);
            if (routeType == 1) {
                am.setStreamVolume(AudioManager.STREAM_ALARM, (int) (am.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume), 0);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(volume, volume);
            }

            mediaPlayer.prepare();
            // The queue stays empty while this clip loops. The fade runnable is the only thing
            // that ends it.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 音声停止
     * 種類別に停止を実行音声読み上げ中は停止しない
     * @param type
     */
    public void stopAllVoices(PlayModeType type) {
        // Acts only when type is ALL or matches the current mode. For example,
        // stopAllVoices(TIMER) during an alarm does nothing.
        if (mediaPlayer != null) {
            if (type == PlayModeType.ALL || type == playModeType) {
                // The mode is set to STOP first, so any callback arriving during teardown sees no
                // active mode.
                playModeType = PlayModeType.STOP;
                if (handler != null) {
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                        runnable = null;
                    }
                    handler = null;
                    // A fade cut short puts the alarm stream back to the level the fade started from.
                    if (VariableClass.getVolumeRoute(context) == 1) {
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am.setStreamVolume(AudioManager.STREAM_ALARM, (int) (am.getStreamMaxVolume(AudioManager.STREAM_ALARM) * restoreVolume), 0);
                    }
                }
                Log.d("soundCheck:", "停止");
                // stop followed by reset returns the player to idle. Clearing the queue afterwards
                // makes a late onCompletion do nothing.
                mediaPlayer.stop();
                mediaPlayer.reset();
                voiceDataList.clear();
                // Only a trialPlayVolume session reaches this branch. It copies restoreVolume back
                // into volume and applies it to the chosen stream.
                if (isRestoreVolume) {
                    volume = restoreVolume;
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int routeType = VariableClass.getVolumeRoute(context);
                    if (routeType == 1) {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                        am.setStreamVolume(AudioManager.STREAM_ALARM, (int) (max_volume_level * restoreVolume), 0);
                    } else {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setVolume(max_volume_level*restoreVolume , max_volume_level*restoreVolume );
                    }
                }
                isRestoreVolume = false;
                // Gives up the focus that playVoiceList requested.
                VariableClass.abandonAudioFocus();
            }
        }
    }


    /**
     * 再生完了時の処理
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // An empty queue means playback was already stopped, so the callback is ignored.
        if (voiceDataList != null && voiceDataList.size() > 0) {
            voiceDataList.remove(0);
            if(voiceDataList.size() > 0) {
                playVoiceList();
            }else{
                // The queue is empty now, and the action depends on the mode that filled it.
                if (playModeType == PlayModeType.SLEEP_TALK) {
                    if (voicePlayerListener != null) {
                        voicePlayerListener.doneSoineTalkPlay();
                        voicePlayerListener = null;
                    }
                    // Incrementing the use count on a stored SoineSetting must happen inside a
                    // write transaction.
                    VariableClass.getRealm(context).beginTransaction();
                    SoineSetting soineSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();
                    soineSetting.setUseCount(soineSetting.getUseCount() + 1);
                    VariableClass.getRealm(context).commitTransaction();
                    Bundle params = new Bundle();
                    // The count is read after the commit, so the analytics event carries the new
                    // total.
                    params.putString("Soine_count", String.valueOf(soineSetting.getUseCount()));
                    VariableClass.firebaseAnalytics.logEvent("select_content", params);
                    soineBreathPlay();
                } else if (playModeType == PlayModeType.SLEEP_LOOP) {
                    long nowUnixTime = System.currentTimeMillis();
                    int endMinutes = context.getResources().getInteger(R.integer.soine_end_time_minutes);
                    // For example, an end time of 30 minutes is 1,800,000 ms. Until that much time
                    // has passed since soineTalkPlay, another random breath pair is queued.
                    if (endMinutes * 60 * 1000 < nowUnixTime - soineStartUnixTime) {
                        // The final clip is the first soineBreath voice, and it loops while the
                        // volume steps down.
                        VoiceData lastSleepVoice = VariableClass.getRealm(context).where(VoiceData.class).equalTo("soineBreath", true).findFirst();
                        playLoopVoice(lastSleepVoice);
                        int volumeInterval = context.getResources().getInteger(R.integer.soine_end_fadeout_repeat_milliseconds_time);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Each tick lowers volume by restoreVolume divided by the interval
                                // value. For example, restoreVolume 0.5 and interval 1000 give
                                // steps of 0.0005, so the volume reaches zero after 1000 ticks.
                                float diffVolume = restoreVolume / (float) context.getResources().getInteger(R.integer.soine_end_fadeout_repeat_milliseconds_time);
                                volume = volume - diffVolume;
                                if (volume < 0.0f) {
                                    volume = 0.0f;
                                }
                                // At zero the session stops. Then volume and the stream are put
                                // back to restoreVolume, so the next playback starts at the
                                // session's own level.
                                if (volume <= 0.0f) {
                                    if (handler != null) {
                                        // Stopping through ALL resets the list and the mode to
                                        // STOP and drops the handler, so no further tick is
                                        // posted.
                                        stopAllVoices(PlayModeType.ALL);
                                    }
                                    volume = restoreVolume;
                                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    int routeType = VariableClass.getVolumeRoute(context);
                                    if (routeType == 1) {
                                        int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                                        am.setStreamVolume(AudioManager.STREAM_ALARM, (int) (max_volume_level * volume), 0);
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                    } else {
                                        int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                        mediaPlayer.setVolume(max_volume_level*volume , max_volume_level*volume );
                                    }
                                } else {
                                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    int routeType = VariableClass.getVolumeRoute(context);
                                    if (routeType == 1) {
                                        int max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                                        am.setStreamVolume(AudioManager.STREAM_ALARM, (int) (max_volume_level * volume), 0);
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                    } else {
                                        mediaPlayer.setVolume(volume, volume);
                                    }
                                    // The runnable reposts itself until the volume reaches zero or
                                    // a stop removes it.
                                    handler.postDelayed(runnable, volumeInterval);
                                }
                            }
                        };
                        // A no-argument Handler runs its posts on the looper of the thread that
                        // creates it.
                        handler = new Handler();
                        handler.postDelayed(runnable, volumeInterval);
                    } else {
                        soineBreathPlay();
                    }
                } else if (playModeType == PlayModeType.ALARM) {
                    // Reached after the last alarm entry. The player is not stopped here, and the
                    // mode stays ALARM until something stops it.
                    if (voicePlayerAlarmListener != null) {
                        voicePlayerAlarmListener.doneAlarmPlay();
                        voicePlayerAlarmListener = null;
                    }
                } else {
                    // Timer, system and trial playback stop themselves under their own mode. This
                    // clears the queue, restores a trial's volume and gives up audio focus.
                    stopAllVoices(playModeType);
                }
            }
        }
    }

    /**
     * 全停止
     *
     */
    public void allClear(boolean isForce){
        // Unless forced, timer and alarm playback keep going, and nothing is stopped.
        if( ( !isForce ) && ( ( PlayModeType.TIMER == playModeType ) || ( PlayModeType.ALARM == playModeType ) )) return;

        // The fade handler is dropped before stopAllVoices runs, so the alarm-stream reset for an
        // interrupted fade inside stopAllVoices is skipped on this path.
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }
        stopAllVoices(PlayModeType.ALL);
        if(voiceDataList != null){
            voiceDataList.clear();
        }
    }

    /**
     * デストラクタ
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // A forced clear runs when the instance is finalized, which stops every mode.
        super.finalize();

        allClear(true);
    }

}
