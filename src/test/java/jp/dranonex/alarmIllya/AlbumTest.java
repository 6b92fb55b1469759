/*
 * These Robolectric tests open the album the way a user does: from the splash screen to home, then
 * the album button, then the intent that home started. They then drive the illustration grid and
 * the voice pager of AlbumActivity. Each test starts from an empty database through
 * AppRun.newInstall, and albumController always holds the album on screen so that leaveAlbum can
 * take it down. The helpers find a grid cell by its item id, scroll it into view, and pick the
 * latest dialog. No cell is read before thumbnailsLoaded has waited for the background thumbnail
 * load.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.dranonex.alarmIllya.AppRun.played;
import static jp.dranonex.alarmIllya.AppRun.realm;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import io.realm.Realm;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** The illustration album and the voice album (home album button -> AlbumActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /**
     * These are illustNo values used as grid item ids: on a fresh install 1002 has a thumbnail and
     * 1007 stays blank.
     */
    private static final int UNLOCKED = 1002;
    private static final int LOCKED = 1007;

    /**
     * openAlbum sets this and recreate replaces it, so leaveAlbum destroys whichever album
     * instance is current; it stays null if a test fails before opening.
     */
    private ActivityController<AlbumActivity> albumController;

    @Before
    public void setUp() {
        // This must run before anything touches the database, so every test sees the data of a new
        // install.
        AppRun.newInstall();
    }

    /** The user leaves the album (its fragments are kept in static fields for the next visit). */
    @After
    public void leaveAlbum() {
        // A test that fails before openAlbum leaves this null.
        if (albumController != null) {
            albumController.pause().stop().destroy();
        }
    }

    // ---- illustration album ----

    @Test
    public void illustAlbumShowsThumbnailsFullViewAndSetsTheHomeWallpaper() {
        AlbumActivity album = openAlbum();
        GridView grid = album.findViewById(R.id.album_illust_gridview);
        // The grid has one cell per IllustData row, locked rows included.
        assertEquals(realm().where(IllustData.class).findAll().size(), grid.getAdapter().getCount());
        View unlockedCell = cell(grid, UNLOCKED);
        // The cell has a bitmap only because thumbnailsLoaded waited for the load in openAlbum.
        assertNotNull(bitmapOf(unlockedCell));

        // The click passes the adapter position and, as id, the illustNo, as a real tap on that
        // cell would.
        grid.performItemClick(unlockedCell, position(grid, UNLOCKED), UNLOCKED);
        IllustActivity illust = AppRun.follow(IllustActivity.class).get();
        // The full view gets the chosen illustNo in this extra; the default 0 makes a missing
        // extra fail.
        assertEquals(UNLOCKED, illust.getIntent().getIntExtra("ACT_ILLUST_ACTIVITY", 0));
        PhotoView photo = illust.findViewById(R.id.illust_activity_gImageView);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        photo.performClick();
        assertTrue(illust.isFinishing());

        // A long press asks first; the home wallpaper changes only after OK.
        longPress(grid, UNLOCKED);
        okOnLatestDialog(album);
        assertEquals(UNLOCKED, realm().where(MainSetting.class).findFirst().getHomeIllustNo());
    }

    /** Locked cards stay blank and neither open the full view nor offer to become the wallpaper; cancel keeps the wallpaper. */
    @Test
    public void lockedIllustsAreBlankAndDoNothingAndCancelKeepsTheWallpaper() {
        AlbumActivity album = openAlbum();
        GridView grid = album.findViewById(R.id.album_illust_gridview);
        assertNotNull(bitmapOf(cell(grid, UNLOCKED)));
        View lockedCell = cell(grid, LOCKED);
        assertNull(bitmapOf(lockedCell));

        // A tap on a locked cell must start nothing; 300 ms gives any start time to happen before
        // the check.
        grid.performItemClick(lockedCell, position(grid, LOCKED), LOCKED);
        AppRun.runFor(300);
        assertNull(shadowOf((Application) AppRun.context()).getNextStartedActivity());
        // For a locked cell the listener returns false, so the long press is not consumed and no
        // dialog opens.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, lockedCell, position(grid, LOCKED), LOCKED));

        // The value is read before the cancel so that the check compares against the real prior
        // wallpaper, whatever it was.
        int before = realm().where(MainSetting.class).findFirst().getHomeIllustNo();
        longPress(grid, UNLOCKED);
        DialogFragment dialog = latestDialog(album);
        dialog.getDialog().findViewById(R.id.dialog_cancel_buttonCancel).performClick();
        assertEquals(before, realm().where(MainSetting.class).findFirst().getHomeIllustNo());
    }

    /** The system re-creates the album; a long press on an unlocked card still sets the home wallpaper. */
    @Test
    public void wallpaperIsSetAfterTheAlbumIsRecreated() {
        openAlbum();
        // The earlier instance is destroyed here; every later lookup goes through
        // albumController.get() to reach the new one.
        albumController = AppRun.recreate(albumController, AlbumActivity.class);
        // The new instance loads its thumbnails again, so the grid is read only after that load
        // ends.
        thumbnailsLoaded();
        longPress(albumController.get().findViewById(R.id.album_illust_gridview), UNLOCKED);
        okOnLatestDialog(albumController.get());
        assertEquals(UNLOCKED, realm().where(MainSetting.class).findFirst().getHomeIllustNo());
    }

    // ---- voice album ----

    @Test
    public void voiceAlbumPlaysATrialVoiceAndLockedPackLeadsToTheShop() {
        AlbumActivity album = openAlbum();
        TabLayout tabs = album.findViewById(R.id.album_tab);
        // Tab 1 is the voice album, and the 500 ms let the tab switch and build the pager.
        tabs.getTabAt(1).select();
        AppRun.runFor(500);
        ViewPager voicePages = album.findViewById(R.id.setting_voice_viewpager);
        assertEquals(8, voicePages.getAdapter().getCount());

        // This row lies on page 0, the page of default and system voices.
        ListView list = voiceList(voicePages, 0);
        View row = list.getChildAt(0);
        // The log is cleared so that played() sees only what this click plays.
        ShadowLog.clear();
        row.findViewById(R.id.custom_listview_album_voice_image_button).performClick();
        // The selected voice id is the adapter's item id of row 0.
        assertEquals(list.getAdapter().getItemId(0), VoiceAlbumFragment.getSelectedVoiceID());
        assertEquals(View.VISIBLE, row.findViewById(R.id.custom_listview_album_voice_selectedColor).getVisibility());
        assertTrue(played(((VoiceData) list.getAdapter().getItem(0)).getScript()));

        // On a fresh install pack page 1 is locked, so turning to it opens a dialog; OK then
        // starts the shop and the pager returns to page 0.
        voicePages.setCurrentItem(1);
        AppRun.runFor(300);
        okOnLatestDialog(album);
        assertEquals(ShopActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals(0, voicePages.getCurrentItem());
    }

    /** Page 0 holds the default and system voices plus the extras of owned packs; a pack page lists its own voices, hidden while locked. */
    @Test
    public void voicePagesFollowTheirCategoriesAndThePurchases() {
        MainActivity home = AppRun.startToHome().get();
        Realm realm = realm();
        realm.beginTransaction();
        // The purchase is stored before the album opens, so the pager is built with pack 1 owned.
        realm.where(PurchaseHistory.class).findFirst().setIfPack01(true);
        realm.commitTransaction();
        AlbumActivity album = openAlbum(home);
        ((TabLayout) album.findViewById(R.id.album_tab)).getTabAt(1).select();
        AppRun.runFor(500);
        ViewPager voicePages = album.findViewById(R.id.setting_voice_viewpager);

        java.util.Set<Integer> page0 = categories(voiceList(voicePages, 0));
        // Page 0 mixes categories 1001, 1003 and 1201 (1201 being the owned extras the test method
        // comment mentions), while each pack page holds one category.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(1001, 1003, 1201)), page0);
        ListView pack1 = voiceList(voicePages, 1);
        assertEquals(java.util.Collections.singleton(1101), categories(pack1));
        // The list's parent is visible for the owned pack and GONE for locked pack 2.
        assertEquals(View.VISIBLE, ((View) pack1.getParent()).getVisibility());
        ListView pack2 = voiceList(voicePages, 2);
        assertEquals(java.util.Collections.singleton(1102), categories(pack2));
        assertEquals(View.GONE, ((View) pack2.getParent()).getVisibility());
        assertEquals("Pack 1", voicePages.getAdapter().getPageTitle(1).toString());
        // The owned page title is plain "Pack 1", while the locked one is styled text.
        assertTrue(voicePages.getAdapter().getPageTitle(2) instanceof android.text.Spanned);

        // Turning to an owned page must add no fragment (no dialog) and must stay on that page.
        int fragments = album.getSupportFragmentManager().getFragments().size();
        voicePages.setCurrentItem(1);
        AppRun.runFor(300);
        assertEquals(fragments, album.getSupportFragmentManager().getFragments().size());
        assertEquals(1, voicePages.getCurrentItem());

        // On locked pack 2, cancel sends the pager back to page 0 and starts nothing.
        voicePages.setCurrentItem(2);
        AppRun.runFor(300);
        latestDialog(album).getDialog().findViewById(R.id.dialog_cancel_buttonCancel).performClick();
        AppRun.runFor(300);
        assertEquals(0, voicePages.getCurrentItem());
        assertNull(shadowOf((Application) AppRun.context()).getNextStartedActivity());
    }

    // ---- helpers ----

    private static java.util.Set<Integer> categories(ListView list) {
        // The loop reads every adapter item, not only the visible rows; the Set folds repeated
        // categories into one.
        java.util.Set<Integer> set = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            set.add(((VoiceData) list.getAdapter().getItem(i)).getCategoryID());
        }
        return set;
    }

    private static android.graphics.Bitmap bitmapOf(View cell) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) cell.findViewById(R.id.illust_grid_imageView)).getDrawable();
        // A cell with no image set, or a non-bitmap drawable, gives null.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Waits for the album's background thumbnail load (AsyncTask) and its refresh of the grid. */
    private static void thumbnailsLoaded() {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this empty marker finishes
        // only after the album's load task, queued earlier, has run its background work.
        java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done);
        try {
            done.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // onPostExecute is posted to the main looper, so time must pass before the grid shows the
        // thumbnails.
        AppRun.runFor(300);
    }

    private AlbumActivity openAlbum() {
        // Each call runs the whole launcher path again to reach a fresh home.
        return openAlbum(AppRun.startToHome().get());
    }

    private AlbumActivity openAlbum(MainActivity home) {
        home.findViewById(R.id.albumButton).performClick();
        // follow fails the test unless the intent home started names AlbumActivity.
        albumController = AppRun.follow(AlbumActivity.class);
        thumbnailsLoaded();
        return albumController.get();
    }

    private static int position(GridView grid, long illustNo) {
        // This is a linear search over all adapter items by item id; an absent id fails the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == illustNo) {
                return i;
            }
        }
        throw new AssertionError("no cell " + illustNo);
    }

    private static View cell(GridView grid, long illustNo) {
        int p = position(grid, illustNo);
        // The grid only has child views for visible rows, so the cell is scrolled into view and
        // laid out first.
        grid.setSelection(p);
        AppRun.runFor(200);
        // The child index is relative to the first visible row; for example, position 6 with first
        // visible 4 gives child 2.
        return grid.getChildAt(p - grid.getFirstVisiblePosition());
    }

    private static void longPress(GridView grid, long illustNo) {
        int p = position(grid, illustNo);
        // The listener is called directly instead of through touch events; it must return true,
        // meaning the press was taken.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, illustNo), p, illustNo));
        AppRun.runFor(300);
    }

    private static DialogFragment latestDialog(AlbumActivity activity) {
        DialogFragment last = null;
        // The fragment manager lists fragments in the order they were added, so the last added
        // DialogFragment wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                last = (DialogFragment) f;
            }
        }
        assertNotNull("no dialog", last);
        return last;
    }

    private static void okOnLatestDialog(AlbumActivity activity) {
        latestDialog(activity).getDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        // 300 ms let the work that OK posts run before the caller checks the result.
        AppRun.runFor(300);
    }

    private static ListView voiceList(ViewPager pages, int page) {
        // getView must be non-null here, so the pager must already have created the page.
        Fragment f = (Fragment) pages.getAdapter().instantiateItem(pages, page);
        return f.getView().findViewById(R.id.setting_voice_set_listview);
    }
}
