/*
 * Robolectric tests of the home screen: each starts from an empty database and runs the launcher
 * path to MainActivity with AppRun.startToHome. A test changes Realm rows inside a transaction,
 * then pauses and resumes the activity so that home reads them again. It then checks the shown
 * texts, the background ImageView, the voices logged under VoicePlayer's tag, and the dialogs and
 * intents that were started. Wallpapers load on AsyncTask, so tasksDone queues a marker behind
 * them and then runs the main looper. The review counter in the main SharedPreferences is set
 * before a start to choose which start prompts.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.dranonex.alarmIllya.AppRun.illust;
import static jp.dranonex.alarmIllya.AppRun.page;
import static jp.dranonex.alarmIllya.AppRun.realm;
import static jp.dranonex.alarmIllya.AppRun.text;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;

import io.realm.Realm;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** Home (MainActivity page 1): clock, next alarm, wallpaper, tap voice, page voices, prompts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Each played script is logged under this tag, so the count of its log items is the number of
     * voices played so far.
     */
    private static final String PLAYED = "soundCheck（再生):";

    @Before
    public void setUp() {
        AppRun.newInstall();
        // Voices last a minute here, so the one that plays is still playing when a test looks.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void homeShowsClockNextAlarmWallpaperAndPlaysVoices() throws Exception {
        ActivityController<MainActivity> controller = AppRun.startToHome();
        MainActivity home = controller.get();
        // Startup lands on page 1, the home page.
        assertEquals(1, home.mViewPager.getCurrentItem());
        View main = page(home, 1);
        assertNow("yyyy/MM/dd (E)", text(main, R.id.home_date));
        assertNow("HH:mm", text(main, R.id.home_time));
        assertEquals(text(main, R.id.home_time), text(main, R.id.home_time_outline));
        // A new install has no alarm switched on.
        assertEquals("No alarm set", text(main, R.id.fragment_home_next_text));
        // The wallpaper loads in the background, so its task must end before the ImageView is
        // read.
        tasksDone();
        assertTrue(((ImageView) main.findViewById(R.id.fragment_home_background)).getDrawable() != null);

        // An alarm switched on elsewhere shows when home comes back.
        long inTwoHours = System.currentTimeMillis() + 2 * 3600_000L;
        addAlarm(1, inTwoHours, true);
        // Pause and resume make home compute the next alarm again from the database.
        controller.pause().resume();
        assertEquals(format("yyyy/MM/dd (E) HH:mm", inTwoHours), text(main, R.id.fragment_home_next_text));

        main.performClick();
        // A tap picks a random unlocked home tap voice, so the test only checks that the playing
        // script is one of them.
        assertTrue(homeTapScripts().contains(AppRun.playing()));

        AppRun.swipeTo(home, 0);
        // Each swipe to another page plays that page's voice.
        assertEquals("Stamp card", AppRun.playing());
        AppRun.swipeTo(home, 2);
        assertEquals("Timer", AppRun.playing());
    }

    /** The next alarm is the nearest one switched on: a time passed today rings tomorrow, weekdays count. */
    @Test
    public void nextAlarmIsTheNearestAlarmThatIsOn() throws Exception {
        ActivityController<MainActivity> controller = AppRun.startToHome();
        long now = System.currentTimeMillis();
        addAlarm(1, now + 3600_000L, false);                 // off: never the next one
        addAlarm(2, now - 3600_000L, true);                  // passed today: tomorrow, in 23 hours
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.setTimeInMillis(now + 2 * 3600_000L);
        // Calendar.add keeps the clock time, so this is the weekly alarm's next ring two days on.
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        AlarmSetting weekly = addAlarm(3, now + 2 * 3600_000L, true);  // only on the weekday two days on
        Realm realm = realm();
        realm.beginTransaction();
        setWeekday(weekly, inTwoDays.get(Calendar.DAY_OF_WEEK));
        realm.commitTransaction();
        controller.pause().resume();
        View main = page(controller.get(), 1);
        // The nearest ring is alarm 2 tomorrow (now + 23 h), sooner than alarm 3 at now + 2 days +
        // 2 h; the format drops seconds, like the stored hour and minute.
        assertEquals(format("yyyy/MM/dd (E) HH:mm", now + 23 * 3600_000L), text(main, R.id.fragment_home_next_text));

        realm.beginTransaction();
        realm.where(AlarmSetting.class).equalTo("id", 2).findFirst().setAlarmON(false);
        realm.commitTransaction();
        controller.pause().resume();
        // Once alarm 2 is off, the weekly alarm 3 is the nearest ring.
        assertEquals(format("yyyy/MM/dd (E) HH:mm", inTwoDays.getTimeInMillis()), text(main, R.id.fragment_home_next_text));
    }

    /** The wallpaper is the set illustration, or with random on one of the unlocked illustrations only. */
    @Test
    public void wallpaperIsTheSetIllustrationOrARandomUnlockedOne() throws Exception {
        ActivityController<MainActivity> controller = AppRun.startToHome();
        ImageView background = page(controller.get(), 1).findViewById(R.id.fragment_home_background);
        Realm realm = realm();
        realm.beginTransaction();
        // Every illustration but 1001 can be read, so no wallpaper shows exactly when 1001 is chosen.
        illust(1001).setIllustPath("illust/missing.png");
        realm.where(MainSetting.class).findFirst().setHomeIllustNo(1001);
        realm.commitTransaction();
        // With the chosen illustration unreadable and random off, no image loads.
        assertFalse(wallpaperShown(controller, background));

        realm.beginTransaction();
        realm.where(MainSetting.class).findFirst().setHomeIllustNo(1002);
        realm.commitTransaction();
        assertTrue(wallpaperShown(controller, background));

        realm.beginTransaction();
        realm.where(MainSetting.class).findFirst().setHomeIllustNo(1001);
        realm.where(MainSetting.class).findFirst().setRandomTopWallpaper(true);
        illust(1001).setUnlockFlag(false);
        realm.commitTransaction();
        assertTrue(wallpaperShown(controller, background));       // random: the one unlocked, 1002

        realm.beginTransaction();
        illust(1001).setUnlockFlag(true);
        illust(1002).setUnlockFlag(false);
        realm.commitTransaction();
        // A random choice could miss a locked one by luck, so three draws must all show no
        // wallpaper.
        for (int i = 0; i < 3; i++) {
            assertFalse(wallpaperShown(controller, background));  // only 1001 is unlocked: the locked ones never show
        }
    }

    /** Taps play unlocked home voices, or the lines of the costume shown; locked lines never. */
    @Test
    public void tapVoiceFollowsTheHomeIllustrationAndSkipsLockedVoices() throws Exception {
        View main = page(AppRun.startToHome().get(), 1);
        Set<String> general = homeTapScripts();
        Set<String> heard = new HashSet<>();
        // Thirty taps sample the random choice widely enough to hear several scripts.
        for (int i = 0; i < 30; i++) {
            main.performClick();
            heard.add(AppRun.playing());
        }
        assertTrue(general.containsAll(heard));
        // A locked voice must not be among the scripts a tap can play.
        assertFalse(general.contains("Card 1 complete"));  // home tap voice still locked

        Realm realm = realm();
        realm.beginTransaction();
        // 1013 makes home show a costume illustration, so its pack lines join the tap voices.
        realm.where(MainSetting.class).findFirst().setHomeIllustNo(1013);
        realm.commitTransaction();
        heard.clear();
        for (int i = 0; i < 30; i++) {
            main.performClick();
            heard.add(AppRun.playing());
        }
        Set<String> costume = new HashSet<>();
        for (int i = 1; i <= 5; i++) {
            costume.add("Pack 1 line " + i);
        }
        // After the general voices are removed, what is left must be costume lines, and thirty
        // taps must have heard at least one.
        heard.removeAll(general);
        assertFalse(heard.isEmpty());
        assertTrue(costume.containsAll(heard));
    }

    /** A page voice plays once per page change, not with the system voice off, not while a timer is set. */
    @Test
    public void pageVoicesFollowTheSystemVoiceSwitchAndTheTimer() throws Exception {
        MainActivity home = AppRun.startToHome().get();
        AppRun.swipeTo(home, 0);
        assertEquals("Stamp card", AppRun.playing());
        // This is the count after the stamp voice; every later step must leave it unchanged.
        int played = ShadowLog.getLogsForTag(PLAYED).size();
        home.mViewPager.beginFakeDrag();       // a drag that settles back on the same page
        home.mViewPager.fakeDragBy(5);
        home.mViewPager.endFakeDrag();
        AppRun.frames(home, 1000);
        assertEquals(played, ShadowLog.getLogsForTag(PLAYED).size());

        Realm realm = realm();
        realm.beginTransaction();
        realm.where(TimerSetting.class).findFirst().setLeftTime(30);   // a paused timer
        realm.commitTransaction();
        AppRun.swipeTo(home, 2);
        // With a timer set, turning to the timer page plays nothing.
        assertEquals(played, ShadowLog.getLogsForTag(PLAYED).size());

        realm.beginTransaction();
        realm.where(MainSetting.class).findFirst().setSystemVoice(false);
        realm.commitTransaction();
        // Home is on page 2 here, so it goes through page 1 to reach page 0; neither swipe plays a
        // voice with the system voice off.
        AppRun.swipeTo(home, 1);
        AppRun.swipeTo(home, 0);
        assertEquals(played, ShadowLog.getLogsForTag(PLAYED).size());
    }

    /** With notifications off, home asks to turn them on; its button opens this app's settings page. */
    @Test
    public void notificationPromptOpensTheAppSettings() {
        Context c = AppRun.context();
        // Notifications are off before startup, so home shows the prompt at once.
        shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AppRun.startToHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notifications", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_buttonOK).performClick();
        Intent settings = AppRun.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app through a package: URI.
        assertEquals("package:" + c.getPackageName(), settings.getDataString());
    }

    /**
     * Every tenth start asks for a review with a voice; "later" starts the count again, OK opens the
     * store page and ends the prompt for good, and so does "later" with the box ticked.
     */
    @Test
    public void reviewPromptComesEveryTenthStartUntilStopped() throws Exception {
        SharedPreferences prefs = prefs();
        // Starting the counter at 8 makes the next start the ninth, which only counts.
        prefs.edit().putInt(AppRun.context().getString(R.string.shared_preferences_reviewCounter), 8).commit();
        AppRun.startToHome();
        assertNull(ShadowDialog.getLatestDialog());
        // The counter rises by one per start without a prompt.
        assertEquals(9, reviewCounter());

        AppRun.startToHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you like this app? Please write a review.",
                ((TextView) dialog.findViewById(R.id.dialog_ok_message)).getText().toString());
        assertEquals("Please review", AppRun.playing());
        // The tenth start prompts and resets the counter to 0 straight away.
        assertEquals(0, reviewCounter());
        dialog.findViewById(R.id.dialog_cancel_buttonCancel).performClick();
        // "Later" keeps the counter at 0, so the count starts again.
        assertEquals(0, reviewCounter());

        prefs.edit().putInt(AppRun.context().getString(R.string.shared_preferences_reviewCounter), 9).commit();
        AppRun.startToHome();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        Intent store = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jp.dranonex.alarmIllya", store.getDataString());
        // OK opens the store page and sets -1, which ends the prompt.
        assertEquals(-1, reviewCounter());

        prefs.edit().putInt(AppRun.context().getString(R.string.shared_preferences_reviewCounter), 9).commit();
        AppRun.startToHome();
        dialog = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.dialog_checkbox)).setChecked(true);
        dialog.findViewById(R.id.dialog_cancel_buttonCancel).performClick();
        // With the box ticked, "later" also sets -1.
        assertEquals(-1, reviewCounter());
        // The reset clears the remembered dialog, so a null latest dialog proves this start showed
        // none.
        ShadowDialog.reset();
        AppRun.startToHome();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-1, reviewCounter());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        Context c = AppRun.context();
        // This is the app's main preferences file, opened private, as the review counter's home.
        return c.getSharedPreferences(c.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
    }

    private static int reviewCounter() {
        // An unset counter reads as 0.
        return prefs().getInt(AppRun.context().getString(R.string.shared_preferences_reviewCounter), 0);
    }

    private static String format(String pattern, long millis) {
        // SimpleDateFormat uses the JVM's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The text shows now (or the minute before, if the minute turned since it was set). */
    private static void assertNow(String pattern, String shown) {
        long now = System.currentTimeMillis();
        // The previous minute is also accepted: text set at 10:59:59.9 and checked at 11:00:00.1
        // still shows 10:59.
        if (!shown.equals(format(pattern, now))) {
            assertEquals(format(pattern, now - 60_000L), shown);
        }
    }

    private static AlarmSetting addAlarm(int id, long at, boolean on) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at);
        Realm realm = realm();
        realm.beginTransaction();
        // The id is the primary key, so each test gives every alarm its own id.
        AlarmSetting alarm = realm.createObject(AlarmSetting.class, id);
        // Only hour and minute are stored; home works out the date itself.
        alarm.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(calendar.get(Calendar.MINUTE));
        alarm.setAlarmON(on);
        realm.commitTransaction();
        // The returned object stays bound to the database, so later setters need a transaction, as
        // at 671.
        return alarm;
    }

    private static void setWeekday(AlarmSetting alarm, int dayOfWeek) {
        // Exactly one weekday is set true; the caller must be in a transaction.
        alarm.setSunday(dayOfWeek == Calendar.SUNDAY);
        alarm.setMonday(dayOfWeek == Calendar.MONDAY);
        alarm.setTuesday(dayOfWeek == Calendar.TUESDAY);
        alarm.setWednesday(dayOfWeek == Calendar.WEDNESDAY);
        alarm.setThursday(dayOfWeek == Calendar.THURSDAY);
        alarm.setFriday(dayOfWeek == Calendar.FRIDAY);
        alarm.setSaturday(dayOfWeek == Calendar.SATURDAY);
    }

    private static Set<String> homeTapScripts() {
        Set<String> scripts = new HashSet<>();
        // These are only unlocked voices flagged for home taps: the set a plain tap may play.
        for (VoiceData voice : realm().where(VoiceData.class).equalTo("homeTapFlag", true).equalTo("unlocked", true).findAll()) {
            scripts.add(voice.getScript());
        }
        return scripts;
    }

    /** Leaves home and comes back with the wallpaper cleared; true when a wallpaper was loaded again. */
    private static boolean wallpaperShown(ActivityController<MainActivity> controller, ImageView background) throws Exception {
        controller.pause();
        // The drawable is cleared before resume, so a drawable afterwards must come from this
        // resume's load.
        background.setImageDrawable(null);
        controller.resume();
        tasksDone();
        return background.getDrawable() != null;
    }

    /** Waits until the wallpaper tasks started so far have run and delivered their result. */
    private static void tasksDone() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so the marker ends after every wallpaper task
        // queued before it; the looper time then delivers their results.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        AppRun.runFor(100);
    }
}
