/*
 * Stores the signed-in phone number and two pipe-separated lists of trade ids in
 * SharedPreferences, talks to a server over HTTP POST to request login codes, sign in, check
 * orders and check the session, and writes purchase unlock state into the Realm database. Each
 * network call runs on a new Thread and posts a Message to a Handler, whose handleMessage runs the
 * callback stored in a field. The context and callback fields are instance state that each call of
 * the same kind overwrites, so a reply reaches whichever callback was stored last. Every
 * preference method calls check(Context) before touching dataStore or editor. A successful login
 * unlocks each product the server returns through SetPurchase and clears both lists; LoginOut
 * revokes the unlocked content, resets the phone to 0 and clears the lists.
 */
package com.fenridor.Illyaalarm.etc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import com.fenridor.Illyaalarm.pay.Util;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.ZUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerData {

    /**
     * Message.what codes for the three Handlers below: LOGIN_OK and ERRMSG are handled only by
     * LoginInmHandler, the CHECKPAY codes by checkPaymHandler, and APIOK/APIFAILE by
     * checkLoginmHandler, while SYSTEM_ERR and WEB_SYSTEM_ERR are sent by all three request
     * methods.
     */
    private static final int LOGIN_OK = 10;

    private static final int CHECKPAY_OK = 11;
    private static final int CHECKPAY_FAIL = 12;

    private static final int SYSTEM_ERR = 13;
    private static final int WEB_SYSTEM_ERR = 14;
    private static final int ERRMSG = 15;

    private static final int APIOK = 16;
    private static final int APIFAILE = 17;

    /**
     * Remaining retries for CheckPay: set to 2 or 0 by the boolean overload and decremented by the
     * retry timer task; the retry test reads this field rather than the int argument.
     */
    int mRetry;

    /**
     * The single instance, created by the first getInst call.
     */
    static PlayerData _inst;

    /**
     * Result callback for CheckPay: the string is the product id on OK and a message for NotHave
     * or ERR.
     */
    public interface ActionCheckPay {
        void call(EActionCheckPay re, String stringParm);
    }

    /**
     * Result callback for CheckLogin: true when the server reply has no error message.
     */
    public interface ActionOk {
        void ok(boolean isOk);
    }

    public interface ActionLoginIn {
        void call(EActionLoginIn re, String stringParm);
    }

    /**
     * ERR covers unparsable replies and network failures; server-reported errors arrive as ERR
     * with the server's own message text.
     */
    public enum EActionLoginIn {
        ERR, OK
    }

    /**
     * NotHave is reported when the server reply carries an error message; ERR when the reply could
     * not be parsed or no reply arrived.
     */
    public enum EActionCheckPay {
        NotHave, ERR, OK
    }

    /**
     * Lazily creates the instance; the Handler fields are built here, and a no-argument Handler
     * binds to the creating thread's Looper, so the first call must come from a thread that has
     * one, such as the main thread.
     */
    public static PlayerData getInst() {
        if ( _inst == null) {
            _inst = new PlayerData();
        }
        return _inst;
    }

    /**
     * Cached phone number; 0 means nobody is signed in (LoginOut writes 0, and CheckLogin does
     * nothing when it reads 0).
     */
    long phone = 0;
    SharedPreferences dataStore;
    SharedPreferences.Editor editor;

    /**
     * Opens the preference file once, named by a string resource, and keeps one editor for every
     * later write; later calls reuse the file opened with the first Context.
     */
    void check(Context Context) {
        if (dataStore == null) {

            dataStore = Context.getSharedPreferences(
                    Context.getResources().getString(R.string.player_data),
                    Context.MODE_PRIVATE
            );

            editor = dataStore.edit();
        }
    }

    /**
     * Rereads the stored value on every call and refreshes the cached field; returns 0 when
     * nothing was stored.
     */
    public long getPhone(Context context) {
        check(context);
        phone = dataStore.getLong(context.getResources().getString(R.string.player_data_phone), 0);
        return phone;
    }

    /**
     * Returns the raw stored string, with entries joined by "|", or "" when empty; LoginIn sends
     * it to the server as-is.
     */
    String getOkTradeList(Context context) {
        check(context);
        String ret = dataStore.getString(context.getResources().getString(R.string.player_data_trade_out_OK), "");
        Log.d("getOkTradeList", ret);
        return ret;
    }

    /**
     * Appends one trade id to the ok list that LoginIn later sends to the server.
     */
    public void addOkTradeList(Context context, String data) {
        Log.d("qwe", "addOkTradeList: " +  data);
        check(context);

        String list = dataStore.getString(context.getResources().getString(
                R.string.player_data_trade_out_OK
                ), "");

        // A stored value shorter than 5 characters is replaced instead of appended to: with "abc"
        // stored, adding "order2" leaves "order2"; with "order1" stored, it gives "order1|order2".
        if (!list.equals("") && list.length() >= 5) {
            list += "|" + data;
        } else {
            list = data;
        }

        Log.d("qwe set", list);
        editor.putString(context.getString(R.string.player_data_trade_out_OK), list);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    /**
     * Called after the server has accepted the trades (login) and on logout.
     */
    public void clearOkTradeList(Context context) {
        Log.d("qwe", "clearOkTradeList: " );
        check(context);
        editor.putString(context.getString(R.string.player_data_trade_out_OK), "");
        editor.commit();
    }

    /**
     * Returns null rather than an empty array when nothing is stored; the -1 limit keeps trailing
     * empty entries, so "a||b|" splits into "a", "", "b", "".
     */
    String[] getNotOkTradeList(Context context) {
        check(context);
        String data = dataStore.getString(context.getResources().getString(R.string.player_data_trade_out_notOK),  "");

        if (data.equals("")) {
            return null;
        } else {
            return data.split("\\|", -1);
        }
    }

    /**
     * Appends one trade id to the not-ok list that ReCheckOrder works through, using the same
     * 5-character replace rule as addOkTradeList.
     */
    public void addNotOkTradeList(Context context, String data) {
        Log.d("qwe", "addNotOkTradeList: " + data);
        check(context);

        String list = dataStore.getString(context.getResources().getString(R.string.player_data_trade_out_notOK), "");

        if (!list.equals("") && list.length() >= 5) {
            list += "|" + data;
        } else {
            list = data;
        }

        Log.d("qwe", "set NotOkTradeList: " + list);
        editor.putString(context.getString(R.string.player_data_trade_out_notOK), list);
        editor.commit();
    }

    /**
     * Rebuilds the list without any entry equal to id, so duplicates all go at once: "a|b|a" with
     * id "a" becomes "b"; with no stored list it writes "".
     */
    public void removeNotOkTradeList(Context context, String id) {
        check(context);
        String[] list = getNotOkTradeList(context);
        String trade = "";

        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                if (!list[i].equals(id)) {
                    // The separator goes in only after the first kept entry, so the result never
                    // starts with "|".
                    if (!trade.equals("")) {
                        trade += "|";
                    }
                    trade += list[i];
                }
            }
        }
        editor.putString(context.getString(R.string.player_data_trade_out_notOK), trade);
        editor.commit();
    }

    public void clearNotOkTradeList(Context context) {
        check(context);
        editor.putString(context.getString(R.string.player_data_trade_out_notOK), "");
        editor.commit();
    }

    /**
     * Delegates entirely to ZUtils; sent with login and session-check requests.
     */
    public String getDeviceID() {
        return ZUtils.getUniquePsuedoID();
    }

    /**
     * Updates both the cached field and the stored value; LOGIN_OK and LoginOut are the callers
     * shown here.
     */
    public void setPhone(Context context, long phone) {
        this.phone = phone;
        check(context);
        editor.putLong(context.getResources().getString(R.string.player_data_phone), this.phone);
        editor.commit();
    }

    /**
     * Last Context passed to GetLoginCode, LoginIn, _CheckPay, ReCheckOrder or CheckLogin; the
     * handlers and worker threads read it.
     */
    Context context;

    /**
     * Shows the server's error text as a long Toast on the Handler's thread, since a Toast cannot
     * be shown from the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler GetLoginCodeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Asks the server for a login code for the phone, which is passed through ZUtils.Encode first.
     * Only an error reply produces visible output (a Toast); a successful reply or a failed
     * request is just logged or ignored.
     */
    public void GetLoginCode(Context context, final long phone) {
        this.context = context;
        this.phone = phone;
        // The request runs on a new thread because Android forbids network access on the main
        // thread.
        new Thread(new Runnable() {
            public void run() {
                String url = context.getString(R.string.cnServer)
                        + context.getString(R.string.getLoginCodeApi);
                byte[] re;
                JSONObject json = new JSONObject();
                try {
                    json.put(context.getString(R.string.getLoginCodeApiArg), ZUtils.Encode(phone));
                    ZUtils.MD(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
                Log.d("qwe GetLoginCode", "url" + url + "\n" + json.toString());
                re = Util.httpPost(url, json);
                // A null or empty body counts as no reply, and nothing is reported to the user in
                // that case.
                if (re != null && re.length > 0) {
                    String res = new String(re);
                    try {
                        JSONObject jobj = new JSONObject(res);
                        // The presence of the error key alone marks the reply as a failure,
                        // whatever else it contains.
                        if (jobj.has(context.getString(R.string.errMsg))) {
                            Message msg = new Message();
                            msg.obj = jobj.getString(context.getString(R.string.errMsg));
                            GetLoginCodeHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("qwe GetLoginCode Back", res);
                }
            }
        }).start();
    }

    /**
     * Callback for the LoginIn currently in progress; each LoginIn call replaces it.
     */
    ActionLoginIn backLoginIn;

    @SuppressLint("HandlerLeak")
    private Handler LoginInmHandler = new Handler() {
        // Runs on the Handler's thread. For LOGIN_OK, objs[0] is the list of product ids and
        // objs[1] is the phone, which is persisted only here, after the server has accepted the
        // login.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOGIN_OK :
                    Object[] objs = ((Object[])msg.obj);
                    List<String> list = (List<String>) objs[0];

                    PlayerData.getInst().setPhone( context, (Long) objs[1] );
                    for ( int i = 0 ; i < list.size() ; i++ ) {
                        // An unknown id gives an object that SetPurchase treats as null: it only
                        // logs the id and unlocks nothing.
                        MPurchaseObj obj = MasterDataManager.GetCategoryByID( list.get( i ) );
                        SetPurchase(context, obj, true);
                    }
                    // Both lists are cleared because the server has now returned the account's
                    // trades.
                    clearOkTradeList(context);
                    clearNotOkTradeList(context);
                    backLoginIn.call(EActionLoginIn.OK, "登录成功");
                    break;
                case SYSTEM_ERR:
                    backLoginIn.call(EActionLoginIn.ERR, "数据解析错误");
                    break;
                case WEB_SYSTEM_ERR:
                    backLoginIn.call(EActionLoginIn.ERR, "服务器错误");
                    break;
                case ERRMSG :
                    backLoginIn.call(EActionLoginIn.ERR, msg.obj.toString());
                    break;
            }
        };
    };

    /**
     * Signs in with phone and code, sending the device id and the ok-trade list read before the
     * thread starts. The reply is routed as follows: an error key gives ERRMSG with the server
     * text, a "trades" array gives LOGIN_OK, any parsing exception gives SYSTEM_ERR, and an empty
     * or missing reply gives WEB_SYSTEM_ERR.
     */
    public void LoginIn(Context context, final long phone, final String code, ActionLoginIn back) {
        this.backLoginIn = back;
        this.context = context;
        this.phone = phone;
        Log.d("qwe  ", "loginin : " + this.phone);
        final String okList = getOkTradeList(this.context);
        new Thread(new Runnable() {
            public void run() {
                String url = context.getString(R.string.cnServer)
                        + context.getString(R.string.loginApi);
                byte[] re;
                JSONObject json = new JSONObject();
                try {
                    json.put(context.getString(R.string.deviceID), getDeviceID());
                    json.put(context.getString(R.string.getLoginCodeApiArg), phone);
                    json.put(context.getString(R.string.msg_code), code);
                    json.put(context.getString(R.string.trades), okList);
                    ZUtils.MD(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
                Log.d("qwe LoginIn", url);
                re = Util.httpPost(url, json);
                if (re != null && re.length > 0) {
                    String res = new String(re);

                    Log.d("qwe LoginIn Back", res);
                    try {
                        JSONObject jobj = new JSONObject(res);

                        if (jobj.has(context.getString(R.string.errMsg))) {
                            Message msg = new Message();
                            msg.what = ERRMSG;
                            msg.obj = jobj.getString(context.getString(R.string.errMsg));
                            LoginInmHandler.sendMessage(msg);
                        } else {
                            // A missing "trades" key throws JSONException, and a non-array value
                            // throws ClassCastException; the catch below turns either one into
                            // SYSTEM_ERR.
                            JSONArray arr = (JSONArray) jobj.get("trades");
                            List<String> list = new ArrayList<String>();

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                // Entries without product_id are skipped, so a reply with an empty
                                // array still logs in with nothing to unlock.
                                if (obj.has("product_id")) {
                                    list.add((String) obj.getString("product_id"));
                                }
                            }
                            Message msg = new Message();
                            msg.what = LOGIN_OK;
                            // Carries the value of the phone field at this moment, which the
                            // handler then stores with setPhone.
                            msg.obj = new Object[]{list, PlayerData.this.phone};
                            LoginInmHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        VariableClass.crashReport(e);
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = SYSTEM_ERR;
                        LoginInmHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = WEB_SYSTEM_ERR;
                    LoginInmHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Signs out locally with no server call. It revokes each set pack flag from 1 to 9 and the
     * daydayup and soine flags through SetPurchase (revoking daydayup also resets stamp progress),
     * then sets the phone to 0 and empties both trade lists.
     */
    public void LoginOut(Context context) {
        PurchaseHistory history = VariableClass.getRealm(context).where(PurchaseHistory.class).findFirst();
        for (int i = 1; i <= 9; i++) {
            if (history.isIfPack(i)) {
                SetPurchase(context, MasterDataManager.GetPackCategory(i), false);
            }
        }
        if (history.isDaydayup()) {
            SetPurchase(context, MasterDataManager.GetCategory(ECategory.daydayup), false);
        }
        if (history.isSoine()) {
            SetPurchase(context, MasterDataManager.GetCategory(ECategory.soine), false);
        }
        setPhone(context, 0);
        clearOkTradeList(context);
        clearNotOkTradeList(context);
    }

    /**
     * Only writes a log line.
     */
    public void ReRefreshPlayerPurchaseData(Context context) {
        Log.d("qwe ", "恢复");
    }

    void _ReRefreshPlayerPurchaseData() {

    }

    /**
     * Runs a single attempt with no retries.
     */
    public void CheckPay(Context context, String id, ActionCheckPay back) {
        CheckPay(context, id, back, false);
    }
    /**
     * With ifRetry, mRetry starts at 2, which allows up to 3 requests in all. For example, if all
     * three fail, the first failure retries with mRetry 1, the second with mRetry 0, and the third
     * is passed on to back.
     */
    public void CheckPay(Context context, String id, ActionCheckPay back, boolean ifRetry) {
        if (ifRetry) {
            mRetry = 2;
            CheckPay(context, id, back, mRetry);
        } else {
            mRetry = 0;
            CheckPay(context, id, back, mRetry);
        }
    }

    public void CheckPay(Context context, String id, ActionCheckPay back, int retry) {
        final Context _context = context;
        final String _id = id;
        final ActionCheckPay _back = back;
        // Wraps the caller's callback: OK is passed through at once, and any other result is
        // retried after 1200 ms while mRetry is above 0.
        _CheckPay(context, id, new ActionCheckPay() {
            @Override
            public void call(EActionCheckPay re, String stringParm) {
                if (mRetry  > 0) {

                    if (re.equals(EActionCheckPay.OK)) {
                        _back.call(re, stringParm);
                    } else {
                        TimerTask timetask =  new TimerTask() {
                            @Override
                            public void run() {
                                // The pre-decrement makes the next attempt see one fewer retry;
                                // the call runs on the Timer's thread, but the result still
                                // arrives through checkPaymHandler.
                                CheckPay(_context, _id, _back, --mRetry);
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(timetask, 1200);
                    }

                } else {
                    _back.call(re, stringParm);
                }
            }
        });
    }

    /**
     * Stores back in the shared field for checkPaymHandler, then posts the trade id under the
     * trades key. An error reply becomes CHECKPAY_FAIL and the server text is not passed on;
     * otherwise the product id from the reply is returned.
     */
    void _CheckPay(Context context, final String id, ActionCheckPay back) {
        this.back = back;
        this.context = context;
        new Thread(new Runnable() {
            public void run() {
                String url = PlayerData.this.context.getString(R.string.cnServer)
                        + PlayerData.this.context.getString(R.string.cnGetTradeInfo);
                byte[] re;
                JSONObject json = new JSONObject();
                try {
                    json.put(PlayerData.this.context.getString(R.string.trades), id);
                    ZUtils.MD(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    VariableClass.crashReport(e);
                }
                Log.d("qwe CheckPay", json.toString());
                re = Util.httpPost(url, json);
                if (re != null && re.length > 0) {
                    String res = new String(re);

                    Log.d("qwe CheckPay Back", res);
                    try {
                        JSONObject jobj = new JSONObject(res);

                        if (jobj.has(PlayerData.this.context.getString(R.string.errMsg))) {
                            Message msg = new Message();
                            msg.what = CHECKPAY_FAIL;
                            msg.obj = jobj.getString(PlayerData.this.context.getString(R.string.errMsg));
                            checkPaymHandler.sendMessage(msg);
                        } else {

                            // getString throws when the product id key is absent, so the reply is
                            // reported as SYSTEM_ERR instead of OK.
                            String productId = jobj.getString(
                                    PlayerData.this.context.getString(R.string.productID)
                            );


                            Message msg = new Message();
                            msg.what = CHECKPAY_OK;
                            msg.obj = productId;
                            checkPaymHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        VariableClass.crashReport(e);
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = SYSTEM_ERR;
                        checkPaymHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = WEB_SYSTEM_ERR;
                    checkPaymHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Callback for the latest _CheckPay; during retries it holds CheckPay's wrapper, not the
     * caller's callback.
     */
    ActionCheckPay back;

    @SuppressLint("HandlerLeak")
    private Handler checkPaymHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHECKPAY_OK :
                    back.call(EActionCheckPay.OK, msg.obj.toString());
                    break;
                case CHECKPAY_FAIL :
                    // The server's error text in msg.obj is replaced with a fixed string resource.
                    back.call(EActionCheckPay.NotHave, context.getString(R.string.pay_err_pay_fail));
                    break;
                case SYSTEM_ERR:
                    back.call(EActionCheckPay.ERR, "数据解析错误");
                    break;
                case WEB_SYSTEM_ERR:
                    back.call(EActionCheckPay.ERR, "服务器错误");
                    break;
            }
        }
    };

    /**
     * Callback for the latest CheckLogin call.
     */
    ActionOk checkLoginBack;

    @SuppressLint("HandlerLeak")
    private Handler checkLoginmHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case APIOK:
                    checkLoginBack.ok(true);
                    break;
                case APIFAILE:
                    checkLoginBack.ok(false);
                    break;
            }
        };
    };

    /**
     * Checks the last id in the not-ok list with a single CheckPay attempt. OK removes the id and
     * unlocks the returned product; NotHave removes it only when notHaveRemove is set; ERR keeps
     * it.
     */
    public void ReCheckOrder(Context context, final boolean notHaveRemove) {
        Log.d("qwe ", "ReCheckOrder");
        this.context = context;
        final String[] ss = getNotOkTradeList(context);
        if (ss != null && ss.length > 0) {
            // The last entry is taken, so with "a|b" stored, "b" is checked first.
            String _id = ss[ss.length - 1];
            CheckPay(context, _id, new ActionCheckPay() {
                @Override
                public void call(EActionCheckPay re, String stringParm) {
                    switch (re) {
                        case OK:
                            removeNotOkTradeList(context, _id);

                            // stringParm is the product id from the server reply, not the trade id
                            // that was checked.
                            MPurchaseObj obj = MasterDataManager.GetCategoryByID(stringParm.toString());

                            SetPurchase(context, obj, true);

                            break;
                        case NotHave: {
                            if (notHaveRemove) {
                                removeNotOkTradeList(context, _id);
                            }
                        }
                        break;
                    }
                    // The length is the list as read before the check; the recursive call rereads
                    // the list, so with "a|b" and b removed the next pass checks "a" and stops,
                    // because that list had length 1.
                    if (ss.length > 1) {
                        ReCheckOrder(context, notHaveRemove);
                    }
                }
            });
        }
    }

    /**
     * Does nothing, and never calls checkLoginBack, when no phone is stored. Otherwise it posts
     * the phone and device id and reports ok(false) on an error reply or ok(true) on any other
     * parsable reply.
     */
    public void CheckLogin(Context context, ActionOk checkLoginBack) {
        this.checkLoginBack = checkLoginBack;
        this.context = context;

        if (getPhone(this.context) != 0) {
            new Thread(new Runnable() {
                public void run() {
                    String url = context.getString(R.string.cnServer)
                            + context.getString(R.string.cnCheckUserApi);
                    byte[] re = null;
                    JSONObject json = new JSONObject();
                    try {
                        json.put(context.getString(R.string.phone), getPhone(context));
                        json.put(context.getString(R.string.deviceID), getDeviceID());
                        ZUtils.MD(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        VariableClass.crashReport(e);

                    }
                    re = Util.httpPost(url, json);

                    Log.d("qwe CheckLogin", String.valueOf(json));

                    if (re != null && re.length > 0) {
                        String res = new String(re);
                        Log.d("qwe CheckLogin Back", String.valueOf(res));
                        try {
                            JSONObject jobj = new JSONObject(res);

                            if (jobj.has(context.getString(R.string.errMsg))) {
                                Message msg = new Message();
                                msg.what = APIFAILE;
                                msg.obj = jobj.getString(context.getString(R.string.errMsg));
                                checkLoginmHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = APIOK;
                                checkLoginmHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            VariableClass.crashReport(e);
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = SYSTEM_ERR;
                            checkLoginmHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = WEB_SYSTEM_ERR;
                        checkLoginmHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Sets or clears one purchase in the Realm database. A pack, soine or daydayup item updates
     * its flag on the first PurchaseHistory and sets the unlocked state of its voices and
     * illustrations, all in one transaction. The all and all2 items call this method once per
     * contained item, so each runs its own transaction and none are nested. A null obj only logs.
     */
    public void SetPurchase(Context context, MPurchaseObj obj, boolean isBuy) {

        if (obj == null) {
            Log.d("qwe", "failId");
        } else {

            Log.d("qwe SetPurchase", obj.realmGet$id() + isBuy);

            PurchaseHistory history = VariableClass.getRealm(context).where(PurchaseHistory.class).findFirst();

            // The pack test comes before the id comparisons, so any object with a nonzero pack
            // index takes this branch whatever its id.
            if (obj.realmGet$packIndex() != 0) {

                // Realm objects may only be changed between beginTransaction and
                // commitTransaction; every setter below relies on this.
                VariableClass.getRealm(context).beginTransaction();
                history.setIfPack(obj.realmGet$packIndex(), isBuy);

                // 语音の解放
                RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(context).where(VoiceData.class).
                        equalTo(context.getString(R.string.voiceData_categoryID), obj.realmGet$voiceCategoryID()).
                        or().
                        equalTo(context.getString(R.string.voiceData_categoryID), obj.realmGet$voiceCategoryIDPlus()).
                        findAll();
                for (int i = 0; i < voiceDatas.size(); i++) {
                    voiceDatas.get(i).setUnlocked(isBuy);
                }
                RealmResults<IllustData> illustDatas = VariableClass.getRealm(context).where(IllustData.class).
                        equalTo("category", obj.realmGet$illustCategoryID()).
                        findAll();
                for (int i = 0; i < illustDatas.size(); i++) {
                    illustDatas.get(i).setUnlockFlag(isBuy);
                }

                VariableClass.getRealm(context).commitTransaction();

            } else if (obj.realmGet$id().toString().equals(ECategory.all.toString())) {

                // all covers packs 1 to 8, while all2 below covers packs 1 to 9; both also include
                // daydayup and soine.
                for (int i = 1; i <= 8; i++) {
                    SetPurchase(context, MasterDataManager.GetPackCategory(i), isBuy);
                }
                SetPurchase(context, MasterDataManager.GetCategory(ECategory.daydayup), isBuy);
                SetPurchase(context, MasterDataManager.GetCategory(ECategory.soine), isBuy);

            } else if (obj.realmGet$id().toString().equals(ECategory.all2.toString())) {

                for (int i = 1; i <= 9; i++) {
                    SetPurchase(context, MasterDataManager.GetPackCategory(i), isBuy);
                }
                SetPurchase(context, MasterDataManager.GetCategory(ECategory.daydayup), isBuy);
                SetPurchase(context, MasterDataManager.GetCategory(ECategory.soine), isBuy);

            } else if (obj.realmGet$id().toString().equals(ECategory.soine.toString())) {

                VariableClass.getRealm(context).beginTransaction();
                history.setSoine(isBuy);

                // 语音の解放
                RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(context).where(VoiceData.class).
                        equalTo(context.getString(R.string.voiceData_categoryID), obj.realmGet$voiceCategoryID()).
                        findAll();
                for (int i = 0; i < voiceDatas.size(); i++) {
                    voiceDatas.get(i).setUnlocked(isBuy);
                }
                RealmResults<IllustData> illustDatas = VariableClass.getRealm(context).where(IllustData.class).
                        equalTo("category", obj.realmGet$illustCategoryID()).
                        findAll();
                for (int i = 0; i < illustDatas.size(); i++) {
                    illustDatas.get(i).setUnlockFlag(isBuy);
                }

                VariableClass.getRealm(context).commitTransaction();

            } else if (obj.realmGet$id().toString().equals(ECategory.daydayup.toString())) {

                VariableClass.getRealm(context).beginTransaction();
                history.setisDaydayup(isBuy);

                // 语音の解放
                RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(context).where(VoiceData.class).
                        equalTo(context.getString(R.string.voiceData_categoryID), obj.realmGet$voiceCategoryID()).
                        findAll();
                for (int i = 0; i < voiceDatas.size(); i++) {
                    voiceDatas.get(i).setUnlocked(isBuy);
                }
                RealmResults<IllustData> illustDatas = VariableClass.getRealm(context).where(IllustData.class).
                        equalTo("category", obj.realmGet$illustCategoryID()).
                        findAll();
                for (int i = 0; i < illustDatas.size(); i++) {
                    illustDatas.get(i).setUnlockFlag(isBuy);
                }

                // 解除の場合、スタンプの進捗と報酬イラストをリセット
                if (isBuy != true) {
                    StampData stampData = VariableClass.getRealm(context).where(StampData.class).findFirst();
                    stampData.setProgress(0);
                    stampData.setArchivementCount(0);
                    Log.d("qwe ", stampData.getReward1() + "");
                    VariableClass.getRealm(context).where(IllustData.class).equalTo("illustNo", stampData.getReward1()).findFirst().setUnlockFlag(isBuy);
                    VariableClass.getRealm(context).where(IllustData.class).equalTo("illustNo", stampData.getReward2()).findFirst().setUnlockFlag(isBuy);
                    VariableClass.getRealm(context).where(IllustData.class).equalTo("illustNo", stampData.getReward3()).findFirst().setUnlockFlag(isBuy);
                    VariableClass.getRealm(context).where(IllustData.class).equalTo("illustNo", stampData.getReward4()).findFirst().setUnlockFlag(isBuy);
                    VariableClass.getRealm(context).where(IllustData.class).equalTo("illustNo", stampData.getReward5()).findFirst().setUnlockFlag(isBuy);
                    VariableClass.getRealm(context).where(IllustData.class).equalTo("illustNo", stampData.getReward6()).findFirst().setUnlockFlag(isBuy);
                }

                VariableClass.getRealm(context).commitTransaction();

            } else {
                // Reached for any id that is neither a pack nor one of the four known categories;
                // nothing is changed.
                VariableClass.crashReport(new Exception("購入後のDBデータunlocked処理でproductIDが不正です。"));
            }
        }

        // Also runs after a null obj and once per recursive call, so granting all2 runs it 12
        // times: once for each of the 11 nested calls and once for the outer call.
        if(isBuy) {   // コンプリート状態を再更新
            VariableClass.unlockLastIllust();
        }

    }
}
