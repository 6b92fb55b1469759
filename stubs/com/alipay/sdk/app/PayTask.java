/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay's payment SDK: shows Alipay's pay page for an
 * order and returns its result).
 * Alipay is not here, so no payment happens: payV2 logs the order (tag "PayTask") and returns the
 * result Alipay gives when the payer leaves the pay page without paying: resultStatus "6001"
 * (cancelled), an empty result and a memo.
 * Only the members the built code calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.d(TAG, "payV2 " + orderInfo + ": Alipay is not here, not paid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "not paid: Alipay is not here");
        return result;
    }
}
