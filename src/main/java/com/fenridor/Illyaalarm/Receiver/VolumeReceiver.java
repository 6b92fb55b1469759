/*
 * Logs the current media and alarm stream volumes as fractions of their maxima whenever a
 * VOLUME_CHANGED_ACTION broadcast arrives; it changes no state, and a null context or intent
 * returns early.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class VolumeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 生成チェック
        if (context == null) {
            return;
        }

        // 引数チェック
        if (intent == null) {
            return;
        }

        // ボリュームが変化した場合、以下が呼び出される
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            AudioManager audoManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int volumeMedia = audoManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolumeMedia = audoManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The float cast makes the division fractional: volume 7 of a maximum 15 gives about
            // 0.467 instead of integer 0, and the alarm gain below is computed the same way.
            float mediaGain = (float) volumeMedia / maxVolumeMedia;
            int volumeAlarm = audoManager.getStreamVolume(AudioManager.STREAM_ALARM);
            int maxVolumeAlarm = audoManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            float alarmGain = (float) volumeAlarm / maxVolumeAlarm;
            Log.d("Volume(media : alarm) =", " (" + String.valueOf(mediaGain) + " : " + String.valueOf(alarmGain) + ")");

        }
    }
}
