package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.dranonex.alarmIllya.AppRun.illust;
import static jp.dranonex.alarmIllya.AppRun.page;
import static jp.dranonex.alarmIllya.AppRun.realm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


import io.realm.Realm;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** Stamp card (MainActivity page 0): a stamp after an alarm stop, full cards unlock illustrations, lock -> shop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
        // Voices last a minute here, so the one that plays is still playing when a test looks.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void alarmStopPressesAStampAndAFullCardUnlocksItsIllustration() throws Exception {
        ActivityController<MainActivity> first = AppRun.startToHome();
        buyStampCard();
        setCard(4, 0);                                      // four stamps on the first card
        MainActivity home = afterAlarmStop(first).get();
        assertEquals(0, home.mViewPager.getCurrentItem());
        View stamp = page(home, 0);
        assertEquals(View.GONE, stamp.findViewById(R.id.stamp_lock).getVisibility());
        assertEquals(View.VISIBLE, stamp.findViewById(R.id.stamp5_press).getVisibility());
        StampData card = realm().where(StampData.class).findFirst();
        assertEquals(0, card.getProgress());
        assertEquals(1, card.getArchivementCount());
        assertTrue(illust(1007).isUnlockFlag());

        pass(3000);                                         // press, white out, reveal
        assertEquals(View.VISIBLE, stamp.findViewById(R.id.popup_relative).getVisibility());
        assertEquals("You got a new picture!", ((TextView) stamp.findViewById(R.id.popup_message)).getText().toString());
        assertEquals("Illust get", AppRun.playing());

        stamp.findViewById(R.id.dialog_ok_buttonOK).performClick();
        AppRun.frames(home, 3000);                                 // the card leaves, the next one comes in
        ImageView next = stamp.findViewById(R.id.card_front_image);
        assertNotNull(next.getDrawable());
        assertEquals(R.drawable.card_black_01b, resId((ImageView) stamp.findViewById(R.id.card_front_black)));
    }

    /**
     * Only a stamp card owner gets a stamp, only after an alarm stop and once a day; the stamp fills the
     * next slot, paging waits until the popup shows.
     */
    @Test
    public void aStampComesToAnOwnerOnceADayAfterAnAlarmStop() throws Exception {
        ActivityController<MainActivity> controller = AppRun.startToHome();
        controller = afterAlarmStop(controller);            // not bought
        assertEquals(1, controller.get().mViewPager.getCurrentItem());
        assertFalse(VariableClass.alarmCallFlag);
        assertEquals(0, realm().where(StampData.class).findFirst().getProgress());

        buyStampCard();
        setCard(1, 0);
        controller = AppRun.startToHome();                  // a plain start: no stamp
        assertEquals(1, realm().where(StampData.class).findFirst().getProgress());
        controller = afterAlarmStop(controller);
        MainActivity home = controller.get();
        assertEquals(0, home.mViewPager.getCurrentItem());
        View stamp = page(home, 0);
        assertEquals(2, realm().where(StampData.class).findFirst().getProgress());
        assertEquals(View.VISIBLE, stamp.findViewById(R.id.stamp2_press).getVisibility());
        assertEquals(View.GONE, stamp.findViewById(R.id.stamp3_press).getVisibility());
        assertFalse(canSwipe(home));
        pass(3000);
        assertEquals("You got a stamp!", ((TextView) stamp.findViewById(R.id.popup_message)).getText().toString());
        assertEquals("Stamp get", AppRun.playing());
        assertTrue(canSwipe(home));
        assertFalse(illust(1007).isUnlockFlag());

        home = afterAlarmStop(controller).get();            // the same day again
        assertEquals(1, home.mViewPager.getCurrentItem());
        assertEquals(2, realm().where(StampData.class).findFirst().getProgress());
    }

    /**
     * The sixth full card unlocks the last reward, shows the completed card and, with every other
     * illustration open, the secret one; after that stamps go on without popups.
     */
    @Test
    public void theSixthCardCompletesTheSet() throws Exception {
        ActivityController<MainActivity> controller = AppRun.startToHome();
        buyStampCard();
        setCard(4, 5);
        Realm realm = realm();
        realm.beginTransaction();
        for (IllustData illust : realm.where(IllustData.class).findAll()) {
            illust.setUnlockFlag(illust.getIllustNo() != 1012 && illust.getIllustNo() != 1030);
        }
        realm.commitTransaction();
        controller = afterAlarmStop(controller);
        MainActivity home = controller.get();
        View stamp = page(home, 0);
        pass(3000);
        assertTrue(illust(1012).isUnlockFlag());
        assertEquals("You got a new picture!", ((TextView) stamp.findViewById(R.id.popup_message)).getText().toString());
        stamp.findViewById(R.id.dialog_ok_buttonOK).performClick();
        AppRun.frames(home, 3000);
        assertEquals(View.GONE, stamp.findViewById(R.id.card_front_image).getVisibility());
        int face = resId((ImageView) stamp.findViewById(R.id.card_front_holder));   // the completed card, either side
        assertTrue(face == R.drawable.img_card_c || face == R.drawable.img_card_c_r);
        assertTrue(illust(1030).isUnlockFlag());

        setCard(4, 6);
        newDay();
        home = afterAlarmStop(controller).get();
        stamp = page(home, 0);
        pass(3000);
        assertEquals(7, realm().where(StampData.class).findFirst().getArchivementCount());
        assertEquals(View.INVISIBLE, stamp.findViewById(R.id.popup_relative).getVisibility());
        assertTrue(canSwipe(home));
    }

    /** A locked card shows its lock; the page and the lock ask to open the shop, an owner is not asked. */
    @Test
    public void aLockedCardLeadsToTheShop() throws Exception {
        MainActivity home = AppRun.startToHome().get();
        AppRun.swipeTo(home, 0);
        View stamp = page(home, 0);
        assertEquals(View.VISIBLE, stamp.findViewById(R.id.stamp_lock).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This is locked. Open the shop?", ((TextView) dialog.findViewById(R.id.dialog_ok_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_buttonOK).performClick();
        assertEquals(ShopActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        ShadowDialog.reset();
        stamp.findViewById(R.id.stamp_lock).performClick();
        AppRun.runFor(100);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("To the shop", AppRun.playing());

        buyStampCard();
        ShadowDialog.reset();
        home = AppRun.startToHome().get();
        AppRun.swipeTo(home, 0);
        assertEquals(View.GONE, page(home, 0).findViewById(R.id.stamp_lock).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Stamp card", AppRun.playing());
    }

    // ---- helpers ----

    /** Lets time pass in small steps, so each animation of a chain starts when the one before ends. */
    private static void pass(int millis) {
        for (int t = 0; t < millis; t += 50) {
            AppRun.runFor(50);
        }
    }

    /** Plays a user who owns the stamp card. */
    private static void buyStampCard() {
        Realm realm = realm();
        realm.beginTransaction();
        realm.where(PurchaseHistory.class).findFirst().setisDaydayup(true);
        realm.commitTransaction();
    }

    private static void setCard(int progress, int fullCards) {
        Realm realm = realm();
        realm.beginTransaction();
        StampData card = realm.where(StampData.class).findFirst();
        card.setProgress(progress);
        card.setArchivementCount(fullCards);
        realm.commitTransaction();
    }

    /** Forgets the day of the last stamp, as when the next day has come. */
    private static void newDay() {
        Context c = AppRun.context();
        c.getSharedPreferences(c.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).edit()
                .remove(c.getString(R.string.shared_preferences_stamp24)).commit();
    }

    /**
     * The alarm screen's stop button opens home with the alarm extra (clearing the home open before);
     * returns the new home once its pages are laid out.
     */
    private static ActivityController<MainActivity> afterAlarmStop(ActivityController<MainActivity> before) {
        before.pause().stop().destroy();
        Intent intent = new Intent(AppRun.context(), MainActivity.class)
                .putExtra(AppRun.context().getString(R.string.intent_alarm_receiver), true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppRun.runFor(100);
        return home;
    }

    /** Whether the pager takes a finger put on it. */
    private static boolean canSwipe(MainActivity home) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        return home.mViewPager.onTouchEvent(down);
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
