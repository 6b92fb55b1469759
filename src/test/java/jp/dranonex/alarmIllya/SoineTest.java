package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;
import jp.dranonex.alarmIllya.startView.MainActivity;
import jp.dranonex.alarmIllya.startView.MainFragment;

/**
 * Soine: the home sleep button -> SoineActivity (talk voices, dimming, breath loop, end), and its settings.
 * The app's classes are instrumented so that their wall clock (System.currentTimeMillis) is the test clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "jp.dranonex.alarmIllya")
public class SoineTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
        ShadowLog.clear();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void sleepButtonPlaysTalkThenBreathDimsAndEndsAfterTheSetMinutes() {
        ActivityController<SoineActivity> soine = openSoine();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, soine.get().getRequestedOrientation());
        batteryStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
        turn(soine, "+land");
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null, 3000));
        assertTrue(played().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        // pattern 1 of the seeded setting: voices 1029 and 1501; then the breath loop (a talk and a breath voice)
        assertTrue(until(() -> played().size() >= 4, 10000));
        assertEquals(List.of("Good night", "Sleep well"), played().subList(0, 2));
        assertEquals("Breath", played().get(3));
        assertEquals(1, soineSetting().getUseCount());

        // the screen dims to black over the talk time (a java.util.Timer steps it in real time)
        View black = soine.get().findViewById(R.id.soineBlackView);
        for (Instant end = Instant.now().plusSeconds(10); black.getAlpha() < 1f && Instant.now().isBefore(end); ) {
            AppRun.runFor(1);
        }
        assertEquals(1f, black.getAlpha(), 0.001f);
        assertEquals(0f, appliedBrightness(soine.get()), 0.001f);

        // after soine_end_time_minutes the first breath voice loops and fades out (100 steps of 100 ms), then all is still
        assertTrue(until(() -> !loopPlayed().isEmpty(), 31 * 60 * 1000, 1000));
        assertTrue(until(() -> !player().isPlaying(), 15000));
        assertEquals(List.of("Breath"), loopPlayed());
        ShadowLog.clear();
        AppRun.runFor(5000);
        assertTrue(played().isEmpty());
    }

    @Test
    public void lockedSleepButtonLeadsToTheShop() {
        ActivityController<MainActivity> home = AppRun.startToHome();
        home.get().findViewById(R.id.sleepButton).performClick();
        View popup = homePage(home).findViewById(R.id.popup_relative);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(AppRun.context().getString(R.string.dialog_locked_content),
                ((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
        assertEquals("To the shop", played().get(0));
        popup.findViewById(R.id.dialog_ok_buttonOK).performClick();
        assertEquals(ShopActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void soineSettingsPreviewAndPickPatternAndSetVolume() {
        ActivityController<SettingActivity> setting = openSoineSettings(true);
        ListView rows = setting.get().findViewById(R.id.setting_soine_listview);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ActivityController<SettingSoineListActivity> list = AppRun.follow(SettingSoineListActivity.class);

        // open "Pattern B" and preview its first voice
        ExpandableListView patterns = shown(list.get(), R.id.setting_soine_expandableListview, 2);
        patterns.getChildAt(1).findViewById(R.id.custom_listview_content_soine_setting_title_tap).performClick();
        assertTrue(until(() -> patterns.getChildCount() == 4, 1000));
        ImageButton play = patterns.getChildAt(2).findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
        play.performClick();
        assertEquals("Sleep well", last(played()));
        assertEquals(R.drawable.btn_play_on, shadowOf(play.getDrawable()).getCreatedFromResId());

        // pick it: the choice goes back to the settings tab and into SoineSetting
        patterns.getChildAt(1).findViewById(R.id.custom_listview_content_soine_setting_title_textview).performClick();
        assertTrue(list.get().isFinishing());
        returnResult(setting, list);
        assertEquals(2, soineSetting().getVoicePattern());
        assertTrue(until(() -> "Pattern B".equals(text(rows.getChildAt(1))), 1000));

        // volume: the slider position is stored and the pattern's first voice is played at it
        SeekBar volume = rows.getChildAt(5).findViewById(R.id.custom_listview_volume_soine_seekbar);
        touch(volume, 0.3f);
        int stored = prefs().getInt(AppRun.context().getString(R.string.shared_preferences_soine_volume), -1);
        assertEquals(volume.getProgress(), stored);
        assertTrue(stored > 0 && stored < 50);
        assertEquals("Sleep well", last(played()));
        assertEquals(stored / 100f, shadowOf(player()).getLeftVolume(), 0.001f);
    }

    // ---------------------------------------------------------------- rules

    /**
     * On charge: no battery dialog, the talk of the stored pattern starts after the fade at the stored soine volume;
     * a later turn does not start it again; the back button stops the voices, hands the brightness back and closes.
     */
    @Test
    public void soineScreenRules() {
        setSoine(2, 40);
        ActivityController<SoineActivity> soine = openSoine();
        batteryStatus(BatteryManager.BATTERY_STATUS_CHARGING);
        turn(soine, "+land");
        assertTrue(until(() -> !played().isEmpty(), 3000));
        assertTrue(soine.get().getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("Sleep well", played().get(0));
        // stored 40 %: music stream 6 of 15 -> 0.4
        assertEquals(0.4f, shadowOf(player()).getLeftVolume(), 0.001f);
        turn(soine, "+port");
        assertTrue(until(() -> played().size() >= 4, 10000));
        assertEquals(List.of("Sleep well", "Good night"), played().subList(0, 2));
        assertEquals("Breath", played().get(3));

        View black = soine.get().findViewById(R.id.soineBlackView);
        for (Instant end = Instant.now().plusSeconds(10); black.getAlpha() == 0f && Instant.now().isBefore(end); ) {
            AppRun.runFor(1);
        }
        soine.get().findViewById(R.id.soineBackButton).performClick();
        assertFalse(player().isPlaying());
        // the window followed the system setting, and leaving hands the brightness back to it
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, appliedBrightness(soine.get()), 0.001f);
        assertTrue(soine.get().isFinishing());
    }

    /** A soine settings list that the runtime finalizes after the user left it does not stop a soine playing by then. */
    @Test
    public void leftSoineSettingsDoNotStopTheSoine() {
        ActivityController<SettingActivity> setting = openSoineSettings(true);
        Object adapter = ((ListView) setting.get().findViewById(R.id.setting_soine_listview)).getAdapter();
        setting.pause().stop().destroy();
        ActivityController<SoineActivity> soine = openSoine();
        batteryStatus(BatteryManager.BATTERY_STATUS_CHARGING);
        turn(soine, "+land");
        assertTrue(until(() -> player().isPlaying(), 3000));
        ReflectionHelpers.callInstanceMethod(adapter, "finalize");
        assertTrue(player().isPlaying());
    }

    /** Not bought: the soine tab locks (dialog -> shop, back to tab 0) and its rows open nothing. */
    @Test
    public void lockedSoineSettingsLeadToTheShop() {
        ActivityController<SettingActivity> setting = openSoineSettings(false);
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked.isShowing());
        assertEquals("To the shop", last(played()));
        ListView rows = setting.get().findViewById(R.id.setting_soine_listview);
        assertEquals(View.VISIBLE, setting.get().findViewById(R.id.setteing_soine_locked).getVisibility());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertNull(shadowOf(setting.get()).getNextStartedActivity());

        locked.findViewById(R.id.dialog_ok_buttonOK).performClick();
        Intent shop = shadowOf(setting.get()).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(0, ((ViewPager) setting.get().findViewById(R.id.setting_viewpager)).getCurrentItem());
    }

    /**
     * The pattern list marks the stored pattern; a second preview puts the first button back; Back hands no choice
     * and the stored pattern stays.
     */
    @Test
    public void patternListRules() {
        setSoine(2, -1);
        ActivityController<SettingActivity> setting = openSoineSettings(true);
        ListView rows = setting.get().findViewById(R.id.setting_soine_listview);
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        ActivityController<SettingSoineListActivity> list = AppRun.follow(SettingSoineListActivity.class);
        ExpandableListView patterns = shown(list.get(), R.id.setting_soine_expandableListview, 2);
        assertEquals(View.INVISIBLE, patterns.getChildAt(0).findViewById(R.id.custom_listview_content_soine_setting_title_check).getVisibility());
        assertEquals(View.VISIBLE, patterns.getChildAt(1).findViewById(R.id.custom_listview_content_soine_setting_title_check).getVisibility());

        patterns.getChildAt(0).findViewById(R.id.custom_listview_content_soine_setting_title_tap).performClick();
        assertTrue(until(() -> patterns.getChildCount() == 4, 1000));
        ImageButton first = patterns.getChildAt(1).findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
        ImageButton second = patterns.getChildAt(2).findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
        first.performClick();
        second.performClick();
        assertEquals(R.drawable.btn_play_off, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_play_on, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertEquals(List.of("Good night", "Sleep well"), played().subList(played().size() - 2, played().size()));

        list.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.get().isFinishing());
        assertFalse(player().isPlaying());
        assertNull(shadowOf(list.get()).getResultIntent());
        returnResult(setting, list);
        assertEquals(2, soineSetting().getVoicePattern());
    }

    /** Showing the soine settings keeps a stored volume that the music stream's steps cannot hit exactly. */
    @Test
    public void soineSettingsKeepTheStoredVolume() {
        setSoine(1, 50);
        openSoineSettings(true);
        assertEquals(50, prefs().getInt(AppRun.context().getString(R.string.shared_preferences_soine_volume), -1));
    }

    /** The pattern list closed while a preview's end is queued does not crash. */
    @Test
    public void patternListLeftWhileAPreviewEnds() throws InterruptedException {
        ActivityController<SettingActivity> setting = openSoineSettings(true);
        ListView rows = setting.get().findViewById(R.id.setting_soine_listview);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ActivityController<SettingSoineListActivity> list = AppRun.follow(SettingSoineListActivity.class);
        ExpandableListView patterns = shown(list.get(), R.id.setting_soine_expandableListview, 2);
        patterns.getChildAt(0).findViewById(R.id.custom_listview_content_soine_setting_title_tap).performClick();
        assertTrue(until(() -> patterns.getChildCount() == 4, 1000));
        patterns.getChildAt(1).findViewById(R.id.custom_listview_content_soine_setting_content_playButton).performClick();
        Thread.sleep(1500); // the 1 s voice's real-time Timer posts the button reset
        list.pause().stop().destroy();
        AppRun.runFor(100);
    }

    // ---------------------------------------------------------------- helpers

    /** Bought soine; home -> sleep button -> the fade -> SoineActivity (still portrait). */
    private static ActivityController<SoineActivity> openSoine() {
        ActivityController<MainActivity> home = AppRun.startToHome();
        ownSoine(true);
        home.pause().resume();
        home.get().findViewById(R.id.sleepButton).performClick();
        ActivityController<SoineActivity> soine = AppRun.follow(SoineActivity.class);
        ShadowLog.clear();
        return soine;
    }

    /** Home -> settings button -> SettingActivity, tab 1 tapped. */
    private static ActivityController<SettingActivity> openSoineSettings(boolean bought) {
        ActivityController<MainActivity> home = AppRun.startToHome();
        ownSoine(bought);
        home.get().findViewById(R.id.settingButton).performClick();
        ActivityController<SettingActivity> setting = AppRun.follow(SettingActivity.class);
        AppRun.runFor(1100);
        ShadowLog.clear();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) setting.get().findViewById(R.id.setting_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        AppRun.runFor(500);
        shown(setting.get(), R.id.setting_soine_listview, 6);
        return setting;
    }

    /** The list activity's result reaches the settings screen (and so the soine tab). */
    private static void returnResult(ActivityController<SettingActivity> setting,
                                     ActivityController<SettingSoineListActivity> list) {
        shadowOf(setting.get()).receiveResult(list.getIntent(), shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());
    }

    private static View homePage(ActivityController<MainActivity> home) {
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home page");
    }

    /** A finger down and up at the given part of the slider's width. */
    private static void touch(SeekBar bar, float part) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * part;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Lets app time pass in small steps until the condition holds or maxMillis have passed; the result. (A post from
     * a real-time Timer thread, such as the home clock's, can end one long runFor before a voice chain caught up.)
     */
    private static boolean until(BooleanSupplier condition, long maxMillis) {
        return until(condition, maxMillis, 50);
    }

    private static boolean until(BooleanSupplier condition, long maxMillis, long step) {
        for (long t = 0; !condition.getAsBoolean() && t < maxMillis; t += step) {
            AppRun.runFor(step);
        }
        return condition.getAsBoolean();
    }

    /** The list with the given id once it shows at least the given rows. */
    private static <T extends ViewGroup> T shown(Activity activity, int id, int rows) {
        T list = activity.findViewById(id);
        assertTrue(until(() -> list.getChildCount() >= rows, 1000));
        return list;
    }

    private static List<String> loopPlayed() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("soundCheck（再生loop):")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static List<String> played() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("soundCheck（再生):")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.custom_listview_content_soine_pattern_title)).getText().toString();
    }

    private static MediaPlayer player() {
        return ReflectionHelpers.getField(VoicePlayer.newInstance(AppRun.context()), "mediaPlayer");
    }

    /** The brightness the window manager was given (not just the activity's copy of the attributes). */
    private static float appliedBrightness(Activity activity) {
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        WindowManager.LayoutParams applied = ReflectionHelpers.getField(root, "mWindowAttributes");
        return applied.screenBrightness;
    }

    private static SoineSetting soineSetting() {
        return VariableClass.getRealm(AppRun.context()).where(SoineSetting.class).findFirst();
    }

    private static SharedPreferences prefs() {
        Context c = AppRun.context();
        return c.getSharedPreferences(c.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
    }

    /** A user who bought (or did not buy) the soine pack. */
    private static void ownSoine(boolean bought) {
        Realm realm = VariableClass.getRealm(AppRun.context());
        realm.beginTransaction();
        realm.where(PurchaseHistory.class).findFirst().setSoine(bought);
        realm.commitTransaction();
    }

    /** A stored soine pattern and volume (percent, -1 none) after the first-run load. */
    private static void setSoine(int pattern, int volumePercent) {
        AppRun.startToHome();
        Realm realm = VariableClass.getRealm(AppRun.context());
        realm.beginTransaction();
        realm.where(SoineSetting.class).findFirst().setVoicePattern(pattern);
        realm.commitTransaction();
        prefs().edit().putInt(AppRun.context().getString(R.string.shared_preferences_soine_volume), volumePercent).apply();
    }

    private static void batteryStatus(int status) {
        AppRun.context().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** The device turns as SoineActivity asked (manifest configChanges: no restart, onConfigurationChanged). */
    private static void turn(ActivityController<SoineActivity> soine, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        soine.configurationChange(AppRun.context().getResources().getConfiguration());
    }
}
