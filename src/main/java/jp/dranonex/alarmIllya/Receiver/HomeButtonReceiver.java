/*
 * Silences the app when the home button broadcast arrives. It stops every playing voice and
 * cancels any running vibration.
 */
package jp.dranonex.alarmIllya.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import jp.dranonex.alarmIllya.etc.VoicePlayer;

public class HomeButtonReceiver extends BroadcastReceiver {


    public HomeButtonReceiver(){
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("homebutton", "ホームボタンが押されました。");


        VoicePlayer voicePlayer = VoicePlayer.newInstance(context);
        // PlayModeType.ALL is passed so that every voice the player is handling is stopped.
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
