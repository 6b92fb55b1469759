/*
 * Runs the purchase of the product held in VariableClass.prePay through Alipay or WeChat Pay, and
 * reports the outcome to the caller through setResult. A button press in PayAdapter calls TryPay.
 * Each branch then posts phone, device ID and product ID to the server on a worker thread, and the
 * reply comes back to the main thread through a Handler. WeChat reports completion through the
 * broadcast registered in InitWXPay, and Alipay through aliPaymHandler. Both then call CheckPay to
 * verify the trade in VariableClass.tradeOutID, and every completed path ends in OKEnd or ErrEnd,
 * which clear the adapter's isSelect flag so the screen can close.
 */
package eng.monstarlab.Illyaalarm.pay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import eng.monstarlab.Illyaalarm.CommonHeaderView;
import eng.monstarlab.Illyaalarm.R;
import eng.monstarlab.Illyaalarm.aliPayApi.PayResult;
import eng.monstarlab.Illyaalarm.dataModel.EPayStatus;
import eng.monstarlab.Illyaalarm.dataModel.MPurchaseObj;
import eng.monstarlab.Illyaalarm.etc.CommonDialogFragment;
import eng.monstarlab.Illyaalarm.etc.PlayerData;
import eng.monstarlab.Illyaalarm.etc.VariableClass;
import eng.monstarlab.Illyaalarm.etc.ZUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PayActivity extends AppCompatActivity implements CommonHeaderView.CommonHeaderViewListener {
    //服务器模式
    final boolean isServerCheck = true;

    /**
     * TryPay compares this with the value from getWXAppSupportAPI(); a lower value only shows a
     * toast and does not end the activity.
     */
    private static final int MIN_SUPPORTED_VERSION = 0x21020001;

    /**
     * This is the what-code that aliPaymHandler turns into a network-error ending when the Alipay
     * prepay request gets no reply.
     */
    private static final int NET_ERR = -1;
    private static final int CHECKPAY_FAIL = 12;
    private static final int CHECKPAY_OK = 11;
    private static final int SYSTEM_ERR = 13;
    private static final int WEB_SYSTEM_ERR = 14;

    /**
     * This is the what-code that carries the result map from Alipay's payV2 to aliPaymHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    //支付宝参数
    private static final String aliPayAppID = "ALIPAY_APP_ID";
    public static final String APPID = "ALIPAY_APP_ID";
    // 私钥
    public static final String RSA2_PRIVATE = "";
    public static final String RSA_PRIVATE = "";

    private ListView payListView = null;
    private PayAdapter payAdapter = null;
    private IWXAPI api;

    /**
     * It is copied from VariableClass.prePay in onCreate and only its price is read here; the post
     * methods read VariableClass.prePay directly.
     */
    private MPurchaseObj mPurchaseObj;

    @Override
    public void headerBack() {
        // finishAndRemoveTask exists only from API 21, so older versions fall back to finish; both
        // overrides ignore the call while a payment is in progress.
        if(Build.VERSION.SDK_INT < 21){
            finish();
        }else{
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VariableClass.dbg(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.setContentView(R.layout.activity_pay);

        RelativeLayout pay_base = findViewById(R.id.pay_base);
        pay_base.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        CommonHeaderView headerView = findViewById(R.id.commonHeader);
        headerView.setHeaderTitle(getString(R.string.header_title_pay));
        headerView.setBackButtonListener(this);

        payListView = (ListView) findViewById(R.id.pay_listview);
        payAdapter = new PayAdapter(this);
        payListView.setAdapter(payAdapter);

        // VariableClass.prePay must be set before this activity starts, since a null value throws
        // on the next line.
        mPurchaseObj = VariableClass.prePay;

        TextView pay_price = findViewById(R.id.pay_price);
        pay_price.setText(mPurchaseObj.realmGet$price());
        pay_price.setVisibility(View.INVISIBLE);

        // InitWXPay runs whichever method is picked, so api already exists when TryPay checks the
        // WeChat install and version.
        InitWXPay();
    }


    @Override
    public void finish() {
        // While isSelect is true, after a pay button press, back navigation cannot close the
        // screen; OKEnd and ErrEnd clear the flag before calling finish.
        if(!payAdapter.isSelect){
            super.finish();
        }
    }

    @TargetApi(21)
    @Override
    public void finishAndRemoveTask() {
        if(!payAdapter.isSelect){
            super.finishAndRemoveTask();
        }
    }

    public void TryPay(boolean isalipay){
        if(isalipay){
            PostAlipay();
        }else {
            // A missing WeChat app ends the screen with a failure result, while a version below
            // MIN_SUPPORTED_VERSION only shows a toast.
            if (!api.isWXAppInstalled()) {
                ErrEnd("没有安装微信");
            } else if(api.getWXAppSupportAPI() >= MIN_SUPPORTED_VERSION) {
                PostWX();
            }else{
                Toast.makeText(this, String.valueOf("微信版本过于古老"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On failure the result code is still RESULT_OK, and the outcome is carried only in the
     * pay_status extra as EPayStatus.fail, so callers must read the extra.
     */
    void ErrEnd(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.pay_status), EPayStatus.fail.toString());
        this.setResult(RESULT_OK, intent);
        // The flag must be cleared first, otherwise the overridden finish methods ignore the call
        // and the screen stays open.
        payAdapter.isSelect = false;

        if(Build.VERSION.SDK_INT < 21){
            finish();
        }else{
            finishAndRemoveTask();
        }
    }

    void OKEnd(String PKey){
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        //有初始tradeID，后面检查请求后会在确认端卡订单返回时被删除，所以这里需要删除
        //如果没有初始tradeID，后面不会删，所以不需要删除
        //不管有没有绑定账号，都从这里删除
        PlayerData.getInst().removeNotOkTradeList(getBaseContext(), VariableClass.tradeOutID);

        if(PlayerData.getInst().getPhone(getBaseContext()) == 0L){ //判断没有绑定，添加订单到列表
            PlayerData.getInst().addOkTradeList(getBaseContext(), VariableClass.tradeOutID);
        }

        Intent intent = new Intent();
        // On success the pay_status extra carries EPayStatus.ok and the productID extra carries
        // the product key that CheckPay returned.
        intent.putExtra(getString(R.string.pay_status), EPayStatus.ok.toString());
        intent.putExtra(getString(R.string.productID), PKey);
        this.setResult(RESULT_OK, intent);

        payAdapter.isSelect = false;

        if(Build.VERSION.SDK_INT < 21){
            finish();
        }else{
            finishAndRemoveTask();
        }
    }

    private void PostWX(){
        // These values are read on the calling thread and captured as finals for the worker
        // thread, which does the network post off the main thread.
        final long phone = PlayerData.getInst().getPhone(this);
        final String deviceID = PlayerData.getInst().getDeviceID();
        final String productID = VariableClass.prePay.realmGet$id();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String link = getString(R.string.cnServer) + getString(R.string.cnWXPrePay);
                Log.d("qwe wxPay", link);

                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("phone", phone);
                    jsonParam.put("deviceID", deviceID);
                    jsonParam.put("productID", productID);
                    // ZUtils.MD is applied after all three fields are in place, so new fields must
                    // be added before this call.
                    ZUtils.MD(jsonParam);
                }catch (Exception e){
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
                // A null or empty reply is treated as a network failure and forwarded below as an
                // empty string.
                byte[] rlst = Util.httpPost(link, jsonParam);
                if(rlst != null && rlst.length > 0){
                    String msg = new String(rlst);
                    Log.d("get server pay params:", msg);

                    try {
                        JSONObject resultJson = new JSONObject(msg);

                        // The trade ID is stored before the handler runs, so that PrePayWX and the
                        // later CheckPay both refer to this order.
                        VariableClass.tradeOutID = resultJson.getString("out_trade_no");
                        Message msg1 = new Message();
                        Bundle bundle = new Bundle();
                        String handleMsg = resultJson.toString();
                        bundle.putString(getString(R.string.wxHandleMsg), handleMsg);
                        msg1.setData(bundle);
                        handelwx.sendMessage(msg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        VariableClass.crashReport(e);
                    }
                }else{
                    Message msg1 = new Message();
                    Bundle bundle = new Bundle();
                    // The empty string is the signal that handelwx reads as a network error.
                    String handleMsg = "";
                    bundle.putString(getString(R.string.wxHandleMsg), handleMsg);
                    msg1.setData(bundle);
                    handelwx.sendMessage(msg1);
                }
            }
        });
        t.start();
    }
    /**
     * The handler is created during activity construction, so it runs on the main thread, and
     * ErrEnd and the WeChat SDK call happen there.
     */
    Handler handelwx = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String handleMsg = msg.getData().getString(getString(R.string.wxHandleMsg));

            Log.d("qwe _msg", handleMsg);
            if(handleMsg.isEmpty()){
                ErrEnd(getString(R.string.pay_err_net));
                VariableClass.crashLog(getString(R.string.pay_err_net));
            }else{
                PrePayWX(handleMsg);
            }
        }
    };

    /**
     * A reply carrying retcode counts as a server error, and its retmsg ends the screen. Otherwise
     * the reply fields are copied into a PayReq and the WeChat app is launched. A missing key
     * throws and ends the screen with the generic error message.
     */
    String PrePayWX(String msg) {
        String retmsg = "";

        try {
            Log.d("qwe content", msg);
            JSONObject json = new JSONObject(msg);

            if(null != json && !json.has("retcode") ){
                PayReq req = new PayReq();
                req.appId			= json.getString("appid");
                req.partnerId		= json.getString("partnerid");
                req.prepayId		= json.getString("prepayid");
                req.nonceStr		= json.getString("noncestr");
                req.timeStamp		= json.getString("timestamp");
                req.packageValue	= json.getString("package");
                req.sign			= json.getString("sign");
                req.extData			= "app data"; // optional
                retmsg = "正常调起支付";

                api.sendReq(req);

                // The trade is recorded as not yet confirmed after the launch; OKEnd later removes
                // it from that list.
                PlayerData.getInst().addNotOkTradeList(getBaseContext(), VariableClass.tradeOutID);
            }else{
                retmsg = "返回错误" + json.getString("retmsg");
                ErrEnd(retmsg);
            }
        }catch(Exception e){
            e.printStackTrace();
            VariableClass.crashReport(e);

            ErrEnd(getString(R.string.pay_err_def));
        }

        Log.d("qwe msg", retmsg);
        return retmsg;
    }

    private void CheckPay(){
        // PlayerData verifies the stored trade ID. OK ends with success, while NotHave and ERR
        // both offer a retry dialog and pass PKey on as the message for a later failure.
        PlayerData.getInst().CheckPay(getBaseContext(), VariableClass.tradeOutID, new PlayerData.ActionCheckPay() {
            @Override
            public void call(PlayerData.EActionCheckPay status, String PKey) {
                switch (status){
                    case OK:
                        OKEnd(PKey);
                        break;
                    case NotHave:
                        AskRecheckPay(PKey);
                        break;
                    case ERR:
                        AskRecheckPay(PKey);
                        break;
                }
            }
        }, true);
    }

    private void AskRecheckPay(final String errMsg){
        // A one-element array lets the anonymous listener change the flag. Pressing OK starts
        // another check and marks the dialog so that its dismissal does not end the screen.
        final boolean[] isCheck = {false};
        CommonDialogFragment alert = CommonDialogFragment.newInstance(getString(R.string.dialog_checkOrderErr), CommonDialogFragment.DialogType.ok_cancel);
        alert.setListenerFragment(new CommonDialogFragment.CommonDialogListener2(){
            @Override
            public void onOKClick() {
                CheckPay();
                isCheck[0] = true;
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onDismiss() {
                // Any dismissal without OK, including cancel, ends the screen with a failure
                // carrying errMsg.
                if(!isCheck[0])
                {
                    ErrEnd(errMsg);
                }
            }
        });

        alert.isPauseClose = false;
        alert.show(getSupportFragmentManager(), "");
    }

    BroadcastReceiver broadcastReceiver;
    IntentFilter filter;
    private boolean isInitWXPay = false;
    private void InitWXPay(){
        // The guard prevents a second registration, and onDestroy unregisters only when the
        // receiver was registered.
        if(isInitWXPay) return;
        isInitWXPay = true;
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("WX_APP_ID");
        //初始化广播
        filter = new IntentFilter("jason.broadcast.action");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg1 = intent.getExtras().get(getString(R.string.wx_backCode)).toString();
                Log.d("qwe wx_backCode", msg1);
                // Code "0" is WeChat's success code and still needs server verification; any other
                // code ends the screen as a payment failure.
                if(msg1.equals("0")){
                    CheckPay();
                }else{
                    ErrEnd(getString(R.string.pay_err_pay_fail));
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isInitWXPay){
            unregisterReceiver(broadcastReceiver);
        }
    }


    //************************** 阿里支付 *********************************

    private void PostAlipay(){
        final long phone_alip = PlayerData.getInst().getPhone(this);
        final String deviceID_alip = PlayerData.getInst().getDeviceID();
        final String productID_alip = VariableClass.prePay.realmGet$id();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String link = getString(R.string.cnServer) + getString(R.string.aliPrePayApi);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("phone", phone_alip);
                    jsonParam.put("deviceID", deviceID_alip);
                    jsonParam.put("productID", productID_alip);
                    ZUtils.MD(jsonParam);
                    byte[] rlst = Util.httpPost(link, jsonParam);
                    if (rlst != null && rlst.length > 0) {
                        // The reply is decoded as GBK and arrives as a JSON-quoted string.
                        String msg = new String(rlst, "GBK");

                        // 去掉首尾引号并还原转义的 &
                        final String orderInfo = msg.substring(1, msg.length() - 1).replace("\\u0026", "&");

                        Log.d("qwe server pay params:", msg + "\n" + orderInfo);

                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayActivity.this);
                                // payV2 blocks until the user leaves the Alipay flow, which is why
                                // it runs on a separate thread; true asks the SDK to show its
                                // loading indicator.
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                // The trade number is taken from the URL-encoded order string,
                                // where %22 is a quote and %3A a colon, so this matches
                                // out_trade_no":"X"; if there are several matches, the last one is
                                // kept.
                                String regex2 = "out_trade_no%22%3A%22(.*?)%22";
                                Pattern pattern2 = Pattern.compile(regex2);
                                Matcher matcher2 = pattern2.matcher(orderInfo);
                                while (matcher2.find()) {
                                    VariableClass.tradeOutID = matcher2.group(1);
                                }
                                String querytradeNo = result.get("out_trade_no");


                                Log.d("qwe result", result.toString());

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The result is handed to the main thread before the trade is
                                // recorded as not yet confirmed on this worker thread.
                                aliPaymHandler.sendMessage(msg);

                                //支付后有一个支付过程，当用户手动回到android APP后，无法直接从onCreate取到out_trade_no，所以需要防止丢单
                                //如果第一次支付失败需要清除，不能重复记录
                                PlayerData.getInst().addNotOkTradeList(getBaseContext(), VariableClass.tradeOutID);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Message msg1 = new Message();
                        msg1.what = NET_ERR;
                        // An empty reply reaches the handler as NET_ERR, which ends the screen
                        // with the network error message.
                        aliPaymHandler.sendMessage(msg1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
            }
        });
        t.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler aliPaymHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // 不论同步状态如何，都以服务端的订单校验为准
                    CheckPay();
                    break;
                }
                case NET_ERR:
                    ErrEnd(getString(R.string.pay_err_net));
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * It parses the same reply format as PrePayWX and sends a WeChat PayReq, but unlike PrePayWX
     * it neither ends the screen nor records the trade.
     */
    String PrePayAlipay(String msg) {
        String retmsg = "";

        try {
            JSONObject json = new JSONObject(msg);

            if(null != json && !json.has("retcode") ){
                PayReq req = new PayReq();
                req.appId			= json.getString("appid");
                req.partnerId		= json.getString("partnerid");
                req.prepayId		= json.getString("prepayid");
                req.nonceStr		= json.getString("noncestr");
                req.timeStamp		= json.getString("timestamp");
                req.packageValue	= json.getString("package");
                req.sign			= json.getString("sign");
                req.extData			= "app data"; // optional
                retmsg = "正常调起支付";

                api.sendReq(req);
            }else{
                retmsg = "返回错误" + json.getString("retmsg");
            }
        }catch(Exception e){
            e.printStackTrace();
            VariableClass.crashReport(e);
        }

        Log.d("qwe msg", retmsg);
        return retmsg;
    }

}
