package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.dranonex.alarmIllya.AppRun.text;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.List;

import jp.dranonex.alarmIllya.Receiver.TimerReceiver;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;
import jp.dranonex.alarmIllya.startView.TimerFragment;

/**
 * The timer page: voices, start/pause/resume/cancel, voices near the end, time-up through
 * TimerReceiver -> CallFromTimerActivity -> home popup. The timer pages' packages are instrumented so
 * their System.currentTimeMillis follows the clock that AppRun.runFor moves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"jp.dranonex.alarmIllya.startView", "jp.dranonex.alarmIllya.etc"})
public class TimerTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
    }

    @Test
    public void pickVoiceStartAndTimeUpShowsThePopupWithTheVoice() {
        MainActivity home = AppRun.startToHome().get();
        View page = timerPage(home);
        Context c = AppRun.context();

        // Voice 1 row -> voice list -> tap another voice -> back on the timer page.
        ListView list = page.findViewById(R.id.timer_listview);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent pick = AppRun.nextStarted();
        assertEquals(SettingVoiceSetActivity.class.getName(), pick.getComponent().getClassName());
        SettingVoiceSetActivity voices = Robolectric.buildActivity(SettingVoiceSetActivity.class, pick).setup().get();
        AppRun.runFor(100);
        ListView voiceList = voices.findViewById(R.id.setting_voice_set_listview);
        int oldVoice = timerSetting().getTimerVoice1No();
        int row = voiceList.getAdapter().getItemId(0) == oldVoice ? 1 : 0;
        int newVoice = (int) voiceList.getAdapter().getItemId(row);
        voiceList.getAdapter().getView(row, null, voiceList).findViewById(R.id.custom_listview_voice_select_title).performClick();
        shadowOf(home).receiveResult(pick, shadowOf(voices).getResultCode(), shadowOf(voices).getResultIntent());
        AppRun.runFor(100);
        assertEquals(newVoice, timerSetting().getTimerVoice1No());

        // Start 0:01 -> the AlarmManager holds the time-up for TimerReceiver in 60 s.
        ShadowLog.clear();
        page.findViewById(R.id.timer_startButton).performClick();
        assertEquals(c.getString(R.string.timer_pause), text(page, R.id.timer_startText));
        assertEquals(list(R.integer.system_voice_timer_start), systemVoices());
        ShadowAlarmManager.ScheduledAlarm alarm = timerAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 60_000, alarm.getTriggerAtMs());
        inSteps(60_000);
        assertEquals("00:00:00", text(page, R.id.timer_mainTimeTextview));

        // Time-up: the alarm's broadcast -> CallFromTimerActivity -> home on the timer page.
        new TimerReceiver().onReceive(c, shadowOf(alarm.operation).getSavedIntent());
        AppRun.follow(CallFromTimerActivity.class);
        Intent back = AppRun.nextStarted();
        assertTrue(back.getBooleanExtra(c.getString(R.string.intent_timer_receiver), false));
        ShadowLog.clear();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        AppRun.runFor(100);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.container)).getCurrentItem());
        View popup = timerFragment(again).getView().findViewById(R.id.popup_relative);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(c.getString(R.string.dialog_timer_end), text(popup, R.id.popup_message));
        assertTrue(played("タイマーボイス", newVoice));
        assertFalse(fromTimerFlag());
        popup.findViewById(R.id.dialog_ok_buttonOK).performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void countdownVoicesAtTheirSecondsAndPauseResumeKeepTheTimeLeft() {
        MainActivity home = AppRun.startToHome().get();
        View page = timerPage(home);
        View startPause = page.findViewById(R.id.timer_startButton);

        // 60 s, paused 10.5 s in: the time left is kept, no alarm, no ticks, no voices while paused.
        startPause.performClick();
        firstTick();
        assertEquals("00:00:59", text(page, R.id.timer_mainTimeTextview));
        inSteps(10_500);
        long left = timerSetting().getEndUnixTime() - ShadowSystem.currentTimeMillis();
        startPause.performClick();
        assertEquals(AppRun.context().getString(R.string.timer_resume), text(page, R.id.timer_startText));
        assertEquals(left, timerSetting().getLeftTime());
        assertFalse(timerSetting().isOnOff());
        assertNull(timerAlarmOrNull());
        ShadowLog.clear();
        AppRun.runFor(60_000);
        assertEquals("00:00:49", text(page, R.id.timer_mainTimeTextview));
        assertEquals(0, systemVoices().size());

        // Resume: it ends that time later, the alarm in its whole seconds.
        startPause.performClick();
        long now = ShadowSystem.currentTimeMillis();
        assertEquals(now + left, timerSetting().getEndUnixTime());
        assertEquals(now + left / 1000 * 1000, timerAlarm().getTriggerAtMs());
        firstTick();
        assertEquals("00:00:49", text(page, R.id.timer_mainTimeTextview));

        // The voices come on the ticks that show 30, 10 and 5..1 seconds left, and only there.
        inSteps(18_000);
        assertEquals("00:00:31", text(page, R.id.timer_mainTimeTextview));
        assertEquals(0, systemVoices().size());
        inSteps(1_000);
        assertEquals(list(R.integer.system_voice_timer_left30), systemVoices());
        inSteps(19_000);
        assertEquals("00:00:11", text(page, R.id.timer_mainTimeTextview));
        assertEquals(list(R.integer.system_voice_timer_left30), systemVoices());
        inSteps(1_000);
        assertEquals(list(R.integer.system_voice_timer_left30, R.integer.system_voice_timer_left10), systemVoices());
        inSteps(10_000);
        assertEquals("00:00:00", text(page, R.id.timer_mainTimeTextview));
        assertEquals(list(R.integer.system_voice_timer_left30, R.integer.system_voice_timer_left10,
                R.integer.system_voice_timer_left5, R.integer.system_voice_timer_left4, R.integer.system_voice_timer_left3,
                R.integer.system_voice_timer_left2, R.integer.system_voice_timer_left1), systemVoices());

        // Cancel: the ended countdown goes back to the picker; a new start cancelled at once leaves no
        // alarm, and nothing plays any more.
        page.findViewById(R.id.timer_cancelButton).performClick();
        startPause.performClick();
        assertNotNull(timerAlarmOrNull());
        page.findViewById(R.id.timer_cancelButton).performClick();
        assertNull(timerAlarmOrNull());
        assertEquals(View.VISIBLE, page.findViewById(R.id.timer_timePicker).getVisibility());
        assertEquals(AppRun.context().getString(R.string.timer_start), text(page, R.id.timer_startText));
        assertEquals(0, timerSetting().getEndUnixTime());
        ShadowLog.clear();
        AppRun.runFor(61_000);
        assertEquals(0, systemVoices().size());
    }

    @Test
    public void randomVoicesLockTheVoiceRowsAndStayOnAfterARestart() {
        MainActivity home = AppRun.startToHome().get();
        View page = timerPage(home);
        ListView list = page.findViewById(R.id.timer_listview);
        View randomRow = list.getChildAt(0);
        ((Switch) randomRow.findViewById(R.id.custom_listview_timer_random_switch)).performClick();
        assertTrue(timerSetting().isRandomVoice());
        assertEquals(AppRun.context().getColor(android.R.color.darker_gray),
                ((TextView) list.getChildAt(1).findViewById(R.id.custom_listview_timer_voice_title)).getCurrentTextColor());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

        // A later start shows the switch on.
        MainActivity later = AppRun.startToHome().get();
        ListView list2 = timerPage(later).findViewById(R.id.timer_listview);
        Switch shown = list2.getAdapter().getView(0, null, list2).findViewById(R.id.custom_listview_timer_random_switch);
        assertTrue(shown.isChecked());

        // Time-up with random on plays three timer voices, none of them picked by hand.
        ShadowLog.clear();
        timerFragment(later).timeUpTimer();
        assertEquals(3, count("タイマーボイス", "random=true"));
    }

    @Test
    public void aStoredTimeUpReturnsToTheTimerPageOnTheNextStart() {
        AppRun.startToHome();
        // As left by a time-up launch whose timer page did not come up to clear it.
        AppRun.context().getSharedPreferences(AppRun.context().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE)
                .edit().putBoolean(AppRun.context().getString(R.string.shared_preferences_from_timer), true).commit();
        MainActivity home = AppRun.startToHome().get();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        assertEquals(View.VISIBLE, timerFragment(home).getView().findViewById(R.id.popup_relative).getVisibility());
        assertFalse(fromTimerFlag());
    }

    /** A timer paused with 30 s left says nothing when the app starts again on the home page. */
    @Test
    public void aPausedTimerStaysQuietOnTheNextStart() {
        MainActivity home = AppRun.startToHome().get();
        View startPause = timerPage(home).findViewById(R.id.timer_startButton);
        startPause.performClick();
        firstTick();
        inSteps(29_400);                                    // 30.5 s left
        startPause.performClick();                          // pause
        assertEquals(30, timerSetting().getLeftTime() / 1000);
        ShadowLog.clear();
        AppRun.startToHome();
        assertFalse(systemVoices().contains(list(R.integer.system_voice_timer_left30).get(0)));
    }

    // --- helpers ---

    private static View timerPage(MainActivity home) {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2);
        AppRun.runFor(100);
        return timerFragment(home).getView();
    }

    private static TimerFragment timerFragment(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimerFragment) {
                return (TimerFragment) f;
            }
        }
        throw new AssertionError("no timer page");
    }

    /** 100 ms: the first tick after a start waits for the frame that the button's new text asks for. */
    private static void firstTick() {
        inSteps(100);
    }

    /**
     * Lets time pass 10 ms at a time, as frames come on a device. Frames run only as the clock passes
     * them, so in one long runFor a redraw posted by the headers' clock thread holds the next countdown
     * tick until some later frame, and the countdown carries that delay on to every tick after it.
     */
    private static void inSteps(long millis) {
        for (long t = 0; t < millis; t += 10) {
            AppRun.runFor(10);
        }
    }

    private static TimerSetting timerSetting() {
        return VariableClass.getRealm(AppRun.context()).where(TimerSetting.class).findFirst();
    }

    private static boolean fromTimerFlag() {
        Context c = AppRun.context();
        return c.getSharedPreferences(c.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE)
                .getBoolean(c.getString(R.string.shared_preferences_from_timer), false);
    }

    private static ShadowAlarmManager.ScheduledAlarm timerAlarmOrNull() {
        AlarmManager am = (AlarmManager) AppRun.context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(TimerReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }

    private static ShadowAlarmManager.ScheduledAlarm timerAlarm() {
        ShadowAlarmManager.ScheduledAlarm a = timerAlarmOrNull();
        assertNotNull("no timer alarm", a);
        return a;
    }

    /** Voice ids of the integer resources, in order. */
    private static List<Integer> list(int... integerIds) {
        List<Integer> out = new ArrayList<>();
        for (int id : integerIds) {
            out.add(AppRun.context().getResources().getInteger(id));
        }
        return out;
    }

    /** Ids of the system voices played since the log was cleared (the analytics event of each play). */
    private static List<Integer> systemVoices() {
        List<Integer> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            if (item.msg.startsWith("logCustom システムボイス") && item.msg.contains("played=true")) {
                String v = item.msg.substring(item.msg.indexOf("voice=") + 6);
                out.add(Integer.valueOf(v.substring(0, v.indexOf(':'))));
            }
        }
        return out;
    }

    private static boolean played(String event, int voiceId) {
        return count(event, "voice=" + voiceId + ":") > 0;
    }

    private static int count(String event, String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            if (item.msg.startsWith("logCustom " + event) && item.msg.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
