/*
 * Checks the app's start against a fresh install: the first start must load the stored data and
 * reach the home screen, and a later start must go straight on. setUp runs newInstall before each
 * test, so what one test stores never reaches the next. Both tests drive the start through
 * AppRun.startToHome and then read the database that VariableClass.getRealm returns.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.LoadSettingAsyncTask;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.startView.AllInitilizedActivity;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** The start: Splash -> AllInitilized -> first-run data load -> home; a later start skips the load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
    }

    @Test
    public void firstStartLoadsTheDataAndOpensHome() {
        MainActivity home = AppRun.startToHome().get();
        assertNotNull(home.findViewById(R.id.container));
        Context c = AppRun.context();
        // The load's own check must now report everything initialised.
        assertTrue(new LoadSettingAsyncTask(c, home.getApplication(), null).checkAllInitilized());
        assertNotNull(VariableClass.getRealm(c).where(PurchaseHistory.class).findFirst());
        // The load must leave exactly 12 MPurchaseObj rows, no more and no fewer.
        assertEquals(12, VariableClass.getRealm(c).where(MPurchaseObj.class).findAll().size());
        assertFalse(VariableClass.getRealm(c).where(VoiceData.class).findAll().isEmpty());
    }

    @Test
    public void laterStartSkipsTheLoad() {
        AppRun.startToHome();
        // The first call does the load, so this second call is already a later start.
        AppRun.startToHome();
        // Building AllInitilizedActivity on its own shows the skip: it must start MainActivity at
        // once and keep the download area GONE.
        AllInitilizedActivity init = Robolectric.buildActivity(AllInitilizedActivity.class).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, init.findViewById(R.id.DownloadRelative).getVisibility());
    }
}
