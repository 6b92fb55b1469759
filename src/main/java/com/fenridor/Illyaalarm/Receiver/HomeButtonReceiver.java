/*
 * On any broadcast it receives, without checking the action, it logs the press, stops every voice
 * through a VoicePlayer instance with PlayModeType.ALL, and cancels any vibration running on the
 * device.
 */
package com.fenridor.Illyaalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.fenridor.Illyaalarm.etc.VoicePlayer;

public class HomeButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("homebutton","ホームボタンが押されました。");

        VoicePlayer voicePlayer = VoicePlayer.newInstance(context);
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();

    }
}
