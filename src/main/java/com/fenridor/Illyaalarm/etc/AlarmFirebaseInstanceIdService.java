/*
 * When the Firebase instance token refreshes, runs the superclass handler and then calls
 * startService with an Intent naming SplashActivity.
 */
package com.fenridor.Illyaalarm.etc;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenridor.Illyaalarm.startView.SplashActivity;

public class AlarmFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        startService(new Intent(this, SplashActivity.class));
    }
}
