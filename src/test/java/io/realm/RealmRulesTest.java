package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.dranonex.alarmIllya.AppRun;
import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;

/** The database rules the jobs rest on, through the app's models and its shared Realm. */
@RunWith(RobolectricTestRunner.class)
public class RealmRulesTest {

    private Realm realm;

    @Before
    public void setUp() {
        AppRun.newInstall();
        realm = VariableClass.getRealm(AppRun.context());
    }

    @Test
    public void writesNeedOneTransactionAndAKeyIsTakenOnce() {
        try {
            realm.createObject(AlarmSetting.class, 1);
            fail("write outside a transaction");
        } catch (IllegalStateException expected) {
        }
        realm.beginTransaction();
        try {
            realm.beginTransaction();
            fail("second beginTransaction");
        } catch (IllegalStateException expected) {
        }
        assertEquals(7, realm.createObject(AlarmSetting.class, 7L).getId());
        realm.createObject(MPurchaseObj.class, "pack01");
        for (Object[] again : new Object[][] {{AlarmSetting.class, 7}, {MPurchaseObj.class, "pack01"}}) {
            try {
                realm.createObject((Class<? extends RealmModel>) again[0], again[1]);
                fail("primary key taken twice: " + again[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        realm.commitTransaction();
        assertFalse(realm.isInTransaction());
        assertEquals(1, realm.where(AlarmSetting.class).findAll().size());
        assertEquals("pack01", MasterDataManager.GetPackCategory(1).realmGet$id());
        try {
            realm.where(AlarmSetting.class).findAll().deleteAllFromRealm();
            fail("delete outside a transaction");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void queriesCompareByValueAcrossIntAndLong() {
        realm.beginTransaction();
        AlarmSetting alarm = realm.createObject(AlarmSetting.class, 3);
        TimerSetting timer = realm.createObject(TimerSetting.class, 1);
        timer.setEndUnixTime(42L);
        realm.commitTransaction();
        assertSame(alarm, realm.where(AlarmSetting.class).equalTo("id", 3L).findFirst());
        assertSame(timer, realm.where(TimerSetting.class).equalTo("endUnixTime", 42).findFirst());
        assertNull(realm.where(AlarmSetting.class).equalTo("id", 4L).findFirst());
        assertSame(alarm, realm.where(AlarmSetting.class).equalTo("id", 9).or().equalTo("id", 3).findFirst());
    }

    @Test
    public void resultsFollowLaterChanges() {
        RealmResults<AlarmSetting> on = realm.where(AlarmSetting.class).equalTo("isAlarmON", true).findAll();
        realm.beginTransaction();
        AlarmSetting alarm = realm.createObject(AlarmSetting.class, 1);
        realm.createObject(AlarmSetting.class, 2);
        alarm.setAlarmON(true);
        realm.commitTransaction();
        assertEquals(1, on.size());
        assertSame(alarm, on.get(0));
        realm.beginTransaction();
        on.deleteAllFromRealm();
        realm.commitTransaction();
        assertEquals(0, on.size());
        assertEquals(1, realm.where(AlarmSetting.class).findAll().size());
    }
}
