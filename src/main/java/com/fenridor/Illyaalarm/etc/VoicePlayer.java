/*
 * Plays the app's voice clips through one shared MediaPlayer, with a separate entry point for each
 * of alarm, timer, system, sleep-companion and trial playback. Each entry point stops what is
 * playing, sets playModeType, works out a 0..1 volume fraction and a restoreVolume, fills the
 * voiceDataList queue and calls playVoiceList, which always plays the head of the queue.
 * onCompletion removes the head and plays the next entry; when the queue is empty it acts
 * according to the mode. Sleep talk counts a use and moves on to breath clips, sleep loop either
 * repeats or starts a looping clip with a Handler-driven fade, and alarm notifies its listener.
 * The mode, queue, volumes and the handler/runnable pair are shared by all these paths, so every
 * start goes through stopAllVoices first.
 */
package com.fenridor.Illyaalarm.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.SoinePattern;
import com.fenridor.Illyaalarm.dataModel.SoineSetting;
import com.fenridor.Illyaalarm.dataModel.TimerSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the completion listener of its own MediaPlayer, so each finished clip drives the next
 * step of the queue.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener {

    /**
     * The current mode selects what onCompletion does when the queue runs out, and which stop
     * requests take effect. ALL is used only as a wildcard argument to stopAllVoices.
     */
    public enum PlayModeType {
        STOP,
        TIMER,
        ALARM,
        SYSTEM,
        SLEEP_TALK,
        SLEEP_LOOP,
        SLEEP_LOOP_FADE_OUT,
        TRIAL,
        ALL,
        NONE
    }

    /**
     * Callbacks for the sleep-talk sequence. fixSoineTalkTime receives the summed getTime of the
     * two talk clips before they play, and doneSoineTalkPlay fires once when both clips have
     * finished.
     */
    public interface VoicePlayerListener {
        void doneSoineTalkPlay();

        void fixSoineTalkTime(int time);
        }

    /**
     * doneAlarmPlay fires when the whole alarm queue has played. The listener is cleared after
     * that call, so it must be set again before the next alarm.
     */
    public interface VoicePlayerAlarmListener {
        void doneAlarmPlay();
        }


    /**
     * The playback queue. Index 0 is the clip playing now, and onCompletion removes it before
     * playing the next.
     */
    private List<VoiceData> voiceDataList = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    private Context context = null;
    /**
     * Holds STOP whenever nothing is playing, because stopAllVoices sets it first.
     */
    private PlayModeType playModeType;
    /**
     * This is a fraction of the stream maximum, not a step count. On the alarm route it is turned
     * into a stream level, and on the music route it is used directly as the player gain.
     */
    private float volume = 0;
    /**
     * The volume fraction to return to: after a trial at a forced volume, after an interrupted
     * fade, and at the end of the sleep fade-out.
     */
    private float restoreVolume = 0;
    /**
     * Set when sleep talk starts and not reset by the breath clips, so the sleep-loop time limit
     * counts from the start of the talk.
     */
    private long soineStartUnixTime = 0;
    private int alarmLoopCounter = 0;
    private VoicePlayerListener voicePlayerListener = null;
    private VoicePlayerAlarmListener voicePlayerAlarmListener = null;
    /**
     * Kept from soineTalkPlay so that soineBreathPlay can read the saved sleep volume bar without
     * being given an activity.
     */
    private Activity activityForSoine = null;



    /**
     * Set only by trialPlayVolume. It tells stopAllVoices to put the stream back to restoreVolume,
     * and stopAllVoices clears it afterwards.
     */
    private boolean isRestoreVolume = false;

    /**
     * Starts in STOP mode at full volume fraction. Exceptions here are only printed, so
     * mediaPlayer may stay null, and stopAllVoices then does nothing.
     */
    public VoicePlayer(Context _context) {
        try {
            this.context = _context;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            playModeType = PlayModeType.STOP;
            volume = 1f;
            isRestoreVolume = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Every play method recomputes restoreVolume, so a value set here lasts only until the next
     * play call.
     */
    public void setRestoreVolume(float _restoreVolume){
        this.restoreVolume = _restoreVolume;
        }


    private static VoicePlayer voicePlayer = null;

    /**
     * Creates the instance lazily on the first call. Later calls return the same object and ignore
     * their context argument, so the first context is the one kept.
     */
    public static VoicePlayer newInstance(Context context) {
        if (voicePlayer == null) {
            voicePlayer = new VoicePlayer(context);
        }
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

    /*アラームを再生する Main->VoicePlayer*/
    public void alarmVoicePlay(AlarmSetting alarmSetting) {
        // Builds a queue of three voices repeated alarm_loop_count times, then plays it in ALARM
        // mode. A null setting does nothing and leaves current playback running.
        if (alarmSetting == null) {
            return;
        }
        stopAllVoices(PlayModeType.ALL);
        AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);

        /*volumeの設定*/
        if (VariableClass.getVolumeRoute(context) == 1) {
            // On both routes the play volume comes from the alarm setting, while restoreVolume
            // records the stream's current fraction, for example 5 of 15 giving about 0.333.
            volume = (float) alarmSetting.getVolume();
            restoreVolume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        } else {  //コンテンツ
            volume = (float) alarmSetting.getVolume();
            restoreVolume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        playModeType = PlayModeType.ALARM;
        //復元する必要がない

        VoiceData voice1 = null;
        VoiceData voice2 = null;
        VoiceData voice3 = null;
        if (alarmSetting.isVoiceRandom() == true) {
            int number = 0;
            Random rand = null;
            // Only voices that are wakeup voices, unlocked and marked for random wakeup take part
            // in the draw.
            RealmResults<VoiceData> voiceDataRealmResults = VariableClass.getRealm(context).where(VoiceData.class)
                    .equalTo("wakeupFlag", true)
                    .equalTo("unlocked", true)
                    .equalTo("wakeupRandomFlag", true).findAll();
            // copyFromRealm yields detached objects in a plain list, so the remove calls below
            // change only this list and not the database.
            List<VoiceData> _voiceDataList = VariableClass.getRealm(context).copyFromRealm(voiceDataRealmResults);
            // Three clips are taken without repeats. When the query returns one or two voices, the
            // voices already drawn fill the remaining slots.
            if (_voiceDataList != null && _voiceDataList.size() > 0) {
                rand = new Random();
                number = rand.nextInt(_voiceDataList.size());
                voice1 = _voiceDataList.get(number);
                // Removing the drawn entry keeps the drawn voices distinct while enough remain.
                _voiceDataList.remove(number);
                voice2 = voice1;
                if (_voiceDataList.size() > 0) {
                    number = rand.nextInt(_voiceDataList.size());
                    voice2 = _voiceDataList.get(number);
                    _voiceDataList.remove(number);
                }
                voice3 = voice2;
                if (_voiceDataList.size() > 0) {
                    number = rand.nextInt(_voiceDataList.size());
                    voice3 = _voiceDataList.get(number);
                    _voiceDataList.remove(number);
                }
            } else {
                VariableClass.toFabricMessage("VoicePlayerでvoiceDataList(wakeupVoice)が取得できていない。");

                // With nothing to draw from, the first VoiceData row of any kind fills all three
                // slots.
                VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class).findFirst();
                voice1 = voiceData;
                voice2 = voiceData;
                voice3 = voiceData;
            }
            // Logs each chosen voice; the true flag marks a random pick.
            VariableClass.toFabricVoiceAlarm(voice1,true);
            VariableClass.toFabricVoiceAlarm(voice2,true);
            VariableClass.toFabricVoiceAlarm(voice3,true);
        } else {
            // A missing id leaves null in the queue. playVoiceList then throws on it and, because
            // the mode is ALARM, its catch skips that entry.
            voice1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", alarmSetting.getVoice1No()).findFirst();
            voice2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", alarmSetting.getVoice2No()).findFirst();
            voice3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", alarmSetting.getVoice3No()).findFirst();
            VariableClass.toFabricVoiceAlarm(voice1,false);
            VariableClass.toFabricVoiceAlarm(voice2,false);
            VariableClass.toFabricVoiceAlarm(voice3,false);
        }
        // For example, a loop count of 3 gives nine entries, voice1, voice2, voice3, voice1 and so
        // on. The order is kept, and each pass repeats the same three voices.
        for (int i = 0; i < context.getResources().getInteger(R.integer.alarm_loop_count); i++) {
            voiceDataList.add(voice1);
            voiceDataList.add(voice2);
            voiceDataList.add(voice3);
        }

        playVoiceList();

    }


    /*システムの音声を再生*/
    public void systemVoicePlay(VoiceData voiceData) {
        // Plays one system clip, but only when MainSetting has system voices turned on. When they
        // are off, the call only logs, and whatever is already playing keeps playing.
        if (context == null) {
            VariableClass.crashLog("VoicePlayer systemVoicePlay context == null");
            return;
        }
        // Expects a MainSetting row to exist, because findFirst is dereferenced directly.
        boolean flg = VariableClass.getRealm(context).where(MainSetting.class).findFirst().isSystemVoice();
        if (flg) {
            stopAllVoices(PlayModeType.ALL);
            playModeType = PlayModeType.SYSTEM;

            AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                // The volume is the stream's own current fraction, so playVoiceList writes back
                // roughly the same stream level, with the integer cast possibly rounding it down.
                volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                restoreVolume = volume;
                /*単発で変えればいいだけなので復元は必要なし*/
            } else {  //コンテンツ

                volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                restoreVolume = volume;
                //復元する必要がない
            }


            voiceDataList.add(voiceData);
            VariableClass.toFabricVoiceSystem(voiceData,true);
            playVoiceList();
        } else {
            VariableClass.toFabricVoiceSystem(voiceData,false);
        }
    }


    /*TIMERの音声を再生する*/
    public void timerVoicePlay() {
        // Queues three timer voices and plays them in TIMER mode at the stream's current level.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TIMER;
        AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);




        /*volumeの設定*/
        if (VariableClass.getVolumeRoute(context) == 1) {
            volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            restoreVolume = volume;
        } else {  //コンテンツ
            volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            restoreVolume = volume;
        }


        // A TimerSetting row must exist, because its flags and ids are read without a null check.
        TimerSetting timerSetting = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
        // These blank objects remain in use only when the random draw finds no unlocked timer
        // voice.
        VoiceData timerVoice1 = new VoiceData();
        VoiceData timerVoice2 = new VoiceData();
        VoiceData timerVoice3 = new VoiceData();
        if (timerSetting.isRandomVoice()) {
            // The results are managed objects copied one by one into a plain ArrayList, so
            // removing entries affects only the list.
            RealmResults<VoiceData> timerVoiceList = VariableClass.getRealm(context).where(VoiceData.class).equalTo("timerFlag", true).equalTo("unlocked", true).findAll();
            List<VoiceData> _timerVoiceList = new ArrayList<VoiceData>();
            for (int i = 0; i < timerVoiceList.size(); i++) {
                _timerVoiceList.add(timerVoiceList.get(i));
            }
            Random random = new Random();
            // With fewer than three unlocked timer voices, the voices already drawn fill the
            // remaining slots.
            int number;
            if (_timerVoiceList.size() > 0) {
                number = random.nextInt(_timerVoiceList.size());
                timerVoice1 = _timerVoiceList.get(number);
                _timerVoiceList.remove(number);
            }
            timerVoice2 = timerVoice1;
            if (_timerVoiceList.size() > 0) {
                number = random.nextInt(_timerVoiceList.size());
                timerVoice2 = _timerVoiceList.get(number);
                _timerVoiceList.remove(number);
            }
            timerVoice3 = timerVoice2;
            if (_timerVoiceList.size() > 0) {
                number = random.nextInt(_timerVoiceList.size());
                // The third draw does not remove its entry, since no later draw follows.
                timerVoice3 = _timerVoiceList.get(number);
            }
            VariableClass.toFabricVoiceTimer(timerVoice1,true);
            VariableClass.toFabricVoiceTimer(timerVoice2,true);
            VariableClass.toFabricVoiceTimer(timerVoice3,true);
        } else {
            timerVoice1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice1No()).findFirst();
            timerVoice2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice2No()).findFirst();
            timerVoice3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice3No()).findFirst();
            VariableClass.toFabricVoiceTimer(timerVoice1,false);
            VariableClass.toFabricVoiceTimer(timerVoice2,false);
            VariableClass.toFabricVoiceTimer(timerVoice3,false);
        }
        /*ここにObbCheck*/

        if(VariableClass.getCheckMountObbNG(context)){
            VoiceData newVoice;
            /*SoundのID1302~がある時*/
            if(1302 <= timerVoice1.getId()){
                newVoice = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", 1096).findFirst();
                voiceDataList.add(newVoice);
            }else{
                voiceDataList.add(timerVoice1);
            }
            if(1302 <= timerVoice2.getId()){
                newVoice = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", 1079).findFirst();
                voiceDataList.add(newVoice);
            }else{
                voiceDataList.add(timerVoice2);
            }
            if(1302 <= timerVoice3.getId()){
                newVoice = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", 1080).findFirst();
                voiceDataList.add(newVoice);
            }else{
                voiceDataList.add(timerVoice3);
            }
        }else{
            voiceDataList.add(timerVoice1);
            voiceDataList.add(timerVoice2);
            voiceDataList.add(timerVoice3);
        }



        playVoiceList();
    }

    /*Soineの音声を再生*/
    public void soineTalkPlay(Activity activity) {
        // Plays the two talk clips of the chosen sleep pattern. The activity is kept so later
        // breath clips can reuse its saved volume bar.
        activityForSoine = activity;
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.SLEEP_TALK;
        AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        /*volumeの設定*/

        int currentVolume,maxVolume;
        if (VariableClass.getVolumeRoute(context) == 1) {
            currentVolume = _audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        } else {
            currentVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // The saved volume bar is a percentage from 0 to 100. The default of -1 means none has
        // been saved, and then the stream's current level is kept.
        SharedPreferences pref = activityForSoine.getApplication().getSharedPreferences(activityForSoine.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        int onOffVolumeBar = pref.getInt(activityForSoine.getApplication().getString(R.string.shared_preferences_soine_volume), -1);
        if (onOffVolumeBar >= 0) {
            // For example, a bar of 40 with a stream maximum of 15 gives (int)(15 × 0.4) = 6, and
            // the volume fraction becomes 6 / 15 = 0.4.
            currentVolume = (int) (maxVolume * ((float) onOffVolumeBar / 100.0f));
        }
        volume = (float) currentVolume / maxVolume;
        restoreVolume = volume;
        soineStartUnixTime = System.currentTimeMillis();
        // Chain of lookups: SoineSetting gives the pattern id, SoinePattern gives two voice ids,
        // and VoiceData gives the clips. Each step dereferences findFirst, so every row must
        // exist.
        SoineSetting soineSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();
        int soineVoicePatternId = soineSetting.getVoicePattern();
        SoinePattern soinePattern = VariableClass.getRealm(context).where(SoinePattern.class).equalTo("patternID", soineVoicePatternId).findFirst();
        int voice1No = soinePattern.getVoice1No();
        int voice2No = soinePattern.getVoice2No();
        VariableClass.toFabricSoinePlay(soineSetting,soinePattern);

        VoiceData voice1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", voice1No).findFirst();
        VoiceData voice2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", voice2No).findFirst();

        // The listener learns the total talk length before playback begins, so it can set up its
        // own timing.
        if (voicePlayerListener != null) {
            voicePlayerListener.fixSoineTalkTime(voice1.getTime() + voice2.getTime());
        }
        voiceDataList.add(voice1);
        voiceDataList.add(voice2);
        playVoiceList();
    }

    /*SoineのBreath用の音声を再生*/

    public void soineBreathPlay() {
        // Plays one random talk clip followed by one random breath clip in SLEEP_LOOP mode.
        // onCompletion calls this again until the sleep time limit is passed.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.SLEEP_LOOP;
        AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        /*volumeの設定*/

        int currentVolume,maxVolume;
        if (VariableClass.getVolumeRoute(context) == 1) {
            currentVolume = _audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        } else {  //コンテンツ
            currentVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // When no talk has been played yet, activityForSoine is still null, so the saved bar is
        // skipped and the stream's current level is used.
        if (activityForSoine != null) {
            SharedPreferences pref = activityForSoine.getApplication().getSharedPreferences(activityForSoine.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            int onOffVolumeBar = pref.getInt(activityForSoine.getApplication().getString(R.string.shared_preferences_soine_volume), -1);
            if (onOffVolumeBar >= 0) {
                currentVolume = (int) (maxVolume * ((float) onOffVolumeBar / 100.0f));
            }
        }
        volume = (float) currentVolume / maxVolume;
        restoreVolume = volume;
        RealmResults<VoiceData> soineTalkList = VariableClass.getRealm(context).where(VoiceData.class).equalTo("soineTalkFlag", true).findAll();
        RealmResults<VoiceData> soineBreathList = VariableClass.getRealm(context).where(VoiceData.class).equalTo("soineBreath", true).findAll();
        Random random = new Random();
        // Both queries must return at least one row, because Random.nextInt rejects a bound of
        // zero.
        int soineTalkNumber = random.nextInt(soineTalkList.size());
        int soineBreathNumber = random.nextInt(soineBreathList.size());
        VoiceData soineTalk = soineTalkList.get(soineTalkNumber);
        VoiceData soineBreath = soineBreathList.get(soineBreathNumber);
        voiceDataList.add(soineTalk);
        voiceDataList.add(soineBreath);
        playVoiceList();
    }


    /*楽曲一覧から音声を再生*/
    public void trialPlay(VoiceData _voiceData) {
        // Plays one clip chosen from the list at the stream's current level, and logs the clip
        // after playback has started.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TRIAL;
        if (context != null) {
            AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                restoreVolume = volume;
            } else {  //コンテンツ
                volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                restoreVolume = volume;
            }
        }
        if (voiceDataList != null) {
            voiceDataList.add(_voiceData);
        }

        playVoiceList();
        VariableClass.toFabricVoiceALBUM(_voiceData);
    }


    /*Homeから音声を再生*/
    public void trialHomeTapPlay(VoiceData _voiceData) {
        // Works like trialPlay but without the album log call.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TRIAL;
        if (context != null) {
            AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                restoreVolume = volume;
            } else {  //コンテンツ
                volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                restoreVolume = volume;
            }
        }
        if (voiceDataList != null) {
            voiceDataList.add(_voiceData);
        }
        playVoiceList();
    }



    /*トライアルとして再生*/
    public void trialPlayVolume(VoiceData voiceData, float _volume) {
        // Plays one clip at a caller-given volume fraction. It records the stream's current
        // fraction so that stopping can put the stream back where it was.
        stopAllVoices(PlayModeType.ALL);
        playModeType = PlayModeType.TRIAL;
        if (context != null) {
            AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                volume = _volume;
                restoreVolume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            } else {  //コンテンツ
                volume = _volume;
                restoreVolume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        voiceDataList.add(voiceData);
        playVoiceList();
        // Must come after stopAllVoices, which clears this flag. Set any earlier and the restore
        // would be lost.
        isRestoreVolume = true;
    }


    /*localのMediaPlayerで再生 voiceDataListの消化*/
    private void playVoiceList() {
        // Takes audio focus, then prepares and starts the head of the queue synchronously. The
        // clip's bytes are written to a temporary file in the cache directory, because MediaPlayer
        // is given a file descriptor rather than a byte array.
        VariableClass.requestAudioFoucs(context);
        try {
            // An empty queue fails here with an index error, which the catch below only prints
            // outside ALARM mode. In ALARM mode the skip call returns at once, because
            // onCompletion ignores an empty queue.
            Log.d("soundCheck（再生):", voiceDataList.get(0).getScript());
            VariableClass.toFlurryPlayVoice(voiceDataList.get(0).getJp(), voiceDataList.get(0).getId(), false);

            byte[] buffer = VariableClass.readBytesFromSoundFile(voiceDataList.get(0), context);
            File tempMp3 = File.createTempFile("temp", "mp3", context.getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(buffer);
            fos.close();

            // reset returns the player to its idle state, which setDataSource requires after any
            // earlier clip.
            mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(tempMp3);
            // MediaPlayer keeps its own copy of the descriptor, so fis and the temp file can go.
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            tempMp3.delete();

            AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            // Alarm route: the system alarm stream is set to max × volume with the player at full
            // gain. For example, a max of 15 and volume 0.5 gives (int)7.5 = 7.
            if (VariableClass.getVolumeRoute(context) == 1) {
                int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                int currentVolume = (int) ((float) maxVolume * volume);
                _audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setVolume(1.0f, 1.0f);
            } else {  //コンテンツ
                int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Music route: the stream level is left alone and the fraction becomes the
                // player's own gain.
                mediaPlayer.setVolume(volume, volume);
            }

            mediaPlayer.prepare();
            // Looping is off so that each clip finishes and fires onCompletion, which moves the
            // queue forward.
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A clip that cannot be played is skipped so the alarm still reaches its end.
            if (playModeType == PlayModeType.ALARM) {
                onCompletion(mediaPlayer);
            }
        }
    }


    /*localのMediaPlayerで再生 voiceDataList以外をループ*/
    private void playLoopVoice(VoiceData voiceData) {
        // Plays one clip outside the queue with looping on, so onCompletion is not raised by this
        // clip and the queue does not move. Only the fade runnable or a stop ends it.
        try {
            Log.d("soundCheck（再生loop):", voiceData.getScript());
            VariableClass.toFlurryPlayVoice(voiceData.getJp(), voiceData.getId(), true);



            byte[] buffer = VariableClass.readBytesFromSoundFile(voiceData, context);
            File tempMp3 = File.createTempFile("temp", "mp3", context.getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(buffer);
            fos.close();

            mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            tempMp3.delete();

            AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            if (VariableClass.getVolumeRoute(context) == 1) {
                int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                int currentVolume = (int) ((float) maxVolume * volume);
                _audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                // Unlike playVoiceList, this branch does not set the player gain, so the gain last
                // given to the player stays in effect.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            } else {  //コンテンツ
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Here the gain passed in is the same 0..1 fraction used in playVoiceList.
                mediaPlayer.setVolume(volume, volume);
            }

            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*ミュージックプレーヤー停止*/
    public void stopAllVoices(PlayModeType _playModeType) {

        // Acts only when the argument is ALL or matches the current mode. For example,
        // stopAllVoices(TIMER) during an alarm does nothing.
        if (mediaPlayer != null) {
            if (_playModeType == PlayModeType.ALL || _playModeType == playModeType) {
                // Setting STOP before anything else lets every other path see that playback has
                // ended.
                playModeType = PlayModeType.STOP;
                // A non-null handler means a fade-out is in progress. Its pending tick is
                // cancelled so it cannot change the volume after the stop.
                if (handler != null) {
                    if (null != runnable) {
                        handler.removeCallbacks(runnable);
                        runnable = null;
                    }
                    handler = null;
                    // A fade cut short puts the alarm stream back to the level the fade started from.
                    if (VariableClass.getVolumeRoute(context) == 1) {
                        AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                        _audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) (_audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * restoreVolume), 0);
                    }
                }
                Log.d("soundCheck:", "停止");

                mediaPlayer.stop();
                mediaPlayer.reset();
                // Clearing the queue means a completion arriving after the stop finds nothing to
                // advance, because of the empty guard in onCompletion.
                voiceDataList.clear();
                if (isRestoreVolume) {
                    // Only after trialPlayVolume. volume is also reset, so any later code reading
                    // it starts from the restored fraction.
                    volume = restoreVolume;
                    AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                    int currentVolume;
                    if (VariableClass.getVolumeRoute(context) == 1) {
                        int maxVolume1 = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                        currentVolume = (int) ((float) maxVolume1 * restoreVolume);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        _audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                    } else {  //コンテンツ
                        int maxVolume1 = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setVolume(maxVolume1 * restoreVolume, maxVolume1 * restoreVolume);
                    }

                }
                isRestoreVolume = false;
                // Releases the audio focus that playVoiceList requested.
                VariableClass.abandonAudioFocus();
            }
        }


    }


    /*onCompletion(mediaPlayer){}で完了時にコールされる*/
    @Override
    public void onCompletion(MediaPlayer mp) {

        // Besides real clip ends, playVoiceList calls this directly after a failed alarm clip. The
        // guard makes that call harmless once the queue is empty.
        if(voiceDataList == null || voiceDataList.size() <= 0)return;

        voiceDataList.remove(0);
        if (voiceDataList.size() > 0) {
            playVoiceList();
        } else {
            // Sleep talk finished: the listener is notified once and dropped, the use count is
            // increased, and breath playback begins.
            if (playModeType == PlayModeType.SLEEP_TALK) {
                if (voicePlayerListener != null) {
                    voicePlayerListener.doneSoineTalkPlay();
                    voicePlayerListener = null;
                }

                // The use count is changed inside a Realm write transaction, which is required for
                // modifying a managed object.
                VariableClass.getRealm(context).beginTransaction();
                SoineSetting soineSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();
                soineSetting.setUseCount(soineSetting.getUseCount() + 1);
                VariableClass.getRealm(context).commitTransaction();

                //*************spine_count***************//
                Bundle bundle = new Bundle();
                // Read after the commit, so the logged count already includes this use.
                int count = soineSetting.getUseCount();
                bundle.putString("Soine_count", String.valueOf(count));
                VariableClass.logEvent("select_content", bundle);


                //*************spine_count***************//



                soineBreathPlay();
            } else if (playModeType == PlayModeType.SLEEP_LOOP) {
                long currentUnixTime = System.currentTimeMillis();
                // The sleep time limit is taken from a minutes resource and converted to
                // milliseconds. For example, 30 minutes gives 30 × 60 × 1000 = 1,800,000, compared
                // with the time elapsed since soineTalkPlay.
                long soineConvertTime = context.getResources().getInteger(R.integer.soine_end_time_minutes) * 60 * 1000;
                if (soineConvertTime < currentUnixTime - soineStartUnixTime) {
                    // Once the limit is passed, the first breath clip loops while the runnable
                    // below lowers the volume step by step until it reaches zero.
                    VoiceData fadeOutVoice = VariableClass.getRealm(context).where(VoiceData.class).equalTo("soineBreath", true).findFirst();
                    playLoopVoice(fadeOutVoice);
                    final int msRepeatTime = context.getResources().getInteger(R.integer.soine_end_fadeout_repeat_milliseconds_time);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A local copy, so the end-of-fade branch can still use the starting
                            // level after stopAllVoices.
                            float restoreVolume = VoicePlayer.this.restoreVolume;
                            // The step is restoreVolume divided by the resource's numeric value.
                            // For example, 0.5 with a value of 500 lowers the volume by 0.001 per
                            // tick, reaching zero after 500 ticks spaced msRepeatTime apart.
                            float useVolume = restoreVolume / context.getResources().getInteger(R.integer.soine_end_fadeout_repeat_milliseconds_time);
                            volume = volume - useVolume;
                            if (volume < 0) {
                                volume = 0;
                            }
                            if (volume <= 0) {
                                if (handler != null) {
                                    // stopAllVoices also cancels the ticks and drops the handler.
                                    stopAllVoices(PlayModeType.ALL);
                                }
                                // After the stop, the stream or player gain is put back to the
                                // level the fade started from, so the next playback is not silent.
                                volume = restoreVolume;
                                AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                                if (VariableClass.getVolumeRoute(context) == 1) {
                                    int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                                    int currentVolume = (int) ((float) maxVolume * volume);
                                    _audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                } else {  //コンテンツ
                                    int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    mediaPlayer.setVolume(maxVolume * volume, maxVolume * volume);
                                }
                            } else {
                                AudioManager _audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                                if (VariableClass.getVolumeRoute(context) == 1) {
                                    int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                                    int currentVolume = (int) ((float) maxVolume * volume);
                                    _audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                } else {  //コンテンツ
                                    mediaPlayer.setVolume(volume, volume);
                                }
                                // Each tick schedules the next one, so the fade continues only
                                // while the volume is above zero and the handler is set.
                                handler.postDelayed(runnable, msRepeatTime);
                            }
                        }
                    };
                    // The Handler binds to the looper of the thread running onCompletion, and its
                    // ticks run there. stopAllVoices and allClear cancel it.
                    handler = new Handler();
                    handler.postDelayed(runnable, msRepeatTime);
                } else {
                    soineBreathPlay();
                }
            } else if (playModeType == PlayModeType.ALARM) {
                if (voicePlayerAlarmListener != null) {
                    voicePlayerAlarmListener.doneAlarmPlay();
                    voicePlayerAlarmListener = null;
                    }
                } else {
                // Timer, system and trial queues end here, which stops the player and releases
                // audio focus.
                stopAllVoices(playModeType);
            }
        }
    }


    /**
     * handler and runnable exist only while a sleep fade-out is running, and are null at all other
     * times.
     */
    private Handler handler = null;
    private Runnable runnable = null;


    /**
     * With false, timer or alarm playback that is running is left alone, and anything else is
     * stopped. With true, playback stops in every mode. Because the handler is dropped here first,
     * stopAllVoices does not run its fade-restore step on this path.
     */
    public void allClear(boolean _bool) {
        if (_bool || playModeType != PlayModeType.TIMER && playModeType != PlayModeType.ALARM) {
            if (handler != null) {
                if (null != runnable) {
                    handler.removeCallbacks(runnable);
                    runnable = null;
                }
                handler = null;
            }
            stopAllVoices(PlayModeType.ALL);
            if (voiceDataList != null) {
                voiceDataList.clear();
            }
        }
    }

    /**
     * Calls allClear(true) when the object is finalized, which stops playback in every mode.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        allClear(true);
    }
}
