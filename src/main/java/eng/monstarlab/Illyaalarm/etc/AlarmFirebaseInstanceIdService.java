/*
 * Reacts to a messaging-token refresh by handing an intent that names SplashActivity to
 * startService. The refreshed token itself is never read or passed on by this class.
 */
package eng.monstarlab.Illyaalarm.etc;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import eng.monstarlab.Illyaalarm.startView.SplashActivity;

/**
 * トークンの更新
 */
public class AlarmFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // The superclass runs first, then the app-side work follows.
        super.onTokenRefresh();
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        // サービス開始
        startService(new Intent(this, SplashActivity.class));
    }
}
