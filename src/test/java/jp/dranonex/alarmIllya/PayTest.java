/*
 * Drives a purchase end to end under Robolectric. A shop row's detail dialog starts the payment
 * screen, and a payment row is picked and paid. The pay server's reply ends that screen, and its
 * result is handed back to the shop, whose purchase record and unlocked voices and illusts are
 * then checked. The static helpers run in a fixed order: buy, pay, untilFinished, then
 * resultToShop. payPaid adds newOrderAfter for the success case. Orders are found by comparing the
 * pay server's set of trade ids taken before and after a payment.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fenridor.Illyaalarm.etc.LoginDialogFragment;
import com.fenridor.Illyaalarm.pay.PayActivity;

import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;
import payserver.PayServerStandIn;
import payserver.TestPayments;

/** Buy -> PayActivity -> order from the pay server -> payment -> trade check -> message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {

    @Before
    public void setUp() {
        // newInstall comes first so every test starts from an empty database. billingBinds must
        // run before any shop opens. The pay server has to be running before pay places an order.
        AppRun.newInstall();
        ShopTest.billingBinds();
        PayServerStandIn.start();
    }

    /**
     * The detail dialog's Buy on that shop row, then the payment screen it starts; the shop pauses under
     * it (its detail dialog closes itself then).
     */
    static PayActivity buy(ActivityController<ShopActivity> shop, int position) {
        ShopTest.openDetail(shop.get(), position).findViewById(R.id.dialog_shop_detail_button_buy).performClick();
        // follow picks up the activity that the Buy click started. shop.pause mirrors the system
        // pausing the shop under it, and runFor lets the dialog close and the payment screen
        // finish its layout before callers read its views.
        PayActivity pay = AppRun.follow(PayActivity.class).get();
        shop.pause();
        AppRun.runFor(200);
        return pay;
    }

    /** Picks a payment row (0 Alipay, 1 WeChat) and presses the pay button it reveals. */
    static void pay(PayActivity pay, int row) {
        ListView list = pay.findViewById(R.id.pay_listview);
        // getChildAt indexes visible children only, so row counts on both payment rows being on
        // screen without scrolling. The following assert checks that the pay button appears only
        // once a row is picked.
        list.getChildAt(row).findViewById(R.id.pay_item_btn).performClick();
        View payButton = pay.findViewById(R.id.pay_pay);
        assertEquals(View.VISIBLE, payButton.getVisibility());
        payButton.performClick();
    }

    /** Lets time pass until the activity ends (the pay server answers on other threads). */
    static void untilFinished(Activity activity) {
        // The deadline is 20 s of wall-clock time. Each pass runs the app for 20 ms, so callbacks
        // posted by the server replies can run and finish the activity.
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(activity.getClass().getSimpleName() + " did not end");
            }
            AppRun.runFor(20);
        }
    }

    /**
     * Waits for the pay server to open an order that is not among the given ones, without letting the
     * main looper run, so the trade check (which starts there) has not been sent yet.
     */
    static String newOrderAfter(Set<String> before) {
        long deadline = System.currentTimeMillis() + 20000;
        Set<String> trades;
        // trades() is read again on every pass, and the loop stops as soon as it differs from
        // before. It spins with Thread.onSpinWait instead of AppRun.runFor: running the looper
        // could send the trade check before the caller marks the order paid.
        while ((trades = TestPayments.trades()).equals(before)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no order");
            }
            Thread.onSpinWait();
        }
        // What is left after removeAll is the new id. For example, before {A} and now {A, B}
        // leaves B. If the set changed only by losing ids, nothing is left and next() throws
        // NoSuchElementException.
        trades.removeAll(before);
        return trades.iterator().next();
    }

    /** Hands the payment screen's result back to the shop and resumes it, as the system does when it ends. */
    static void resultToShop(ActivityController<ShopActivity> shop, PayActivity pay) {
        // receiveResult matches the payment screen's own start intent to the shop's pending
        // request, then delivers the result code and intent. resume and runFor let the shop redraw
        // its rows before the asserts.
        shadowOf(shop.get()).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shop.resume();
        AppRun.runFor(200);
    }

    /**
     * Reads the status extra under the key held in the pay_status string. The null check makes a
     * screen that ended without setting a result fail here instead of with a NullPointerException.
     * Tests expect "ok" or "fail".
     */
    static String payStatus(PayActivity pay) {
        Intent result = shadowOf(pay).getResultIntent();
        assertNotNull(result);
        return result.getStringExtra(pay.getString(R.string.pay_status));
    }

    static boolean voiceUnlocked(int id) {
        // findFirst gives null for an id with no row, so a wrong id ends in a NullPointerException
        // rather than false.
        return VariableClass.getRealm(AppRun.context()).where(VoiceData.class).equalTo("id", id).findFirst().isUnlocked();
    }

    static boolean illustUnlocked(int illustNo) {
        return AppRun.illust(illustNo).isUnlockFlag();
    }

    @Test
    public void buyEndsNotPaid() {
        // Row 1 is pack 1. Before paying, prePay already holds "pack01", and the screen shows that
        // price and both payment labels.
        ActivityController<ShopActivity> shop = ShopTest.openShop();
        PayActivity pay = buy(shop, 1);
        assertEquals("pack01", VariableClass.prePay.realmGet$id());
        assertEquals("360 JPY", AppRun.text(pay.getWindow().getDecorView(), R.id.pay_price));
        ListView rows = pay.findViewById(R.id.pay_listview);
        assertEquals("支付宝", AppRun.text(rows.getChildAt(0), R.id.pay_item_label));
        assertEquals("微信支付", AppRun.text(rows.getChildAt(1), R.id.pay_item_label));

        // No order is marked paid, so the trade check fails. The screen shows the fail toast,
        // reports "fail" and finishes, and the shop then records nothing.
        pay(pay, 0);
        untilFinished(pay);
        assertEquals(pay.getString(R.string.pay_err_pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("fail", payStatus(pay));
        resultToShop(shop, pay);
        assertFalse(ShopTest.history().isIfPack01());
        assertFalse(voiceUnlocked(1146));
    }

    /** Alipay, with the order marked paid (as only a test may) before its trade check. */
    static void payPaid(PayActivity pay) {
        // The snapshot is taken before pay so that newOrderAfter can tell this payment's order
        // from earlier ones.
        Set<String> before = TestPayments.trades();
        pay(pay, 0);
        // markPaid must happen before untilFinished runs the looper, which is where the trade
        // check starts. Its result tells whether the pay server knew that order id.
        assertTrue(TestPayments.markPaid(newOrderAfter(before)));
        untilFinished(pay);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ok", payStatus(pay));
    }

    @Test
    public void aPaidTradeUnlocksTheProduct() {
        ActivityController<ShopActivity> shop = ShopTest.openShop();
        PayActivity pay = buy(shop, 1);
        // Once the paid result reaches the shop, only pack 1's flag is set. Its voices and illust
        // unlock, pack 2's voice stays locked, and row 1's button text becomes the purchased
        // title.
        payPaid(pay);

        resultToShop(shop, pay);
        assertTrue(ShopTest.history().isIfPack01());
        assertFalse(ShopTest.history().isIfPack02());
        assertTrue(voiceUnlocked(1146));    // category 1101
        assertTrue(voiceUnlocked(1013));    // category 1201
        assertTrue(illustUnlocked(1013));
        assertFalse(voiceUnlocked(1121));   // pack 2
        assertEquals(shop.get().getString(R.string.shop_item_buy_button_purchased_title),
                AppRun.text(ShopTest.row(shop.get(), 1), R.id.shop_item_buyText));
    }

    @Test
    public void aPaidBundleUnlocksEveryPackSoineAndTheStampCard() {
        ActivityController<ShopActivity> shop = ShopTest.openShop();
        // Row 0 is the bundle, bought under the id "all". Its paid result sets allBuyed and
        // unlocks pack 2, soine and illust 1029 as well.
        PayActivity pay = buy(shop, 0);
        assertEquals("all", VariableClass.prePay.realmGet$id());
        payPaid(pay);
        resultToShop(shop, pay);
        assertTrue(ShopTest.history().isAllBuyed());
        assertTrue(voiceUnlocked(1121));    // pack 2
        assertTrue(voiceUnlocked(1501));    // soine, category 1002
        assertTrue(illustUnlocked(1029));
        ShopTest.assertBought(shop.get(), 0, true);
    }

    @Test
    public void weChatReportsItIsNotInstalledAndOrdersNothing() {
        ActivityController<ShopActivity> shop = ShopTest.openShop();
        PayActivity pay = buy(shop, 1);
        Set<String> before = TestPayments.trades();
        // Payment row 1 gives the not-installed toast. The screen stays open and the trade set is
        // unchanged, so no order was opened and nothing is recorded.
        pay(pay, 1);
        AppRun.runFor(200);
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(before, TestPayments.trades());
        assertFalse(ShopTest.history().isIfPack01());
    }

    @Test
    public void theDebugButtonsOkUnlocksNothing() {
        ActivityController<ShopActivity> shop = ShopTest.openShop();
        PayActivity pay = buy(shop, 1);
        ((ListView) pay.findViewById(R.id.pay_listview)).getChildAt(0).findViewById(R.id.pay_item_btn).performClick();
        View fake = pay.findViewById(R.id.pay_pay_fake);
        assertEquals(View.VISIBLE, fake.getVisibility());   // TryPay shows the debug buttons
        pay.findViewById(R.id.pay_check).performClick();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        fake.performClick();
        assertEquals("ok", payStatus(pay));                  // "ok" with no checked product
        resultToShop(shop, pay);
        assertFalse(ShopTest.history().isIfPack01());
        assertFalse(voiceUnlocked(1146));
        ShopTest.assertBought(shop.get(), 1, false);
    }

    /** The login dialog closes when its screen pauses; a login refused after that still shows its message. */
    @Test
    public void aLoginRefusedAfterTheDialogClosedShowsItsMessage() {
        // The code is filled in and OK pressed, and then home is paused before the server's
        // refusal can arrive. The pause closes the dialog first.
        ActivityController<MainActivity> home = AppRun.startToHome();
        LoginDialogFragment login = LoginDialogFragment.newInstance("");
        login.show(home.get().getSupportFragmentManager(), "");
        AppRun.runFor(100);
        Dialog dialog = login.getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_phone)).setText("13800000000");
        ((EditText) dialog.findViewById(R.id.dialog_verificationCode)).setText("1234");
        dialog.findViewById(R.id.dialog_ok_buttonOK).performClick();
        home.pause();
        // Toasts are counted before waiting, and the loop ends on the first new toast or after 20
        // s. A timeout does not throw here, so the asserts below are what fail.
        int shown = ShadowToast.shownToastCount();
        long deadline = System.currentTimeMillis() + 20000;
        while (ShadowToast.shownToastCount() == shown && System.currentTimeMillis() < deadline) {
            AppRun.runFor(20);
        }
        assertFalse(login.isAdded());
        assertEquals(home.get().getString(R.string.diolog_code_err_tip), ShadowToast.getTextOfLatestToast());
    }
}
