/*
 * This test covers the Home button: it starts the app to home and taps the home page so that
 * VoicePlayer's MediaPlayer starts. It also starts a long vibration, sends
 * ACTION_CLOSE_SYSTEM_DIALOGS (the broadcast the system sends when Home is pressed), and checks
 * that both stopped. The player is read by reflection from the mediaPlayer field of the instance
 * VoicePlayer.newInstance returns.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import jp.dranonex.alarmIllya.etc.VoicePlayer;
import jp.dranonex.alarmIllya.startView.MainActivity;
import jp.dranonex.alarmIllya.startView.MainFragment;

/** Home button: the system-dialogs broadcast stops the playing voice and the vibration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BroadcastTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
    }

    @Test
    public void homeButtonStopsVoiceAndVibration() throws Exception {
        MainActivity home = AppRun.startToHome().get();
        Context c = AppRun.context();
        // Tapping each MainFragment's view plays a home tap voice.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                f.getView().performClick();
            }
        }
        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        // One minute is long enough that the vibration is still on when the broadcast arrives.
        vibrator.vibrate(60000);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(c));
        assertTrue(shadowOf(vibrator).isVibrating());

        c.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The receiver runs on the main looper, so time must pass first.
        AppRun.runFor(100);

        // The test expects IDLE, the state ShadowMediaPlayer reports after reset, rather than
        // STOPPED.
        assertEquals(ShadowMediaPlayer.State.IDLE, playerState(c));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** The state of the voice player's MediaPlayer. */
    private static ShadowMediaPlayer.State playerState(Context c) throws Exception {
        Field field = VoicePlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(VoicePlayer.newInstance(c))).getState();
    }
}
