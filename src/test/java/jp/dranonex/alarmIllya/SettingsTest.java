/*
 * Works through the other-settings tab of the settings screen row by row, along with the wallpaper
 * picker and About screen it leads to. Each change is checked against the MainSetting Realm row,
 * the volume route, the intents started or the played-voice log. openOtherSettings is the shared
 * entry (home, setting button, then tab 2), and it keeps the controller that leaveSettings tears
 * down after each test. row and click scroll the list first, because a ListView only has children
 * for visible rows.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.dranonex.alarmIllya.AppRun.illust;
import static jp.dranonex.alarmIllya.AppRun.played;
import static jp.dranonex.alarmIllya.AppRun.realm;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** Other settings (home setting button -> SettingActivity tab 2) and About with restore by key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Positions in setting_etc_listview, which must match the adapter's row order. Positions 0, 3,
     * 5 and 7 are rows that no test uses.
     */
    private static final int ROW_RANDOM = 1;
    private static final int ROW_WALLPAPER = 2;
    private static final int ROW_ROUTE = 4;
    private static final int ROW_SYSTEM_VOICE = 6;
    private static final int ROW_HELP = 8;
    private static final int ROW_INFO = 9;
    private static final int ROW_ABOUT = 10;

    /**
     * Set only by openOtherSettings, so a test that never opens settings leaves it null and the
     * teardown is skipped.
     */
    private ActivityController<SettingActivity> settingController;

    @Before
    public void setUp() {
        AppRun.newInstall();
    }

    @After
    public void leaveSettings() {
        if (settingController != null) {
            // Runs the lifecycle down in order, so the screen does not stay alive across tests.
            settingController.pause().stop().destroy();
        }
    }

    @Test
    public void otherSettingsChangeWallpaperRouteSystemVoiceAndOpenLinks() {
        SettingActivity settings = openOtherSettings();
        ListView list = settings.findViewById(R.id.setting_etc_listview);

        // The switch is clicked twice to prove that both directions are written to MainSetting.
        row(list, ROW_RANDOM).findViewById(R.id.custom_listview_content_random_switch_switch).performClick();
        assertTrue(mainSetting().isRandomTopWallpaper());
        row(list, ROW_RANDOM).findViewById(R.id.custom_listview_content_random_switch_switch).performClick();
        assertFalse(mainSetting().isRandomTopWallpaper());

        click(list, ROW_WALLPAPER);
        SettingEtcWallpaperSetActivity picker = AppRun.follow(SettingEtcWallpaperSetActivity.class).get();
        AppRun.runFor(300);
        GridView grid = picker.findViewById(R.id.setting_etc_wallpaper_gridview);
        // Clicks the second cell with its adapter id. The picker must finish, and the stored home
        // illust only changes after receiveResult hands the picker's result back to settings.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(grid.getAdapter().getItemId(1), mainSetting().getHomeIllustNo());

        click(list, ROW_ROUTE);
        // Item 1 of the route list is read back as route 1, and the row then shows the alarm route
        // label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRun.runFor(100);
        assertEquals(1, VariableClass.getVolumeRoute(settings));
        assertEquals(settings.getString(R.string.volume_route_alarm),
                ((TextView) row(list, ROW_ROUTE).findViewById(R.id.custom_listview_change_volume_route_content)).getText().toString());

        // System voice is on after a fresh install, so one click turns it off.
        row(list, ROW_SYSTEM_VOICE).findViewById(R.id.custom_listview_content_system_voice_switch_switch).performClick();
        assertFalse(mainSetting().isSystemVoice());

        click(list, ROW_HELP);
        // Help and Info each start a VIEW intent for their link string. nextStarted takes them in
        // the order they were started.
        Intent help = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(settings.getString(R.string.link_help), help.getDataString());

        click(list, ROW_INFO);
        assertEquals(settings.getString(R.string.link_info), AppRun.nextStarted().getDataString());

        click(list, ROW_ABOUT);
        // follow fails if About was not the next activity started.
        AppRun.follow(AboutActivity.class);
    }

    /** Random wallpaper on: the wallpaper row turns grey and opens no picker. The media route needs no caution. */
    @Test
    public void randomWallpaperBlocksThePickerAndMediaRouteNeedsNoCaution() {
        SettingActivity settings = openOtherSettings();
        ListView list = settings.findViewById(R.id.setting_etc_listview);
        // With random wallpaper on, the wallpaper row gets a colour filter and a grey title.
        row(list, ROW_RANDOM).findViewById(R.id.custom_listview_content_random_switch_switch).performClick();
        View wall = row(list, ROW_WALLPAPER);
        assertNotNull(((ImageView) wall.findViewById(R.id.custom_listview_illust_content)).getColorFilter());
        assertEquals(settings.getColor(android.R.color.darker_gray),
                ((TextView) wall.findViewById(R.id.custom_listview_illust_title)).getCurrentTextColor());
        click(list, ROW_WALLPAPER);
        // A null next started activity shows that the click opened no picker.
        assertNull(shadowOf((Application) AppRun.context()).getNextStartedActivity());

        click(list, ROW_ROUTE);
        // Route 0 is the media route.
        AlertDialog routes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(routes).clickOnItem(0);
        AppRun.runFor(100);
        assertEquals(0, VariableClass.getVolumeRoute(settings));
        assertEquals(settings.getString(R.string.volume_route_media),
                ((TextView) row(list, ROW_ROUTE).findViewById(R.id.custom_listview_change_volume_route_content)).getText().toString());
        // The latest dialog is still the route list, so no caution dialog opened after the choice.
        assertTrue(ShadowDialog.getLatestDialog() == routes);
    }

    /** The picker marks the current wallpaper; a locked card or the back button returns nothing. */
    @Test
    public void wallpaperPickerMarksTheCurrentIllustAndIgnoresLockedOnes() {
        SettingActivity settings = openOtherSettings();
        click(settings.findViewById(R.id.setting_etc_listview), ROW_WALLPAPER);
        SettingEtcWallpaperSetActivity picker = AppRun.follow(SettingEtcWallpaperSetActivity.class).get();
        AppRun.runFor(300);
        GridView grid = picker.findViewById(R.id.setting_etc_wallpaper_gridview);
        // Each cell's tag holds its illust number. Only the cell matching the current home illust
        // shows its check and light, and exactly one visible cell must.
        int home = mainSetting().getHomeIllustNo();
        int marked = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            int shown = home == (Integer) cell.getTag() ? View.VISIBLE : View.INVISIBLE;
            marked += shown == View.VISIBLE ? 1 : 0;
            assertEquals(shown, cell.findViewById(R.id.illust_grid_check).getVisibility());
            assertEquals(shown, cell.findViewById(R.id.illust_grid_light).getVisibility());
        }
        assertEquals(1, marked);
        int locked = 2; // illust 1007, a stamp reward
        assertFalse(illust((int) grid.getAdapter().getItemId(locked)).isUnlockFlag());
        // A click on the locked card leaves the picker open, so no choice is returned.
        grid.performItemClick(grid.getChildAt(locked), locked, grid.getAdapter().getItemId(locked));
        assertFalse(picker.isFinishing());

        // Back finishes the picker with a result that leaves the home illust unchanged.
        picker.findViewById(R.id.backButton).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(home, mainSetting().getHomeIllustNo());
    }

    /** The system voice switch silences the voices of the screens (settings greeting, locked-tab voice). */
    @Test
    public void systemVoiceSwitchSilencesTheScreenVoices() {
        // The log is cleared so that played only sees voices from this screen. runFor(1000) gives
        // the greeting time to start.
        ShadowLog.clear();
        SettingActivity settings = openOtherSettings();
        AppRun.runFor(1000);
        assertTrue(played(voiceScript(R.integer.system_voice_setting)));
        ListView list = settings.findViewById(R.id.setting_etc_listview);
        row(list, ROW_SYSTEM_VOICE).findViewById(R.id.custom_listview_content_system_voice_switch_switch).performClick();
        assertFalse(((Switch) row(list, ROW_SYSTEM_VOICE).findViewById(R.id.custom_listview_content_system_voice_switch_switch)).isChecked());

        // Cleared again so only the tab switch can log a voice. With the switch off, the locked
        // tab's to-shop voice must stay silent.
        ShadowLog.clear();
        ((TabLayout) settings.findViewById(R.id.setting_tab)).getTabAt(1).select(); // soine: locked -> shop dialog
        AppRun.runFor(500);
        assertFalse(played(voiceScript(R.integer.to_shop_voice)));
    }

    /** The key table ships with no keys (it is the maker's data): every typed key is refused and changes nothing. */
    @Test
    public void aboutShowsTheBuildAndRefusesATypedKey() {
        AboutActivity about = openAbout();
        // The version label is "build:" followed by the version code.
        assertEquals("build:" + VariableClass.getVersionCode(about), ((TextView) about.findViewById(R.id.verText)).getText().toString());

        // The refused key brings up the invalid-key dialog and hides the key layout again. It also
        // leaves stamp progress, achievement count and illust 1007 untouched.
        enterKey(about, "ABC123");
        assertEquals("Key is invalid.", message(ShadowDialog.getLatestDialog()));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.restoreStampLayout).getVisibility());
        StampData stamp = realm().where(StampData.class).findFirst();
        assertEquals(0, stamp.getProgress());
        assertEquals(0, stamp.getArchivementCount());
        assertFalse(illust(1007).isUnlockFlag());

        // keyBtn shows the layout and keyCancelBtn hides it again without sending a key.
        about.findViewById(R.id.keyBtn).performClick();
        about.findViewById(R.id.keyCancelBtn).performClick();
        assertEquals(View.INVISIBLE, about.findViewById(R.id.restoreStampLayout).getVisibility());
    }

    // ---- helpers ----

    private static String voiceScript(int idResource) {
        // Voice ids are stored as integer resources. The id is resolved, its VoiceData row is
        // loaded and that row's script is returned.
        return voice(AppRun.context().getResources().getInteger(idResource)).getScript();
    }

    private static VoiceData voice(int id) {
        return realm().where(VoiceData.class).equalTo("id", id).findFirst();
    }

    private SettingActivity openOtherSettings() {
        MainActivity home = AppRun.startToHome().get();
        home.findViewById(R.id.settingButton).performClick();
        settingController = AppRun.follow(SettingActivity.class);
        SettingActivity settings = settingController.get();
        ((TabLayout) settings.findViewById(R.id.setting_tab)).getTabAt(2).select();
        AppRun.runFor(500);
        return settings;
    }

    private AboutActivity openAbout() {
        SettingActivity settings = openOtherSettings();
        click(settings.findViewById(R.id.setting_etc_listview), ROW_ABOUT);
        return AppRun.follow(AboutActivity.class).get();
    }

    private static void enterKey(AboutActivity about, String key) {
        // The key layout must be visible before text is typed into it.
        about.findViewById(R.id.keyBtn).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.restoreStampLayout).getVisibility());
        ((EditText) about.findViewById(R.id.keyEditText)).setText(key);
        about.findViewById(R.id.keyEditBtn).performClick();
        AppRun.runFor(100);
    }

    private static String message(android.app.Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // Returns null when the dialog has no standard message view.
        return text == null ? null : text.getText().toString();
    }

    private static MainSetting mainSetting() {
        return realm().where(MainSetting.class).findFirst();
    }

    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view, and the child index is offset by the first
        // visible position. For example, position 10 with first visible 4 gives child 6.
        list.setSelection(position);
        AppRun.runFor(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void click(ListView list, int position) {
        // Passes the position as the item id too, and runs the app after the click so the
        // handler's work is done.
        list.performItemClick(row(list, position), position, position);
        AppRun.runFor(100);
    }
}
