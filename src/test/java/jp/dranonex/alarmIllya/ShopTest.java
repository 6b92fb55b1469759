/*
 * Checks the shop screen from a fresh install: product rows and prices, the detail dialog and its
 * sample voice, each row's bought state, and restore through Play billing. The static helpers here
 * are shared with PayTest. Voice playback is observed through the log tag VoicePlayer writes and
 * through reflection into its MediaPlayer. Ownership is set up by writing the PurchaseHistory row
 * directly with own rather than by paying.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static jp.dranonex.alarmIllya.AppRun.text;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Binder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

import io.realm.Realm;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.ShopDetailDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** The shop (products with prices, detail dialog with its sample voice, restore: nothing owned). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
        billingBinds();
    }

    /** Lets the bind to the Play billing service connect (the stand-in answers for any binder). */
    static void billingBinds() {
        // Robolectric only connects bindService to components registered with it. Mapping the
        // billing component to a plain Binder lets the shop's bind succeed.
        shadowOf((Application) AppRun.context()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new Binder());
    }

    /** Home -> shop button -> the shop, with its list laid out and its greeting voice played. */
    static ActivityController<ShopActivity> openShop() {
        MainActivity home = AppRun.startToHome().get();
        home.findViewById(R.id.shopButton).performClick();
        // runFor(500) gives the list its layout and the greeting voice time to play.
        ActivityController<ShopActivity> shop = AppRun.follow(ShopActivity.class);
        AppRun.runFor(500);
        return shop;
    }

    /** The row of the shop list at that position, scrolled into view. */
    static View row(ShopActivity shop, int position) {
        ListView list = shop.findViewById(R.id.shop_listview);
        // The child index is offset by the first visible position once the list has scrolled. For
        // example, position 10 with first visible 3 gives child 7.
        list.setSelection(position);
        AppRun.runFor(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a row's buy button and returns the detail dialog it opens. */
    static Dialog openDetail(ShopActivity shop, int position) {
        row(shop, position).findViewById(R.id.shop_item_buyButton).performClick();
        AppRun.runFor(200);
        return dialog(shop, ShopDetailDialogFragment.class);
    }

    /** The dialog of the newest dialog fragment of that class the activity shows (waits up to 2 s). */
    static Dialog dialog(FragmentActivity activity, Class<? extends DialogFragment> cls) {
        Dialog found = null;
        // Polls up to 40 times with 50 ms between tries, for 2 s in all. A match whose dialog is
        // not yet created counts as not found, so polling goes on.
        for (int i = 0; i < 40 && found == null; i++) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f)) {
                    found = ((DialogFragment) f).getDialog();
                }
            }
            if (found == null) {
                AppRun.runFor(50);
            }
        }
        assertNotNull("no " + cls.getSimpleName(), found);
        return found;
    }

    /** The script of the voice played last (VoicePlayer logs it under "soundCheck（再生):"). */
    static String lastVoice() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("soundCheck（再生):");
        // Returns null when nothing has been logged under the tag since the log was last cleared.
        // Otherwise it gives the newest message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    static ShadowMediaPlayer.State playerState() throws Exception {
        // Reads the private mediaPlayer field of the instance that newInstance returns. Its state
        // is the one Robolectric's shadow player tracks.
        Field field = VoicePlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(VoicePlayer.newInstance(AppRun.context()))).getState();
    }

    static PurchaseHistory history() {
        // The first PurchaseHistory row, or null when there is none.
        return VariableClass.getRealm(AppRun.context()).where(PurchaseHistory.class).findFirst();
    }

    @Test
    public void shopListsProductsPlaysASampleAndRestoresNothing() throws Exception {
        ShopActivity shop = openShop().get();

        // Rows from MPurchaseObj with their prices: 0 all, 1-7 packs, 8 soine, 9 daydayup, 10 restore.
        View all = row(shop, 0);
        assertEquals("All packs", text(all, R.id.shop_item_title));
        assertEquals("1200 JPY", text(all, R.id.shop_item_buyText));
        View pack1 = row(shop, 1);
        assertEquals("Pack 1", text(pack1, R.id.shop_item_title));
        assertEquals("360 JPY", text(pack1, R.id.shop_item_buyText));

        // Detail dialog of pack 1 with its sample voice.
        Dialog detail = openDetail(shop, 1);
        assertTrue(detail.isShowing());
        assertEquals("Pack 1", text(detail.getWindow().getDecorView(), R.id.dialog_shop_detail_title_text));
        assertEquals("360 JPY", text(detail.getWindow().getDecorView(), R.id.dialog_shop_detail_price_text));
        // The sample must log a pack 1 line and leave the player started.
        detail.findViewById(R.id.dialog_shop_detail_sample_play).performClick();
        assertTrue(lastVoice(), lastVoice().startsWith("Pack 1 line "));
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        detail.findViewById(R.id.dialog_shop_detail_close).performClick();
        AppRun.runFor(50);
        // Close must dismiss the dialog.
        assertFalse(detail.isShowing());

        // Restore: Play billing owns nothing.
        row(shop, 10).findViewById(R.id.shop_restore_button).performClick();
        AppRun.runFor(200);
        Dialog restored = dialog(shop, CommonDialogFragment.class);
        assertEquals(shop.getString(R.string.shop_restored_none),
                text(restored.getWindow().getDecorView(), R.id.dialog_ok_message));
        assertFalse(history().isIfPack01());
        assertFalse(history().isAllBuyed());
    }

    /** Plays a user who owns what the setter sets (PurchaseHistory row written directly). */
    static void own(Consumer<PurchaseHistory> owns) {
        // Realm writes need an open transaction. history() is read inside it, so the setter
        // changes the managed row.
        Realm realm = VariableClass.getRealm(AppRun.context());
        realm.beginTransaction();
        owns.accept(history());
        realm.commitTransaction();
    }

    static void assertBought(ShopActivity shop, int position, boolean bought) {
        View row = row(shop, position);
        assertEquals("row " + position, bought,
                shop.getString(R.string.shop_item_buy_button_purchased_title).equals(text(row, R.id.shop_item_buyText)));
        assertEquals("row " + position, !bought, row.findViewById(R.id.shop_item_buyButton).hasOnClickListeners());
    }

    @Test
    public void eachRowFollowsItsOwnPurchase() {
        // own writes to the row that history() returns, so home is started first for that row to
        // be set up.
        AppRun.startToHome();
        own(h -> {
            h.setIfPack02(true);
            h.setSoine(true);
        });
        ShopActivity shop = openShop().get();
        assertBought(shop, 0, false);   // all: not everything owned
        assertBought(shop, 1, false);
        assertBought(shop, 2, true);    // pack 2 (row = pack index)
        assertBought(shop, 7, false);
        assertBought(shop, 8, true);    // soine
        assertBought(shop, 9, false);   // daydayup: owned only with the stamp card
        // Row 9 has no purchased title and still shows its price.
        assertEquals("240 JPY", text(row(shop, 9), R.id.shop_item_buyText));
        Dialog detail = openDetail(shop, 9);
        assertEquals("Stamp card", text(detail.getWindow().getDecorView(), R.id.dialog_shop_detail_title_text));
        detail.findViewById(R.id.dialog_shop_detail_close).performClick();
    }

    @Test
    public void everythingOwnedMarksTheBundleAndDisablesRestore() {
        AppRun.startToHome();
        own(h -> {
            // Owning all seven packs plus soine and daydayup is enough to mark the bundle bought
            // and disable restore.
            for (int i = 1; i <= 7; i++) {
                h.setIfPack(i, true);
            }
            h.setSoine(true);
            h.setisDaydayup(true);
        });
        ShopActivity shop = openShop().get();
        assertBought(shop, 0, true);
        assertBought(shop, 9, true);
        assertFalse(row(shop, 10).findViewById(R.id.shop_restore_button).isEnabled());
    }

    @Test
    public void theDetailDialogPlaysItsProductsSampleAndBackClosesIt() throws Exception {
        ShopActivity shop = openShop().get();
        Dialog detail = openDetail(shop, 3);
        detail.findViewById(R.id.dialog_shop_detail_sample_play).performClick();
        // Pack 3 has a single sample, so the exact line can be asserted.
        assertEquals("Pack 3 line 1", lastVoice());   // pack 3's only sample
        // Back is sent as a key down and then a key up, as a real press. The dialog must close and
        // the player must no longer be started.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.runFor(200);
        assertFalse(detail.isShowing());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void restoreWithoutPlayBillingShowsNothing() {
        // Makes the billing bind action fail. Restore then has no service to ask, so no common
        // dialog may appear and soine stays unowned.
        shadowOf((Application) AppRun.context()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ShopActivity shop = openShop().get();
        row(shop, 10).findViewById(R.id.shop_restore_button).performClick();
        AppRun.runFor(200);
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof CommonDialogFragment);
        }
        assertFalse(history().isSoine());
    }
}
