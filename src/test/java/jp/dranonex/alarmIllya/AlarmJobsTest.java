/*
 * Drives the app end to end under Robolectric, starting each test from a fresh install and tapping
 * from the home screen into the alarm list, the alarm edit screen and its pickers. Each test then
 * checks the Realm records, the alarms held by the shadow AlarmManager, and the voice player's
 * private state, read by reflection. Screens opened by a tap are picked up with AppRun.follow.
 * Results from picker screens are handed back by hand with receiveResult, since Robolectric does
 * not carry a result between separate activity controllers. openAlarmList must run before the
 * alarm list is recreated, because it fills the settingsController field.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.os.Vibrator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.List;

import jp.dranonex.alarmIllya.Receiver.AlarmReceiver;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** The alarm jobs from the home screen: list, edit, ring, re-arm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmJobsTest {

    /**
     * Application context taken after each fresh install; used for Realm, system services and
     * string resources.
     */
    private Context c;
    /**
     * Controller of the alarm list, set by openAlarmList; the recreate test hands it to
     * AppRun.recreate, so it stays null until openAlarmList has run in the same test.
     */
    private ActivityController<SettingActivity> settingsController;

    @Before
    public void setUp() {
        // A new install before each test means Realm holds no alarm left by another test, so the
        // alarm a test adds is the only record and findFirst returns it.
        AppRun.newInstall();
        c = AppRun.context();
    }

    /**
     * A new alarm starts off and unscheduled. Each tap of its switch flips it and adds or removes
     * its single AlarmManager entry. A long press plus the dialog's OK removes the record, the row
     * and any schedule, and shows the empty-list text.
     */
    @Test
    public void alarmListAddsSwitchesAndDeletes() {
        SettingActivity settings = openAlarmList();
        ListView list = addAlarm(settings);
        assertEquals(1, list.getAdapter().getCount());
        AlarmSetting alarm = VariableClass.getRealm(c).where(AlarmSetting.class).findFirst();
        assertEquals("Alarm4", alarm.getName());
        assertFalse(alarm.isAlarmON());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        View row = list.getChildAt(0);
        row.findViewById(R.id.cell_alarm_switch).performClick();
        assertTrue(alarm.isAlarmON());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The trigger time must equal the app's own nearest-time calculation, and the pending
        // intent must target AlarmReceiver with the alarm id under the alarm_setting_no key.
        assertEquals(VariableClass.getNearestUnixTime(alarm), scheduled.get(0).triggerAtTime);
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(alarm.getId(), fired.getIntExtra(c.getString(R.string.alarm_setting_no), -1));

        row.findViewById(R.id.cell_alarm_switch).performClick();
        assertFalse(alarm.isAlarmON());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Switched back on before deleting, so the delete is also checked to cancel a live
        // schedule.
        row.findViewById(R.id.cell_alarm_switch).performClick();
        row.performLongClick();
        // Lets the long-press handler show its confirmation dialog before the latest dialog is
        // fetched.
        AppRun.runFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_buttonOK).performClick();
        AppRun.runFor(100);
        assertEquals(0, VariableClass.getRealm(c).where(AlarmSetting.class).findAll().size());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_alarm_no_set_textview).getVisibility());
    }

    /**
     * Sets the title, time, repeat days, three voices, snooze, vibration, volume and illustration,
     * leaves by the back key, then checks that each value reached the Realm record, that the alarm
     * was re-armed at the new time, and that the list row shows it.
     */
    @Test
    public void alarmEditSavesWhatTheUserSetsAndReArms() {
        SettingActivity settings = openAlarmList();
        ListView list = addAlarm(settings);
        AlarmSetting alarm = VariableClass.getRealm(c).where(AlarmSetting.class).findFirst();
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ActivityController<SettingAlarmSetActivity> editing = AppRun.follow(SettingAlarmSetActivity.class);
        SettingAlarmSetActivity edit = editing.get();
        ListView rows = edit.findViewById(R.id.setting_alarm_set_listview);

        ((EditText) row(rows, 1).findViewById(R.id.custom_listview_alarm_title_edit)).setText("Wake up");

        // The row at position 3 opens a TimePickerDialog; setting 6:45 and pressing OK is expected
        // to show as "06:45" in the list row later.
        click(rows, 3);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(6, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runFor(100);

        // Each toggle flips one day: Saturday ends on and Monday off, while the untouched Tuesday
        // and Friday are expected to stay on.
        row(rows, 4).findViewById(R.id.custom_listview_repeat_toggle_sat).performClick();
        row(rows, 4).findViewById(R.id.custom_listview_repeat_toggle_mon).performClick();

        // Ids of the voices picked for slots 1 to 3, compared at the end with voice1No to
        // voice3No.
        int[] chosen = new int[3];
        for (int i = 0; i < 3; i++) {
            // Rows 7, 8 and 9 each open the voice picker; slot i takes the voice at picker
            // position 4 + i, so slot 0 takes position 4 and slot 2 takes position 6.
            click(rows, 7 + i);
            ActivityController<SettingVoiceSetActivity> voices = AppRun.follow(SettingVoiceSetActivity.class);
            AppRun.runFor(100);
            ListView voiceList = voices.get().findViewById(R.id.setting_voice_set_listview);
            chosen[i] = (int) voiceList.getAdapter().getItemId(4 + i);
            row(voiceList, 4 + i).findViewById(R.id.custom_listview_voice_select_title).performClick();
            // The picker's result code and intent are passed back to the edit screen by hand,
            // because the two controllers are not linked.
            shadowOf(edit).receiveResult(voices.getIntent(), shadowOf(voices.get()).getResultCode(),
                    shadowOf(voices.get()).getResultIntent());
            AppRun.runFor(100);
        }

        // The fourth entry of the snooze dialog (index 3) is expected to store a snooze of 15.
        click(rows, 11);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        AppRun.runFor(100);

        // A single click on this switch is expected to turn vibration off, as asserted at the end.
        row(rows, 13).findViewById(R.id.custom_listview_switch_vibration).performClick();

        SeekBar volume = row(rows, 14).findViewById(R.id.custom_listview_volume_seekbar);
        // The touch x lies 40% of the way along the track between the paddings, so progress should
        // land near 40 of 100; the loose 20 to 60 check leaves room for how the SeekBar maps a
        // touch to progress.
        float x = volume.getPaddingLeft() + 0.4f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight());
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
        int progress = volume.getProgress();
        assertTrue(progress > 20 && progress < 60);
        // Moving the volume is expected to start the first chosen voice and set the player volume
        // to progress / 100; for example, progress 40 gives 0.40f.
        assertEquals(chosen[0], queuedVoice().getId());
        assertEquals(progress / 100f, playerVolume(), 0.001f);

        click(rows, 16);
        ActivityController<SettingEtcWallpaperSetActivity> wallpapers = AppRun.follow(SettingEtcWallpaperSetActivity.class);
        AppRun.runFor(100);
        GridView grid = wallpapers.get().findViewById(R.id.setting_etc_wallpaper_gridview);
        // The second wallpaper (position 1) is expected to store illustration number 1002.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        shadowOf(edit).receiveResult(wallpapers.getIntent(), shadowOf(wallpapers.get()).getResultCode(),
                shadowOf(wallpapers.get()).getResultIntent());
        AppRun.runFor(100);

        // A back key-down alone must save and finish the edit screen; the list then gets
        // RESULT_CANCELED with no intent and must still refresh its row.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        shadowOf(settings).receiveResult(editing.getIntent(), Activity.RESULT_CANCELED, null);
        AppRun.runFor(100);

        assertEquals("Wake up", alarm.getName());
        assertEquals(6, alarm.getHour());
        assertEquals(45, alarm.getMinute());
        assertTrue(!alarm.isMonday() && alarm.isTuesday() && alarm.isFriday() && alarm.isSaturday() && !alarm.isSunday());
        assertArrayEquals(chosen, new int[] {alarm.getVoice1No(), alarm.getVoice2No(), alarm.getVoice3No()});
        assertEquals(15, alarm.getSnooze());
        assertFalse(alarm.isVibration());
        assertEquals(progress / 100f, alarm.getVolume(), 0.001f);
        assertEquals(1002, alarm.getIllustNo());
        assertTrue(alarm.isAlarmON());
        // The edit screen must have ended its write transaction before finishing.
        assertFalse(VariableClass.getRealm(c).isInTransaction());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(VariableClass.getNearestUnixTime(alarm), scheduled.get(0).triggerAtTime);
        assertEquals("06:45", ((TextView) list.getChildAt(0).findViewById(R.id.cell_alarm_time)).getText().toString());
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.cell_alarm_switch)).isChecked());
    }

    /**
     * Firing the scheduled alarm opens the ring screen with the alarm's id, a loaded illustration,
     * vibration and the three voices queued. The back button stops vibration and starts the home
     * screen flagged as coming from an alarm, and the player leaves ALARM mode.
     */
    @Test
    public void alarmRingsWithIllustrationVoicesVibrationAndStopsToHome() {
        SettingActivity settings = openAlarmList();
        ListView list = addAlarm(settings);
        list.getChildAt(0).findViewById(R.id.cell_alarm_switch).performClick();
        AlarmSetting alarm = VariableClass.getRealm(c).where(AlarmSetting.class).findFirst();

        // fireAlarm sends the pending intent held by the shadow, which must reach AlarmReceiver
        // and start the ring screen.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        CallFromAlarmActivity ring = AppRun.follow(CallFromAlarmActivity.class).get();
        assertEquals(alarm.getId(), ring.getIntent().getIntExtra(c.getString(R.string.alarm_setting_no), -1));
        assertNotNull(((BitmapDrawable) ((ImageView) ring.findViewById(R.id.call_from_alarm_image)).getDrawable()).getBitmap());
        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // 600 ms of looper time lets the ring screen start playback before the player state is
        // read.
        AppRun.runFor(600);
        assertEquals(alarm.getVoice1No(), queuedVoice().getId());
        List<?> queue = (List<?>) field(VoicePlayer.newInstance(c), "voiceDataList");
        // The queue holds the three voices alarm_loop_count times; for example, a count of 2 gives
        // 6 entries. Only the first round is checked: voice1 playing at index 0, then voice2 and
        // voice3.
        assertEquals(3 * c.getResources().getInteger(R.integer.alarm_loop_count), queue.size());
        assertEquals(alarm.getVoice2No(), ((VoiceData) queue.get(1)).getId());
        assertEquals(alarm.getVoice3No(), ((VoiceData) queue.get(2)).getId());

        ring.findViewById(R.id.call_from_alarm_back_button).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        Intent home = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(c.getString(R.string.intent_alarm_receiver), false));
        // A second of looper time lets the player wind down after the ring screen is closed.
        AppRun.runFor(1000);
        assertNotEquals(VoicePlayer.PlayModeType.ALARM, field(VoicePlayer.newInstance(c), "playModeType"));
        // The home intent must still start MainActivity with its container view in place.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, home).setup().get().findViewById(R.id.container));
    }

    /** A random alarm with a single wake-up voice left to draw from plays that voice in all three slots. */
    @Test
    public void randomAlarmWithOneWakeUpVoicePlaysIt() {
        SettingActivity settings = openAlarmList();
        ListView list = addAlarm(settings);
        list.getChildAt(0).findViewById(R.id.cell_alarm_switch).performClick();
        // Copied out of the live RealmResults, which would drop the changed voices once their flag
        // is cleared; the copy keeps index 0 pointing at the single voice left to draw from.
        Realm realm = VariableClass.getRealm(c);
        List<VoiceData> voices = new java.util.ArrayList<>(realm.where(VoiceData.class)
                .equalTo("wakeupFlag", true).equalTo("unlocked", true).equalTo("wakeupRandomFlag", true).findAll());
        realm.beginTransaction();
        realm.where(AlarmSetting.class).findFirst().setVoiceRandom(true);
        // Each matching voice but the first loses its random flag; with only one match, the loop
        // does nothing.
        for (VoiceData voice : voices.subList(1, voices.size())) {
            voice.setWakeupRandomFlag(false);
        }
        realm.commitTransaction();

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        AppRun.follow(CallFromAlarmActivity.class);
        AppRun.runFor(600);
        assertEquals(voices.get(0).getId(), queuedVoice().getId());
        List<?> queue = (List<?>) field(VoicePlayer.newInstance(c), "voiceDataList");
        assertEquals(3 * c.getResources().getInteger(R.integer.alarm_loop_count), queue.size());
        // Index 2 is the third slot of the first round, so the same voice is expected in more than
        // one slot.
        assertEquals(voices.get(0).getId(), ((VoiceData) queue.get(2)).getId());
    }

    /** The system re-creates the alarm list: a long press still deletes the alarm through its dialog. */
    @Test
    public void longPressDeletesAfterTheAlarmListIsRecreated() {
        // openAlarmList fills settingsController, which recreate then rebuilds; the long press
        // must reach the rebuilt list's row and its dialog.
        addAlarm(openAlarmList());
        ActivityController<SettingActivity> settings = AppRun.recreate(settingsController, SettingActivity.class);
        // 300 ms lets the rebuilt list load its rows before its first child is read.
        AppRun.runFor(300);
        ListView list = settings.get().findViewById(R.id.setting_alarm_listview);
        list.getChildAt(0).performLongClick();
        AppRun.runFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        AppRun.runFor(100);
        assertEquals(0, VariableClass.getRealm(c).where(AlarmSetting.class).findAll().size());
    }

    /** The system re-creates the alarm edit screen; a held back key then saves and closes it once. */
    @Test
    public void recreatedAlarmEditAndAHeldBackKeyCloseOnce() {
        ListView list = addAlarm(openAlarmList());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ActivityController<SettingAlarmSetActivity> edit =
                AppRun.recreate(AppRun.follow(SettingAlarmSetActivity.class), SettingAlarmSetActivity.class);
        AppRun.runFor(100);
        // The last argument is the repeat count, so the second event is the same back key held
        // down; the screen must finish with no write transaction left open.
        edit.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        edit.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertTrue(edit.get().isFinishing());
        assertFalse(VariableClass.getRealm(c).isInTransaction());
    }

    /**
     * Each of the three start paths (boot completed, package replaced, Application.onCreate) must
     * schedule alarm 10, which is on, and skip alarm 20, which is off.
     */
    @Test
    public void bootUpdateAndProcessStartReArmTheAlarmsThatAreOn() {
        AppRun.startToHome();
        Realm realm = VariableClass.getRealm(c);
        realm.beginTransaction();
        // Primary keys are given explicitly so the id read back from the pending intent's extra
        // can be compared with 10.
        AlarmSetting on = realm.createObject(AlarmSetting.class, 10);
        on.setHour(7);
        on.setMonday(true);
        on.setAlarmON(true);
        realm.createObject(AlarmSetting.class, 20).setHour(8);
        realm.commitTransaction();
        Runnable[] starts = {
                () -> c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)),
                () -> c.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)),
                () -> ((Application) c).onCreate()};
        for (Runnable start : starts) {
            // Clearing the schedule before each start makes each pass prove that this start alone
            // re-armed the alarm.
            AppRun.cancelAlarms();
            start.run();
            AppRun.runFor(100);
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
            assertEquals(1, scheduled.size());
            assertEquals(VariableClass.getNearestUnixTime(on), scheduled.get(0).triggerAtTime);
            assertEquals(10, shadowOf(scheduled.get(0).operation).getSavedIntent()
                    .getIntExtra(c.getString(R.string.alarm_setting_no), -1));
        }
    }

    /** The row at that position of a list, scrolled into view. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view, and the short looper run lets the list lay it
        // out.
        list.setSelection(position);
        AppRun.runFor(50);
        // ListView holds only the visible rows, indexed from the first visible one; for example,
        // position 14 with first visible 10 is child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Clicks the item at a position with its own view and id, then lets any screen or dialog it
     * opens appear.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        AppRun.runFor(100);
    }

    /** The voice the player plays now (the head of its queue). */
    private VoiceData queuedVoice() {
        // Reads the player's private queue and MediaPlayer by reflection, and fails unless that
        // MediaPlayer is in the STARTED state.
        List<?> queue = (List<?>) field(VoicePlayer.newInstance(c), "voiceDataList");
        assertEquals(State.STARTED, shadowOf((MediaPlayer) field(VoicePlayer.newInstance(c), "mediaPlayer")).getState());
        return (VoiceData) queue.get(0);
    }

    private float playerVolume() {
        // The player's private volume field, unboxed from Float.
        return (Float) field(VoicePlayer.newInstance(c), "volume");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an AssertionError, so callers need not declare
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Opens home, taps settings, and keeps the list's controller in settingsController for a later
     * recreate.
     */
    private SettingActivity openAlarmList() {
        ActivityController<MainActivity> home = AppRun.startToHome();
        home.get().findViewById(R.id.settingButton).performClick();
        settingsController = AppRun.follow(SettingActivity.class);
        AppRun.runFor(100);
        return settingsController.get();
    }

    /** Taps the add button; returns the alarm list. */
    private static ListView addAlarm(SettingActivity settings) {
        settings.findViewById(R.id.setting_alarm_listview_addFloatingButton).performClick();
        AppRun.runFor(100);
        // Returns the list view itself; callers read rows and counts from it after the added row
        // is laid out.
        return settings.findViewById(R.id.setting_alarm_listview);
    }

    private ShadowAlarmManager alarms() {
        // The shadow records each alarm that is set with its trigger time and pending intent, so
        // tests read the schedule without a device.
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }
}
