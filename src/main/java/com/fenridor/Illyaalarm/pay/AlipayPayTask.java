/*
 * Runs the blocking Alipay payV2 call for the order string on its own thread, stores the returned
 * out_trade_no in the shared VariableClass.tradeOutID, and sends the result map to PayActivity's
 * aliPaymHandler with what = 1, the value it handles as SDK_PAY_FLAG.
 */
package com.fenridor.Illyaalarm.pay;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import jp.dranonex.alarmIllya.etc.VariableClass;

import java.util.Map;

class AlipayPayTask implements  Runnable {
    AlipayPayTask(AlipayOrderTask task, String orderInfo){
        this.task = task;
        this.orderInfo = orderInfo;
    }
    final AlipayOrderTask task;
    final String orderInfo;

    public void run(){
        PayTask alipay = new PayTask(task.activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);

        VariableClass.tradeOutID= result.get("out_trade_no");

        Log.i("msp", result.toString());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        task.activity.aliPaymHandler.sendMessage(msg);
    }
}
