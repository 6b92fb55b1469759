/*
 * Sets up app-wide services when the process starts. Flurry is built only if no session is active,
 * and its listener logs a launch event each time a session starts; the alarm data is then reset
 * through VariableClass. When the object is finalized, it closes the shared Realm from
 * VariableClass if it is still open.
 */
package jp.dranonex.alarmIllya.startView;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class MainApplication extends Application {

    /**
     * Application
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Flurry用　初期化
        if (!FlurryAgent.isSessionActive()) {
            // configure Flurry
            new FlurryAgent.Builder().withLogEnabled(true).withListener(
                new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        FlurryAgent.logEvent("アプリ起動");
                    }
                }).build(this, getString(R.string.flurry_jp));
        }


        // アラームデータをリセットする
        VariableClass.resetAlarmData(getApplicationContext());


    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.d("注意", "main applicationでメモリ不足発生");

    }


    @Override
    protected void finalize() throws Throwable {

        // 変数クラスでopenされたままの場合は強制的にApplicationクラスでcloseさせる
        try {
            super.finalize();
        } finally {
            // In a finally block, this runs even when the superclass finalizer throws; close is
            // called only when the Realm is not already closed.
            if(! VariableClass.getRealm(getApplicationContext()).isClosed()) {
                VariableClass.getRealm(getApplicationContext()).close();
            }

        }
    }
}
