/*
 * Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory (makes the app's IWXAPI handle).
 * WeChat is not here: the handle says the WeChat app is not installed (isWXAppInstalled false,
 * supported API level 0), and registerApp and sendReq log (tag "WXAPI") and return false, as
 * nothing is registered or sent.
 * Only the members the built code calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String registerAppId) {
                Log.d(TAG, "registerApp " + registerAppId + ": WeChat is not installed");
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d(TAG, "sendReq " + req.getClass().getSimpleName() + " for " + appId
                        + ": WeChat is not installed, not sent");
                return false;
            }
        };
    }
}
