/*
 * Checks the lower-level alarm rules against the Realm data and the shadow AlarmManager, starting
 * each test from a fresh install. Alarms are built straight in Realm with explicit ids and times
 * relative to now; then resetAlarmData or setAlarmData is called, and the scheduled ids are read
 * back from the pending intents. The snooze test instead taps through home, the alarm list and the
 * edit screen as a user would.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.util.Calendar;
import java.util.List;

import jp.dranonex.alarmIllya.Receiver.AlarmReceiver;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** The rules the alarm jobs rest on: re-arming, an alarm whose data is missing, snooze off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmRulesTest {

    /**
     * Application context from the fresh install, used for Realm, system services and resource
     * strings.
     */
    private Context c;

    @Before
    public void setUp() {
        AppRun.newInstall();
        c = AppRun.context();
    }

    /**
     * Four cases: 10, weekly and on, was due two hours ago and must still be scheduled; 20, weekly
     * but off, stays unscheduled; 30, a one-off whose time passed a minute ago, is switched off
     * with its once time reset to 0; 40, a one-off due in 30 minutes, stays on and scheduled.
     */
    @Test
    public void reArmingSchedulesOnlyAlarmsThatAreOnAndEndsOneOffsThatRang() throws InterruptedException {
        Realm realm = VariableClass.getRealm(c);
        realm.beginTransaction();
        AlarmSetting weeklyOn = realm.createObject(AlarmSetting.class, 10);
        set(weeklyOn, fromNow(-120));
        weeklyOn.setSunday(true);
        weeklyOn.setAlarmON(true);
        AlarmSetting weeklyOff = realm.createObject(AlarmSetting.class, 20);
        set(weeklyOff, fromNow(60));
        weeklyOff.setSunday(true);
        AlarmSetting rang = realm.createObject(AlarmSetting.class, 30);
        set(rang, fromNow(-1));
        rang.setAlarmON(true);
        rang.setOnceAlarmTime(fromNow(-1).getTimeInMillis());
        AlarmSetting waiting = realm.createObject(AlarmSetting.class, 40);
        set(waiting, fromNow(30));
        waiting.setAlarmON(true);
        waiting.setOnceAlarmTime(fromNow(30).getTimeInMillis());
        realm.commitTransaction();

        // Run first on the test thread; the ids come back sorted, so only which alarms are
        // scheduled matters, not their order.
        VariableClass.resetAlarmData(c);
        assertEquals("[10, 40]", scheduledIds());
        assertFalse(rang.isAlarmON());
        assertEquals(0, rang.getOnceAlarmTime());
        assertTrue(weeklyOn.isAlarmON() && waiting.isAlarmON() && !weeklyOff.isAlarmON());

        // the start service re-arms from its own thread, with a Realm of its own
        AppRun.cancelAlarms();
        // join waits for the worker, so the schedule is complete before it is read.
        Thread worker = new Thread(() -> VariableClass.resetAlarmData(c));
        worker.start();
        worker.join();
        assertEquals("[10, 40]", scheduledIds());
        // The worker's Realm work must leave the test thread's own Realm open and outside a
        // transaction.
        assertFalse(VariableClass.getRealm(c).isClosed());
        assertFalse(VariableClass.getRealm(c).isInTransaction());
    }

    /**
     * Illustration 99 and voice 98 are not in the data. The ring screen must still open and show
     * an image view with no bitmap, and its back button must still lead home.
     */
    @Test
    public void anAlarmWithoutItsDataStillRings() {
        // illustration and voices that are not in the data (findFirst gives null)
        Realm realm = VariableClass.getRealm(c);
        realm.beginTransaction();
        AlarmSetting alarm = realm.createObject(AlarmSetting.class, 10);
        set(alarm, fromNow(60));
        alarm.setIllustNo(99);
        alarm.setVoice1No(98);
        alarm.setVibration(true);
        alarm.setAlarmON(true);
        realm.commitTransaction();
        // setAlarmData schedules the alarm directly, so peekNextScheduledAlarm has an entry to
        // fire.
        VariableClass.setAlarmData(alarm, c);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        CallFromAlarmActivity ring = AppRun.follow(CallFromAlarmActivity.class).get();
        // Gives the ring screen time to try to load the missing illustration and voice.
        AppRun.runFor(600);
        assertNull(((BitmapDrawable) ((ImageView) ring.findViewById(R.id.call_from_alarm_image)).getDrawable()).getBitmap());
        ring.findViewById(R.id.call_from_alarm_back_button).performClick();
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /**
     * A new alarm has snooze 5. Choosing the first of the seven dialog entries sets 0 and shows
     * the "not" text, and the header back button saves it and closes the screen.
     */
    @Test
    public void snoozeOffIsSavedThroughTheHeaderBack() {
        AppRun.startToHome().get().findViewById(R.id.settingButton).performClick();
        SettingActivity settings = AppRun.follow(SettingActivity.class).get();
        AppRun.runFor(100);
        settings.findViewById(R.id.setting_alarm_listview_addFloatingButton).performClick();
        AppRun.runFor(100);
        ListView list = settings.findViewById(R.id.setting_alarm_listview);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        SettingAlarmSetActivity edit = AppRun.follow(SettingAlarmSetActivity.class).get();
        ListView rows = edit.findViewById(R.id.setting_alarm_set_listview);
        AlarmSetting alarm = VariableClass.getRealm(c).where(AlarmSetting.class).findFirst();
        assertEquals(5, alarm.getSnooze());

        rows.setSelection(11);
        AppRun.runFor(50);
        // No view and id 0 are passed, so the click handler must act on the position alone.
        rows.performItemClick(null, 11, 0);
        AppRun.runFor(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        AppRun.runFor(100);
        assertEquals(0, alarm.getSnooze());
        assertEquals(c.getString(R.string.setting_alarm_set_snooze_not),
                ((TextView) edit.findViewById(R.id.custom_listview_snooze_content)).getText().toString());

        edit.findViewById(R.id.backButton).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(VariableClass.getRealm(c).isInTransaction());
        assertEquals(0, VariableClass.getRealm(c).where(AlarmSetting.class).findFirst().getSnooze());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Each scheduled alarm's id comes from its saved intent extra, or -1 when absent; sorting
     * gives a stable string such as "[10, 40]".
     */
    private String scheduledIds() {
        List<Integer> ids = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            ids.add(intent.getIntExtra(c.getString(R.string.alarm_setting_no), -1));
        }
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    /** The wall-clock minute that many minutes from now. */
    private static Calendar fromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are cleared so the value is a whole minute; for example,
        // 09:17:42 with -1 gives 09:16:00.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Stores only the hour of day and the minute and drops the date; for example, at 00:30,
     * fromNow(-120) stores 22:30.
     */
    private static void set(AlarmSetting alarm, Calendar time) {
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(time.get(Calendar.MINUTE));
    }
}
