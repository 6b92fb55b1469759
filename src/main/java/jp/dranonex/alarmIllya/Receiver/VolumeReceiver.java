/*
 * Logs the current media and alarm volumes whenever a volume-change broadcast arrives. Each volume
 * is logged as a fraction of its stream's maximum.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class VolumeReceiver extends BroadcastReceiver
{
    public VolumeReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null context or intent ends the call before the action is read.
        if(context == null || intent == null) return;

        // The action is matched as a literal string; other actions are ignored.
        if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION"))
        {
            // AudioManagerオブジェクト取得
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

            // 現在の音量(アラーム)を取得
            float volumeAlarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
            // 最大音量(アラーム)を取得
            float maxVolumeAlarm = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);

            // 現在の音量(メディア)を取得
            float volumeMedia = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 最大音量(メディア)を取得
            float maxVolumeMedia = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


            // 音量をLogに出力
            Log.d("Volume(media : alarm) ="," ("+ String.valueOf(volumeMedia / maxVolumeMedia) + " : " + String.valueOf(volumeAlarm / maxVolumeAlarm) + ")" );
        }
    }

}
