/*
 * Handles a Firebase instance-ID token refresh. onTokenRefresh first runs the base handling, then
 * sendRegistrationToServer, which starts an Intent aimed at SplashActivity with this service as
 * the context.
 */
package jp.dranonex.alarmIllya.etc;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.dranonex.alarmIllya.startView.SplashActivity;

//=====================================================================
//
//  Firebaseトークンがリフレッシュされた時にこのサービスが呼ばれる。
//
//=====================================================================
public class AlarmFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh ()
    {
        super.onTokenRefresh();

        // Runs after the base call, so it happens once for each refresh.
        sendRegistrationToServer();
    }

//---------------------------------------------------------------------
//  サーバーへのトークン情報の納品
//---------------------------------------------------------------------

    private void sendRegistrationToServer ()
    {
        startService(new Intent(this, SplashActivity.class));
    }

}
