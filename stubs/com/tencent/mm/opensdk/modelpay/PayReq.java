/*
 * Stand-in for com.tencent.mm.opensdk.modelpay.PayReq (a WeChat Pay request for an order made by
 * the merchant's server). Only the fields the built code sets.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
