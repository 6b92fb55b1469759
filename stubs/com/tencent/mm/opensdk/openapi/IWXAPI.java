/*
 * Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI (the app's handle on the WeChat app).
 * Only the members the built code calls; WXAPIFactory makes the handle.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
