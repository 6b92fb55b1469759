/*
 * Payment screen where the user picks Alipay or WeChat Pay for the product in
 * VariableClass.prePay, and which returns a result whose pay_status extra says ok or fail. Tapping
 * a row in PayAdapter calls TryPay, which wires and shows the pay button; Alipay then runs through
 * PostAlipay's worker threads and aliPaymHandler, while WeChat runs through PostWX, handelwx,
 * PrePayWX and the receiver registered in InitWXPay. Both paths keep the server's trade number in
 * the global VariableClass.tradeOutID and add it to PlayerData's not-ok trade list. The final
 * outcome comes from PlayerData.CheckPay on that number, and an OK also removes it from the list.
 * Worker threads report back by posting messages to the two handlers, which run on the main
 * thread.
 */
package com.fenridor.Illyaalarm.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import jp.dranonex.alarmIllya.CommonHeaderView;
import jp.dranonex.alarmIllya.R;
import com.fenridor.Illyaalarm.aliPayApi.PayResult;
import com.fenridor.Illyaalarm.dataModel.EPayStatus;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.etc.PlayerData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PayActivity extends AppCompatActivity implements CommonHeaderView.CommonHeaderViewListener {
    @Override
    public void headerBack() {
        // finishAndRemoveTask exists only from API 21, so older devices fall back to finish();
        // ErrEnd, OKEnd and the fake button use the same check.
        if (Build.VERSION.SDK_INT < 21)
            finish();
        else
            finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VariableClass.dbg(getApplicationContext());
        // requestWindowFeature has to run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_pay);

        RelativeLayout bg = (RelativeLayout) this.findViewById(R.id.pay_base);
        bg.setBackground(VariableClass.getCommonWallpaperDrawable(this.getApplicationContext()));

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);
        commonHeaderView.setHeaderTitle(getString(R.string.header_title_pay));
        commonHeaderView.setBackButtonListener(this);

        payListView = (ListView) this.findViewById(R.id.pay_listview);
        payAdapter = new PayAdapter(this);
        payListView.setAdapter(payAdapter);

        // VariableClass.prePay must already be set when this activity starts; its price is shown
        // here and its ID is later sent with each order request.
        mPurchaseObj = VariableClass.prePay;
        TextView priceLabel = (TextView) this.findViewById(R.id.pay_price);
        priceLabel.setText(mPurchaseObj.realmGet$price());


        // The three pay buttons stay hidden until a row in PayAdapter calls TryPay.
        HideDebugBtn();
    }

    /**
     * Called on every row tap, with true for Alipay and false for WeChat Pay. Each call replaces
     * the three buttons' click listeners, so the pay button follows the most recently tapped row,
     * and then makes the buttons visible.
     */
    public void TryPay(final boolean isAlpayOrWxPay) {
        Button appayBtn = (Button) this.findViewById(R.id.pay_pay);
        appayBtn.setOnClickListener(new View.OnClickListener() {
            // For WeChat, InitWXPay runs first because api is needed for the installed and version
            // checks. After either branch, the pay button hides itself until another row tap calls
            // TryPay and shows it again.
            @Override
            public void onClick(View view) {
                if (isAlpayOrWxPay) {
                    PostAlipay();
                } else {
                    InitWXPay();
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(PayActivity.this, String.valueOf("没有安装微信"), Toast.LENGTH_SHORT).show();
                    } else {
                        // getWXAppSupportAPI reports the installed WeChat's API level, which is
                        // compared against MIN_SUPPORTED_VERSION.
                        boolean isPaySupport = api.getWXAppSupportAPI() >= MIN_SUPPORTED_VERSION;
                        if (isPaySupport) {
                            PostWX();
                        } else {
                            Toast.makeText(PayActivity.this, String.valueOf("微信版本过于古老"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                ((Button) PayActivity.this.findViewById(R.id.pay_pay)).setVisibility(View.INVISIBLE);
            }
        });

        Button fakeBtn = (Button) this
                .findViewById(R.id.pay_pay_fake);
        // Returns pay_status ok with RESULT_OK without contacting any server, and without the
        // productID extra that OKEnd adds.
        fakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(PayActivity.this.
                        getString(R.string.pay_status), EPayStatus.ok.toString());
                PayActivity.this.setResult(RESULT_OK, intent);

                if (Build.VERSION.SDK_INT < 21)
                    PayActivity.this.finish();
                else
                    PayActivity.this.finishAndRemoveTask();
            }
        });


        Button checkPayBtn = (Button) this.findViewById(R.id.pay_check);
        // Diagnostic button: toasts the installed WeChat API level and whether it reaches
        // MIN_SUPPORTED_VERSION, without paying.
        checkPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitWXPay();
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(PayActivity.this, "没有安装微信", Toast.LENGTH_SHORT).show();

                } else {
                    boolean isSupport = api.getWXAppSupportAPI() >= MIN_SUPPORTED_VERSION;
                    Toast.makeText(PayActivity.this, String.valueOf(api.getWXAppSupportAPI())
                            + "——————"
                            + String.valueOf(api.getWXAppSupportAPI() >= MIN_SUPPORTED_VERSION)

                            , Toast.LENGTH_SHORT).show();

                }
            }
        });


        checkPayBtn.setVisibility(View.VISIBLE);
        appayBtn.setVisibility(View.VISIBLE);
        fakeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the buttons take no layout space until TryPay sets them
     * VISIBLE.
     */
    private void HideDebugBtn() {
        Button appayBtn = (Button) this.findViewById(R.id.pay_pay);
        Button checkPayBtn = (Button) this.findViewById(R.id.pay_check);
        Button fakeBtn = (Button) this.findViewById(R.id.pay_pay_fake);

        checkPayBtn.setVisibility(View.GONE);
        appayBtn.setVisibility(View.GONE);
        fakeBtn.setVisibility(View.GONE);
    }

    /**
     * Shared failure exit. The result code is RESULT_OK even here, so callers have to read the
     * pay_status extra (fail) to tell the outcomes apart.
     */
    void ErrEnd(String errStr) {
        Toast.makeText(this, errStr, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.putExtra(this.
                getString(R.string.pay_status), EPayStatus.fail.toString());
        this.setResult(RESULT_OK, intent);

        if (Build.VERSION.SDK_INT < 21)
            this.finish();
        else
            this.finishAndRemoveTask();
    }

    /**
     * Success exit. produceID is the string that CheckPay passes back, and it goes into the
     * productID extra next to pay_status ok.
     */
    void OKEnd(String produceID) {
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.putExtra(this.getString(R.string.pay_status), EPayStatus.ok.toString());
        intent.putExtra(this.getString(R.string.productID), produceID);
        this.setResult(RESULT_OK, intent);

        if (Build.VERSION.SDK_INT < 21)
            this.finish();
        else
            this.finishAndRemoveTask();
    }

    private ListView payListView = null;
    private PayAdapter payAdapter = null;

    //////////////WX SDK///////////////////////
    final boolean isServerCheck = true;
    /**
     * Set once by InitWXPay; it also tells onDestroy whether wxBroadcastReceiver was registered.
     */
    private boolean isInitWXPay = false;
    /**
     * Lowest WeChat API level accepted by the pay and check buttons.
     */
    private static final int MIN_SUPPORTED_VERSION = 553779201;
    /**
     * Null until InitWXPay runs; PrePayWX and PrePayAlipay both call sendReq on it.
     */
    private IWXAPI api;
    private MPurchaseObj mPurchaseObj;

    //////////////WX SDK end///////////////////////
    //////////////zhifubao///////////////////////
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    // 商户RSA2私钥
    public static final String RSA2_PRIVATE = "";
    public static final String RSA_PRIVATE = "";

    private static final String aliPayAppID = "YOUR_ALIPAY_APP_ID";

    /**
     * Equals the what = 1 used by AlipayPayTask and by PostAlipay's inner pay runnable, which
     * aliPaymHandler reads as a finished SDK call.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int CHECKPAY_OK = 11;
    private static final int CHECKPAY_FAIL = 12;
    private static final int SYSTEM_ERR = 13;
    private static final int WEB_SYSTEM_ERR = 14;
    /**
     * Matches the what = -1 that AlipayOrderTask and PostAlipay send when the order request
     * returns nothing.
     */
    private static final int NET_ERR = -1;

    /**
     * Created during activity construction on the main thread with no Looper argument, so it binds
     * to the main looper and PostWX's worker can hand results here for UI work.
     */
    Handler handelwx = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // PostWX puts the prepay JSON under the wxHandleMsg key, or an empty string when the
            // request returned nothing.
            Bundle bud = msg.getData();
            String _msg = bud.getString(getString(R.string.wxHandleMsg));
            Log.d("qwe", _msg);
            // An empty string means the network step failed: the activity ends with the network
            // error and the error is logged. Otherwise the JSON text goes to PrePayWX.
            if (_msg.isEmpty())//没成功
            {
                ErrEnd(getString(R.string.pay_err_net));
                VariableClass.crashLog(getString(R.string.pay_err_net));
            } else//成功
            {
                PrePayWX(_msg);
            }
        }
    };

    /**
     * Filter for a custom broadcast action; the receiver below reads a wx_backCode extra from that
     * broadcast.
     */
    IntentFilter wxfilter=new IntentFilter("jason.broadcast.action");
    BroadcastReceiver wxBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A backCode of "0" leads to a server check through CheckPay on the saved tradeOutID.
            // Any other code ends the activity with the pay-failed message.
            String backCode = intent.getExtras().get(getString(R.string.wx_backCode)).toString();
            Log.d("qwe ", intent.getExtras().get(getString(R.string.wx_backCode)).toString());
            if ("0".equals(backCode)) {
                // NotHave and ERR both end with the callback's message as the error. Only OK
                // removes the trade from the not-ok list, and it does so before OKEnd.
                PlayerData.getInst().CheckPay(context, VariableClass.tradeOutID, new PlayerData.ActionCheckPay() {
                    @Override
                    public void call(PlayerData.EActionCheckPay status, String str) {
                        switch (status) {
                            case OK: {
                                PlayerData.getInst().removeNotOkTradeList(PayActivity.this.getBaseContext(), VariableClass.tradeOutID);
                                PayActivity.this.OKEnd(str);
                                break;
                            }
                            case NotHave:
                            case ERR: {
                                PayActivity.this.ErrEnd(str);
                                break;
                            }
                        }
                    }
                });
            } else {
                PayActivity.this.ErrEnd(getString(R.string.pay_err_pay_fail));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this runs only after InitWXPay has registered it.
        if (isInitWXPay)
            unregisterReceiver(wxBroadcastReceiver);
    }

    private void PostWX() {
        // Read on the main thread before the worker starts and captured as finals for its run
        // method.
        final long phone = PlayerData.getInst().getPhone(PayActivity.this);
        final String deviceID = PlayerData.getInst().getDeviceID();
        final String productID = VariableClass.prePay.realmGet$id();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // A random UUID is appended as the query string, so every prepay request has a
                // distinct URL.
                String url = getString(R.string.cnServer) + getString(R.string.cnWXPrePay) + "?" + UUID.randomUUID().toString();
                Log.d("qwe wxPay", url);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("phone", phone);
                    jsonObj.put("deviceID", deviceID);
                    jsonObj.put("productID", productID);
                } catch (Exception e) {
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
                // Returns the whole reply as bytes; a null or empty result is treated as a network
                // failure and sent as an empty message.
                byte[] buf = Util.httpPost(url, jsonObj);
                if (buf != null && buf.length > 0) {
                    String content = new String(buf);
                    Log.e("get server pay params:", content);
                    try {
                        JSONObject json = new JSONObject(content);
                        // The trade number is stored globally before the message is sent, because
                        // PrePayWX, the broadcast receiver and CheckPay later read
                        // VariableClass.tradeOutID. If the reply is not JSON or lacks
                        // out_trade_no, the exception is reported and no message is sent.
                        VariableClass.tradeOutID = json.getString("out_trade_no");
                        Message msg = new Message();
                        Bundle bud = new Bundle();
                        bud.putString(getString(R.string.wxHandleMsg), json.toString());
                        msg.setData(bud);
                        handelwx.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        VariableClass.crashReport(e);
                    }
                } else {
                    Message msg = new Message();
                    Bundle bud = new Bundle();
                    bud.putString(getString(R.string.wxHandleMsg), "");
                    msg.setData(bud);
                    handelwx.sendMessage(msg);
                }
            }
        });

        // Returns at once; the outcome arrives later on handelwx.
        t.start();
    }


    /**
     * Turns the server's prepay JSON into a WeChat PayReq and sends it through api, which
     * InitWXPay must already have set. A reply containing retcode is a server error and ends the
     * activity with retmsg; a missing field or bad JSON ends it with the default error. The
     * returned text is only logged, and handelwx ignores it.
     */
    String PrePayWX(String content) {
        String msg = "";


        try {
            JSONObject json = new JSONObject(content);
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                msg = "正常调起支付";
                api.sendReq(req);


                // Once the request is sent, the trade is recorded as not yet confirmed; a later OK
                // from CheckPay in the broadcast receiver removes it.
                PlayerData.getInst().addNotOkTradeList(getBaseContext(), VariableClass.tradeOutID);
            } else {
                msg = "返回错误" + json.getString("retmsg");
                ErrEnd(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            VariableClass.crashReport(e);
            ErrEnd(getString(R.string.pay_err_def));
        }

        Log.d("qwe msg", msg);
        return msg;
    }

    /**
     * The first call creates and registers the WeChat API and registers wxBroadcastReceiver for
     * wxfilter. Later calls do nothing, which keeps the receiver from being registered twice.
     */
    private void InitWXPay() {
        if (!isInitWXPay) {
            isInitWXPay = true;
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.registerApp("YOUR_WX_APP_ID");

            //注册广播
            registerReceiver(wxBroadcastReceiver,wxfilter);//动态注册一个广播接收器
        }
    }
    ///////////////WX SDK end//////////////////////////////


    ///////////////AliPay///////////////////////////////
    @SuppressLint("HandlerLeak")
    Handler aliPaymHandler = new Handler() {
        // Runs on the main thread and acts on what = SDK_PAY_FLAG, which carries the SDK result
        // map, or on NET_ERR; any other value is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    payResult.getResultStatus();

                    // CheckPay on VariableClass.tradeOutID decides the outcome, whatever status
                    // the SDK map reported. OK ends with success and then drops the trade from the
                    // not-ok list; NotHave and ERR end with the callback's message.
                    PlayerData.getInst().CheckPay(getBaseContext(), VariableClass.tradeOutID, new PlayerData.ActionCheckPay() {
                        @Override
                        public void call(PlayerData.EActionCheckPay status, String str) {
                            switch (status) {
                                case OK: {
                                    OKEnd(str);

                                    PlayerData.getInst().removeNotOkTradeList(PayActivity.this.getBaseContext(), VariableClass.tradeOutID);

                                    break;
                                }
                                case NotHave:
                                case ERR: {
                                    ErrEnd(str);
                                    break;
                                }
                            }
                        }
                    });

                    break;
                }
                case NET_ERR: {
                    ErrEnd(getString(R.string.pay_err_net));
                    break;
                }
                default:
                    break;
            }
        }
    };

    //网络请求signOrder，完成支付
    private void PostAlipay() {
        // Read on the main thread and captured for the worker, as in PostWX.
        final long phone = PlayerData.getInst().getPhone(this);
        final String deviceID = PlayerData.getInst().getDeviceID();
        final String productID = VariableClass.prePay.realmGet$id();

        // Uses two threads: this one fetches the signed order string, then a second runs the
        // blocking payV2 call. Any exception here, including a reply shorter than two characters
        // breaking substring, is reported and sends no message.
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getString(R.string.cnServer) + getString(R.string.aliPrePayApi);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("phone", phone);
                    jsonObj.put("deviceID", deviceID);
                    jsonObj.put("productID", productID);

                    byte[] buf = Util.httpPost(url, jsonObj);

                    if (buf != null && buf.length > 0) {
                        // The reply is decoded as GBK here, whereas AlipayOrderTask uses the
                        // platform default charset.
                        String content = new String(buf, "GBK");
                        final String orderInfo = content.substring(1, content.length() - 1).replace("\\u0026", "&");
                        Log.d("qwe server pay params:", content + "\n" + orderInfo);

                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayActivity.this);
                                // Blocks until the Alipay payment flow returns a map of result
                                // fields.
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                //截取返回数据中的订单号
                                String reg = "out_trade_no%22%3A%22(.*?)%22";
                                // Matches the percent-encoded out_trade_no key and its quoted
                                // value inside orderInfo. The loop keeps the last match, so
                                // tradeOutID comes from the signed order string, not from the SDK
                                // result.
                                Pattern pattern = Pattern.compile(reg);
                                Matcher m = pattern.matcher(orderInfo);
                                while (m.find()) {
                                    VariableClass.tradeOutID = m.group(1);
                                    Log.d("qwe ", VariableClass.tradeOutID);
                                }

                                String tradeOutID = result.get("out_trade_no");

                                for (Map.Entry<String, String> entry : result.entrySet()) {
                                    Log.d("qwe", "Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                }

                                // The result field is parsed only as a JSON check; a parse failure
                                // is just reported and does not stop the payment message.
                                String jsonS = result.get("result");
                                try {
                                    JSONObject json = new JSONObject(jsonS);
                                    Log.d("qwe ", VariableClass.tradeOutID);
                                } catch (Exception ex) {
                                    VariableClass.crashReport(ex);
                                    ex.printStackTrace();
                                }

                                Log.d("qwe", String.valueOf(result.containsKey("out_trade_no")));
                                Log.d("qwe result", result.toString());

                                // The handler is messaged first and then the trade is saved as not
                                // yet confirmed; CheckPay's OK branch later removes it.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                aliPaymHandler.sendMessage(msg);
                                PlayerData.getInst().addNotOkTradeList(PayActivity.this.getBaseContext(), VariableClass.tradeOutID);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    }
                    //网络错误
                    else {
                        // A null or empty reply goes to the handler as NET_ERR, which ends the
                        // activity with the network error.
                        Message msg = new Message();
                        msg.what = NET_ERR;
                        aliPaymHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
            }
        });
        payThread.start();
    }

    /**
     * Builds the same WeChat PayReq as PrePayWX, but it neither records the trade nor ends the
     * activity. A retcode reply only changes the returned text, and an exception is only reported.
     */
    String PrePayAlipay(String content) {
        String msg = "";


        try {
            JSONObject json = new JSONObject(content);
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                msg = "正常调起支付";
                api.sendReq(req);
            } else {
                msg = "返回错误" + json.getString("retmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            VariableClass.crashReport(e);
        }

        Log.d("qwe msg", msg);
        return msg;
    }
    ///////////////AliPay end///////////////////////////////
}
