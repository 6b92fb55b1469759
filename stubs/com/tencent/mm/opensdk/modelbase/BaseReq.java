/*
 * Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq (the base of requests sent to WeChat
 * with IWXAPI.sendReq). The built code only sends a PayReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
