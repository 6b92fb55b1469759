/*
 * Runnable that posts the phone number, device ID and product ID as JSON to a fixed server
 * endpoint, turns the reply into an Alipay order string and starts a new AlipayPayTask thread with
 * it. A null or empty reply instead sends what = -1 to the owning PayActivity's aliPaymHandler,
 * the value that handler treats as NET_ERR.
 */
package com.fenridor.Illyaalarm.pay;

import android.os.Message;
import android.util.Log;

import jp.dranonex.alarmIllya.etc.VariableClass;

import org.json.JSONObject;

class AlipayOrderTask implements  Runnable {
    final PayActivity activity;
    final long phone;
    final String deviceID;
    final  String productID;

    AlipayOrderTask(PayActivity activity, long phone, String deviceID, String productID){
        this.activity = activity;
        this.phone=phone;
        this.deviceID = deviceID;
        this.productID = productID;
    }

    public void run(){

            String url = "http://10.10.11.11:3000/api/alipay";
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("phone", phone);
                jsonObj.put("deviceID", deviceID);
                jsonObj.put("productID", productID);
            } catch (Exception e) {
                e.printStackTrace();
                VariableClass.crashReport(e);
            }

            byte[] buf = Util.httpPost(url, jsonObj);

            if(buf!=null && buf.length > 0) {
                String content = new String(buf);

                String orderInfo = content.substring(1, content.length() - 1).replace("\\u0026","&");
                Log.d("get server pay params:", content + "\n" + orderInfo);

                Runnable payRunnable = new AlipayPayTask(this, orderInfo);

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }
            //网络错误
            else{
                Message msg = new Message();
                msg.what = -1;
                activity.aliPaymHandler.sendMessage(msg);
            }
    }
}
