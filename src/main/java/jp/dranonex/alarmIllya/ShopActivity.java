/*
 * Runs the shop screen for in-app purchases. On creation it binds to the Google Play billing
 * service. When the connection arrives, it reads the prices of four pack products into the list
 * adapter and refreshes the list. A purchase started from the detail dialog goes to PayActivity
 * (request 1002); an ok result marks the category as bought through PlayerData. A restore asks the
 * billing service for owned items and sets unlock flags on PurchaseHistory, VoiceData and
 * IllustData rows in Realm. UI updates from these paths are posted through a shared Handler, and
 * onDestroy unbinds the service and cancels the last posted task.
 */
package jp.dranonex.alarmIllya;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.pridatra.apigateway.iap.ProdiapvalidateClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.ShopDetailDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;
import com.fenridor.Illyaalarm.pay.PayActivity;
import com.fenridor.Illyaalarm.dataModel.EPayStatus;
import com.fenridor.Illyaalarm.etc.PlayerData;

import org.json.JSONObject;

/**
 * Implements the detail-dialog, header and common-dialog listener interfaces, so those views call
 * straight back into this activity for buy, close, back and OK actions.
 */
public class ShopActivity extends AppCompatActivity implements  ShopDetailDialogFragment.OnDialogButtonClickListener, CommonHeaderView.CommonHeaderViewListener, CommonDialogFragment.CommonDialogListener{
    /**
     * Used in headerBack as the key of the result extra, so the key is the string "821". It is not
     * a request code.
     */
    public static final int SHOP_RESULT_CODE = 821;

    private View rootView;


    // 課金レスポンスコード
    private int BILLING_RESPONSE_RESULT_OK                  = 0;
    /**
     * Together with the OK value above, these match the integer RESPONSE_CODE values the Play
     * billing service puts in its result bundles. 0 means success and 7 means the item is already
     * owned; those two are the values the branches below test.
     */
    private int BILLING_RESPONSE_RESULT_USER_CANCELED       = 1;
    private int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE    = 4;
    private int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR     = 5;
    private int BILLING_RESPONSE_RESULT_ERROR               = 6;
    private int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED  = 7;
    private int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED      = 8;

    /**
     * Created in onCreate and used to post adapter and dialog work onto the main thread. The
     * runnable field is overwritten by each post, so onDestroy can only cancel the most recent
     * one.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Set by displayDetailItem and cleared by the close button and onDestroy. onOKClick dismisses
     * it but leaves the reference in place.
     */
    private ShopDetailDialogFragment shopDetailDialogFragment = null;
    private ShopAdapter shopAdapter = null;
    private ListView shopListView = null;
    /**
     * Stays null until onServiceConnected runs. If shopGetDetail or shopRestore run while it is
     * null, the resulting NullPointerException is caught by their try blocks and only printed.
     */
    IInAppBillingService billingService;


    // 購入中の商品ID
    private String nowBuyProductID = "";

    // firebase関連
    private FirebaseAnalytics firebaseAnalytics = null;

    // 音声関連
    private VoicePlayer voicePlayer = null;

    protected void onCreate(Bundle savedInstanceState) {
        Log.d("チェック", "onCreate");

        // Hides the title, forces full screen, loads the layout, then starts voice playback,
        // analytics and the billing bind.
        super.onCreate(savedInstanceState);

        VariableClass.dbg(getApplicationContext());

        // タイトルバー削除
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ステータスバーを削除
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Locks the screen to portrait, so rotation does not recreate the activity and rebind the
        // service.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must come after requestWindowFeature, because the framework throws if a window feature
        // is requested once content has been set.
        setContentView(R.layout.activity_shop);
        RelativeLayout shopBackground = (RelativeLayout)findViewById(R.id.shopBackground);
        // The background drawable comes from the shared wallpaper helper, so it matches the rest
        // of the app.
        shopBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));

        // Keeps the soft keyboard hidden whenever this window gains focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // 音声関連
        this.voicePlayer = VoicePlayer.newInstance(this.getApplicationContext());

        // 遅延実行
        handler = new Handler();

        // firebase 準備
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        // Google billing
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires from Android
        // 5.0 on; an implicit service intent would throw there.
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous: this call returns at once, and the price fetch only starts in
        // mServiceConn.onServiceConnected. BIND_AUTO_CREATE starts the service if it is not
        // already running.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // ヘッダー
        CommonHeaderView commonHeaderView = (CommonHeaderView)findViewById(R.id.commonHeader);
        // Registers this activity for the header's back button; headerBack handles the press.
        commonHeaderView.setHeaderTitle(getString(R.string.header_title_shop));
        commonHeaderView.setBackButtonListener(this);

        // リストビュー
        shopListView = (ListView) findViewById(R.id.shop_listview);
        // Clearing the divider drops the separator lines between rows.
        shopListView.setDivider(null);

        // アダプター
        shopAdapter = new ShopAdapter(this);
        // The adapter starts with no prices; shopGetDetail fills them in once the billing
        // connection exists.
        shopListView.setAdapter(shopAdapter);

    }

    // 課金サービスとの接続
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Null marks the service as unusable; onDestroy only unbinds while this is non-null.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy. The price fetch then runs at once in this
            // callback, which Android delivers on the main thread.
            billingService = IInAppBillingService.Stub.asInterface(service);

            // 商品情報取得
            shopGetDetail();

        }
    };

    /**
     * ショップ情報を取得します。
     */
    private void shopGetDetail() {
        // Asks the billing service for the four pack prices, pushes them into the adapter, then
        // refreshes the list without a popup.
        Log.d("チェック", "shopGetDetail");

        // Catches every failure in this method, including RemoteException from the IPC,
        // JSONException from parsing and NullPointerException from a missing service. Any of these
        // skips the remaining steps, including restorePurchased.
        try {

            // 取得する商品IDのリスト
            ArrayList<String> requestIDs = new ArrayList<String>();
            // The four product IDs come from string resources. The same resources are used to read
            // the prices back and to match products in unlockVoices.
            requestIDs.add(this.getString(R.string.shop_item_code_matomete_pack));
            requestIDs.add(this.getString(R.string.shop_item_code_kaleid_a_pack));
            requestIDs.add(this.getString(R.string.shop_item_code_kaleid_b_pack));
            requestIDs.add(this.getString(R.string.shop_item_code_soine_pack));
            Bundle querySkus = new Bundle();
            // ITEM_ID_LIST is the bundle key getSkuDetails reads the requested IDs from.
            querySkus.putStringArrayList("ITEM_ID_LIST", requestIDs);
            // A synchronous IPC with the API version from an integer resource and type "inapp" for
            // one-time products; the answer comes back in a Bundle.
            Bundle skuDetails = billingService.getSkuDetails(this.getResources().getInteger(R.integer.inapp_billing_api_version), this.getPackageName(), "inapp", querySkus);

            // Maps productId to the store's formatted price string. It is final so the posted
            // Runnable below can read it.
            final Map<String, String> priceMap = new HashMap<String, String>();

            // Bundle.getInt returns 0 when the key is absent, so a bundle without RESPONSE_CODE is
            // treated as success.
            int responseCode = skuDetails.getInt("RESPONSE_CODE");
            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                // 商品情報から価格を取得
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // Each entry is a JSON string. A missing field makes getString throw, which aborts
                // the whole loop and skips restorePurchased.
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    Log.v("result", "productId = " + object.getString("productId"));
                    Log.v("result", "type = " + object.getString("type"));
                    Log.v("result", "price = " + object.getString("price"));
                    Log.v("result", "title = " + object.getString("title"));
                    Log.v("result", "description = " + object.getString("description"));
                    // For example, {"productId":"p1","price":"¥360"} stores "p1" → "¥360". A
                    // duplicate productId keeps the last price seen.
                    priceMap.put(object.getString("productId"), object.getString("price"));
                }

                // ボタン情報の初期化
                handler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        // アイテムセット
                        shopAdapter.setAll(priceMap.get(getString(R.string.shop_item_code_matomete_pack)));
                        // The pack A and pack B prices go to their own adapter setters, matched by
                        // the same resource IDs used in the request.
                        shopAdapter.setPackA(priceMap.get(getString(R.string.shop_item_code_kaleid_a_pack)));
                        shopAdapter.setPackB(priceMap.get(getString(R.string.shop_item_code_kaleid_b_pack)));
                        shopAdapter.setSleep(priceMap.get(getString(R.string.shop_item_code_soine_pack)));
                        // Invalidating the list and notifying the adapter makes the rows redraw
                        // with the new prices.
                        shopListView.invalidate();
                        shopAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                // 価格の情報の取得に失敗
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(this.getString(R.string.shop_error_message) + responseCode, CommonDialogFragment.DialogType.ok_only);
                // Shown with an empty tag and no listener, so OK only closes the dialog.
                commonDialogFragment.show(getSupportFragmentManager(), "");

                // デベロッパーコンソールにエラー情報を飛ばす。
                FirebaseCrash.report(new Exception(this.getString(R.string.shop_error_message) + responseCode));
            }


            // 購入済み情報を画面に反映
            this.restorePurchased(false, false);

        } catch(Exception e) {
            // Failures are only printed; the user sees no dialog on this path.
            e.printStackTrace();
        }
    }

    /**
     * ショップを復元します。
     */
    private void shopRestore(final boolean isPopup) {
        // Queries the billing service for owned items, unlocks content for each one, then asks
        // restorePurchased to refresh and, if isPopup is true, report the result.
        Log.d("チェック", "shopRestore");

        // Any exception here is printed, and restorePurchased is not called, so no completion
        // popup appears.
        try {

            // 購入済みを確認
            Bundle ownedItems = billingService.getPurchases(this.getResources().getInteger(R.integer.inapp_billing_api_version), this.getPackageName(), "inapp", null);
            // True only when the query succeeded and returned no purchases. On a failed query it
            // is false, so a popup restore shows the shop_restored message rather than
            // shop_restored_none.
            final boolean isNotBuy;
            // Defaults to 0, which counts as success, when the key is absent.
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            // Code 7 (already owned) is accepted like success, so owned items are still read.
            if (responseCode == BILLING_RESPONSE_RESULT_OK || BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED == responseCode ){

                // These three lists are parallel: index i in each describes the same purchase.
                ArrayList<String> ownedSkus           = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList    = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList       = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                Log.d("購入履歴：", ownedSkus.toString());
                Log.d("購入履歴：", purchaseDataList.toString());
                Log.d("購入履歴：", signatureList.toString());
                Log.d("購入履歴：", ownedItems.toString());

                // An empty purchase list means nothing was bought; a query that failed is not
                // counted as empty.
                isNotBuy = purchaseDataList.size() <= 0;

                // アイテムの判定
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    // Each entry is the purchase JSON; only productId is used, and a missing field
                    // throws and ends the restore.
                    JSONObject jo = new JSONObject(purchaseData);
                    String productID      = jo.getString("productId");
                    jo.getString("purchaseToken");

                    // 解禁処理
                    this.unlockVoices(productID);

                }
            } else {
                // 購入済み情報の取得に失敗した場合
                isNotBuy = false;
            }

            // 購入済みの情報の復元成功
            this.restorePurchased(isPopup, isNotBuy);

        } catch(Exception e) {
            // Printed only; the popup and the list refresh are both skipped.
            e.printStackTrace();
        }

    }


    /**
     * 購入します。
     */
    private void shopBuy(String purchase_id) {

        // Looks up the master category for the chosen ID and keeps it in the static
        // VariableClass.prePay field instead of passing it in the intent.
        MPurchaseObj category = MasterDataManager.GetCategoryByID(purchase_id);
        VariableClass.prePay = category;

        Intent intent = new Intent();
        intent.putExtra("testIntent", "123");
        intent.setClass(this,PayActivity.class);
        // Request code 1002 routes the outcome to the PayActivity branch of onActivityResult.
        startActivityForResult(intent, 1002);
    }

    /**
     * 購入します。
     */
    private void shopBuy1(String itemCode) {
        Log.d("チェック", "shopBuy");

        try {

            Log.d("購入 buy()", "呼ばれました。");
            nowBuyProductID = itemCode;

            Bundle buyIntentBundle = billingService.getBuyIntent(this.getResources().getInteger(R.integer.inapp_billing_api_version), this.getPackageName(), itemCode, "inapp", this.getString(R.string.inapp_developer_payload));
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                //
                // ここにくればIntentSenderを生成できている
                //
                Log.d("購入 response = 0", "購入フローが呼ばれました。");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

            } else if(responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {

                // 購入済みの物はダイアログ表示してリストアを活性化する。
                // 一応、解除もしておく。
                this.unlockVoices(itemCode);

                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(this.getString(R.string.shop_bought_already), CommonDialogFragment.DialogType.ok_only);
                commonDialogFragment.setListenerFragment(this);
                commonDialogFragment.show(getSupportFragmentManager(), "");

            } else {
                // 購入の失敗通知をする
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(this.getString(R.string.shop_error_message) + responseCode, CommonDialogFragment.DialogType.ok_only);
                commonDialogFragment.show(getSupportFragmentManager(), "");

                // デベロッパーコンソールにエラー情報を飛ばす。
                FirebaseCrash.report(new Exception(this.getString(R.string.shop_error_message) + responseCode));
            }

        } catch(Exception e) {
            e.printStackTrace();
            Log.d("購入失敗", "buy unsuccessfully finished.");
        }
    }


    /**
     * アクティビティの戻り値を取得します。
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request codes: 1001 for Play billing results and 1002 for PayActivity
        // results.
        Log.d("チェック", "onActivityResult");

        // サーバーから返信されてきたデータを表示
        if (data == null) {
            // A null or non-null reply is logged to both Answers and FirebaseCrash for every
            // request code, before the request code is checked.
            Answers.getInstance().logCustom(new CustomEvent("アプリ内課金通信時にサーバーからnullが帰って来た。"));
            FirebaseCrash.log("アプリ内課金通信時にサーバーからnullが帰って来た。");
        } else {
            Answers.getInstance().logCustom(new CustomEvent("アプリ内課金通信時にサーバーからresponseが帰って来た（nullじゃなかった。)"));
            FirebaseCrash.log("アプリ内課金通信時にサーバーからresponseが帰って来た（nullじゃなかった。)");
        }

        // 購入処理
        if (requestCode == 1001 && data != null) {
            // A missing RESPONSE_CODE extra defaults to 0 and is treated as a successful purchase.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            // The purchase JSON and its signature are kept together so both can be sent to the
            // receipt-validation call below.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // On success the order is: unlock locally, log analytics, send the receipt in the
            // background, then run a silent restore.
            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                // 購入成功
                try {

                    // A null or malformed purchaseData throws here, and the catch below skips the
                    // unlock and every later step.
                    JSONObject jo = new JSONObject(purchaseData);
                    // The value read here is the packageName field; it is later reported to
                    // Answers as the item name.
                    String sku = jo.getString("packageName");
                    String pid = jo.getString("productId");
                    String pt  = jo.getString("purchaseToken");

                    // Logs the raw purchase JSON for debugging.
                    Log.d("", "購入成功しました");
                    Log.d("purchase data=", purchaseData.toString());

                    // 解禁処理
                    this.unlockVoices(pid);

                    // firebase関連
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    // Sends a SELECT_CONTENT event whose item name is the product ID and whose
                    // item ID is the purchase token.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, pid);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, pt);
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    // Crashlytics
                    Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putItemName(sku)
                                    .putItemType("inapp")
                                    .putItemId(pid)
                                    .putSuccess(true)
                    );

                    // 購入したらサーバーにレシートを保存する。
                    this.saveToServerReceipt(purchaseData, signature, pid);



                    //
                    // コンシューム情報を取得したけど、消費はしないままにしとく。
                    shopRestore(false);

                } catch (Exception e) {
                    // Parse or unlock failures are only logged; no dialog tells the user.
                    Log.d("", "Failed to parse purchase data.");
                    e.printStackTrace();
                }

            } else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                // 購入済みだったのでリストア実行
                try {
                    // The result carries no purchase data in this case, so the product ID saved
                    // when the purchase started is used instead.
                    this.unlockVoices(nowBuyProductID);
                    // A silent restore follows so every other owned item is unlocked as well.
                    shopRestore(false);
                } catch (Exception e) {
                    Log.d("", "Failed to parse purchase data.");
                    e.printStackTrace();
                }

            } else {
                // Cancels and other failure codes only reach this log line.
                Log.d("", "課金に失敗しました");
            }

            // Cleared so a later already-owned result cannot reuse a stale product ID.
            nowBuyProductID = "";

        }

        // 決済画面（PayActivity）の結果: 確認済みの商品を解禁
        if (requestCode == 1002 && data != null && EPayStatus.ok.toString().equals(data.getStringExtra(getString(R.string.pay_status)))) {
            // Runs only when the status extra, whose key comes from a string resource, equals
            // EPayStatus.ok. Putting the constant first means a missing extra compares false
            // instead of throwing. The category is looked up from the returned productID extra.
            PlayerData.getInst().SetPurchase(this, MasterDataManager.GetCategoryByID(data.getStringExtra(getString(R.string.productID))), true);
            // Redraws the list so the newly purchased category shows its bought state.
            shopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ロッキングされていた、ボイスをアンロックします。
     * 課金の購入後、復元時に行う処理
     */
    private void unlockVoices(String productID) {
        // Matches the product ID against the four pack resources. Each match runs its updates
        // inside one Realm write transaction, and an unknown ID only sends a non-fatal report to
        // FirebaseCrash.
        if(productID.equals(getString(R.string.shop_item_code_kaleid_a_pack))) {

            // Realm only allows changes to managed objects inside a write transaction, which
            // commitTransaction below saves.
            VariableClass.getRealm(getApplicationContext()).beginTransaction();

            // Expects a PurchaseHistory row to exist already; findFirst returns null when there is
            // none.
            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            purchaseHistory.setIfPack01(true);

            // パック1のカテゴリIDのボイスを取得してunlockedをtrue
            RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class)
                    .equalTo("id", MasterDataManager.GetPackCategory(1).realmGet$voiceCategoryID())
                    .or().equalTo("id", MasterDataManager.GetPackCategory(1).realmGet$voiceCategoryIDPlus())
                    .findAll();
            // The loop covers rows whose own id equals either of pack 1's two voice category
            // values. For example, values 10 and 11 select the voices with id 10 and id 11.
            for (int i = 0; i < voiceDatas.size(); i++) {
                // Setting unlocked on a managed row changes the stored data as soon as the
                // transaction commits.
                VoiceData voiceData = voiceDatas.get(i);
                voiceData.setUnlocked(true);
            }

            // 関連するイラストデータのアンロック
            RealmResults<IllustData> illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("category", MasterDataManager.GetCategory(ECategory.pack01).realmGet$illustCategoryID())
                    .findAll();
            // Every illustration whose category equals pack01's illustCategoryID is flagged as
            // unlocked.
            for (int i = 0; i < illustDatas.size(); i++) {
                IllustData illustData = illustDatas.get(i);
                illustData.setUnlockFlag(true);
            }

            // Saves the history flag, voice flags and illustration flags together.
            VariableClass.getRealm(getApplicationContext()).commitTransaction();

        } else if(productID.equals(getString(R.string.shop_item_code_kaleid_b_pack))) {

            // Pack B follows the same steps as pack A, using pack category 2 and ECategory.pack02.
            VariableClass.getRealm(getApplicationContext()).beginTransaction();

            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            // Only the pack 2 flag on the history row is set here.
            purchaseHistory.setIfPack02(true);

            // パック2のカテゴリIDのボイスを取得してunlockedをtrue
            RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class)
                    .equalTo("id", MasterDataManager.GetPackCategory(2).realmGet$voiceCategoryID())
                    .or().equalTo("id", MasterDataManager.GetPackCategory(2).realmGet$voiceCategoryIDPlus())
                    .findAll();
            // Unlocks the voices matched by pack 2's two voice category values.
            for (int i = 0; i < voiceDatas.size(); i++) {
                VoiceData voiceData = voiceDatas.get(i);
                voiceData.setUnlocked(true);
            }

            // 関連するイラストデータのアンロック
            RealmResults<IllustData> illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("category", MasterDataManager.GetCategory(ECategory.pack02).realmGet$illustCategoryID())
                    .findAll();
            // Unlocks the illustrations in pack02's illustration category.
            for (int i = 0; i < illustDatas.size(); i++) {
                IllustData illustData = illustDatas.get(i);
                illustData.setUnlockFlag(true);
            }

            // Saves all pack 2 changes at once.
            VariableClass.getRealm(getApplicationContext()).commitTransaction();

        } else if(productID.equals(getString(R.string.shop_item_code_soine_pack))) {

            // The soine product uses a single voice category and sets the soine flag on the
            // history row.
            VariableClass.getRealm(getApplicationContext()).beginTransaction();

            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            // Marks the soine product as bought in the history row.
            purchaseHistory.setSoine(true);

            // Only one id condition here, unlike the packs, which each match two values.
            RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class)
                    .equalTo("id", MasterDataManager.GetCategory(ECategory.soine).realmGet$voiceCategoryID())
                    .findAll();
            for (int i = 0; i < voiceDatas.size(); i++) {
                VoiceData voiceData = voiceDatas.get(i);
                voiceData.setUnlocked(true);
            }

            // 関連するイラストデータのアンロック
            RealmResults<IllustData> illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("category", MasterDataManager.GetCategory(ECategory.soine).realmGet$illustCategoryID())
                    .findAll();
            // Unlocks the illustrations in the soine illustration category.
            for (int i = 0; i < illustDatas.size(); i++) {
                IllustData illustData = illustDatas.get(i);
                illustData.setUnlockFlag(true);
            }

            // Saves all soine changes at once.
            VariableClass.getRealm(getApplicationContext()).commitTransaction();

        } else if(productID.equals(getString(R.string.shop_item_code_matomete_pack))) {

            // The bundle product sets all three history flags in one transaction.
            VariableClass.getRealm(getApplicationContext()).beginTransaction();

            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            purchaseHistory.setIfPack01(true);
            purchaseHistory.setIfPack02(true);
            purchaseHistory.setSoine(true);

            // No filter is applied, so every VoiceData row is unlocked, not only pack voices.
            RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).findAll();
            for (int i = 0; i < voiceDatas.size(); i++) {
                VoiceData voiceData = voiceDatas.get(i);
                voiceData.setUnlocked(true);
            }

            // Starts with the soine illustration category and then adds pack categories with OR.
            RealmQuery<IllustData> q = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("category", MasterDataManager.GetCategory(ECategory.soine).realmGet$illustCategoryID());

            // 関連するイラストデータのアンロック(パック関連)
            for (int i = 1; i <= 7; i++) {
                // After the loop the query reads: soine category OR pack 1 OR … OR pack 7, eight
                // conditions in all.
                q.or().equalTo("category", MasterDataManager.GetPackCategory(i).realmGet$illustCategoryID());
            }

            // Flags every illustration that matches any of the eight categories.
            RealmResults<IllustData> illustDatas = q.findAll();
            for (int i = 0; i < illustDatas.size(); i++) {
                IllustData illustData = illustDatas.get(i);
                illustData.setUnlockFlag(true);
            }

            // Saves the bundle's flags, voices and illustrations together.
            VariableClass.getRealm(getApplicationContext()).commitTransaction();

        } else {

            // 購入済みのproductIDが間違ってる場合
            FirebaseCrash.report(new Exception("購入後のDBデータunlocked処理でproductIDが不正です。"));
        }
    }

    public void consume(String purchaseToken) {
        // 消費処理は行わない
    }

    /**
     * Waits 300 ms after setup and then plays the shop greeting voice.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Uses its own new Handler rather than the handler field, so this delayed task is not
        // cancelled in onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaySystemVoice();
            }
        }, 300);

    }

    /**
     * システムボイスを再生します。
     */
    private void PlaySystemVoice() {
        // The voice id comes from the system_voice_shop integer resource; findFirst returns null
        // if no row has that id, and that value is passed on unchanged.
        VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.system_voice_shop)).findFirst();
        this.voicePlayer.systemVoicePlay(voiceData);
    }


    @Override
    public void onDestroy() {
        // Unbinds the billing service, cancels the last posted UI task and dismisses any open
        // detail dialog.
        super.onDestroy();

        // 課金関連
        if(billingService != null) {
            // Guarded by billingService, which is only non-null while the service is connected.
            unbindService(mServiceConn);
        }

        // ハンドラーのストップ
        if (handler != null) {
            // Removes only the task held in the runnable field, then drops both references.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }

        // ダイアログを閉じる
        if (shopDetailDialogFragment != null) {
            // Dismisses and forgets the detail dialog so it does not outlive the activity.
            shopDetailDialogFragment.dismiss();
            shopDetailDialogFragment = null;
        }

    }


    /**
     * リストアを呼び出します。
     * リストアボタン用
     */
    public void callRestore() {
        // ここでまず、再ロードする。画面を再描画
        shopAdapter.notifyDataSetChanged();
        // 購入済み情報を復元する
        shopRestore(true);
    }


    /**
     * 詳細ボタン ショップダイアログの詳細ボタンを表示します。
     * @param id 項目のID
     */
    public void displayDetailItem(String id) {

        // Opens the detail dialog for one item and makes this activity its listener for buy, close
        // and sample-play events.
        shopDetailDialogFragment = ShopDetailDialogFragment.newInstance(id);
        shopDetailDialogFragment.setListener(this);

        // Shown with an empty tag; the reference is kept so close and destroy can dismiss it.
        shopDetailDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * バックボタン。前画面へ戻ります。
     */
    @Override
    public void headerBack() {
        // バックボタン押された処理
        Intent intent = new Intent();
        // The caller receives extra "821" = "1" with RESULT_OK.
        intent.putExtra(String.valueOf(SHOP_RESULT_CODE), "1");
        setResult(RESULT_OK, intent);

        // finishAndRemoveTask exists only from API 21, so older devices use plain finish.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        } else {
            // Also removes the task from the recent-tasks list.
            finishAndRemoveTask();
        }
    }

    /**
     * OKボタンのクリック処理
     */
    @Override
    public void onOKClick() {

        // リストア実行
        if (shopDetailDialogFragment != null) {
            // Dismisses the detail dialog without clearing the reference.
            shopDetailDialogFragment.dismiss();
        }
        // Calls restorePurchased directly with isNotBuy false. No billing query runs, the list
        // refreshes, and the shop_restored message is shown.
        restorePurchased(true, false);
    }

    /**
     * Cancelボタンのクリック処理
     */
    @Override
    public void onCancelClick() {
        // 特に何もしません。
    }


    /**
     * ダイアログのボタンがクリックされた
     * @param id
     */
    @Override
    public void onDialogBuyButton(String id) {
        // The dialog's buy button goes to the PayActivity flow, not to the Play billing intent.
        Log.d("チェック", "onDialogBuyButton");
        shopBuy(id);
    }

    /**
     * ダイアログ内のクローズボタン
     */
    @Override
    public void onDialogCloseButton() {
        // Dismisses the dialog and stops sample playback.
        Log.d("チェック", "onDialogCloseButton");

        // ダイアログを閉じる
        if (shopDetailDialogFragment != null) {
            shopDetailDialogFragment.dismiss();
            // Cleared so a later close or destroy does not dismiss it again.
            shopDetailDialogFragment = null;
        }

        // 音声ストップ
        if (voicePlayer != null) {
            // Stops every voice mode, which includes any sample started from the dialog.
            this.voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        }

    }

    /**
     * ダイアログ内のサンプルボイス再生ボタン
     */
    @Override
    public void onDialogPlaySample(int voiceNo) {
        // サンプルの音声再生。お試し再生なのでDBのUnlockedなどには拘らず再生可能形式とする。
        this.voicePlayer.trialPlay(
                VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", voiceNo).findFirst()
        );
    }



    /**
     * ダイアログを閉じます。
     */
    private void closeDialog() {
        if(shopDetailDialogFragment != null) {
            if (shopDetailDialogFragment.isVisible()) {
                shopDetailDialogFragment.dismiss();
            }
            shopDetailDialogFragment = null;
        }
    }

    /**
     * 購入済み情報の取得・復元が完了した際に呼ばれる処理
     */
    private void restorePurchased(final boolean isPopup, final boolean isNotBuy) {
        // Refreshes the list and, when isPopup is true, reports the restore outcome. Callers pass
        // true only for user-started restores.
        Log.d("チェック", "restorePurchased");

        // The call to VariableClass.unlockLastIllust after this post runs right away, so it
        // finishes before the posted refresh runs on the main looper. This post also overwrites
        // the runnable field.
        handler.post(runnable = new Runnable() {
            @Override
            public void run() {
                // Redraws rows so flags changed in Realm show up.
                shopAdapter.notifyDataSetChanged();

                // Silent restores, after a purchase or the price fetch, skip the dialogs.
                if (isPopup) {
                    // ユーザー操作でリストアした場合はリストア完了メッセージを出す。
                    if(isNotBuy) {
                        // isNotBuy true, meaning the query succeeded and found nothing, shows
                        // shop_restored_none.
                        CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.shop_restored_none), CommonDialogFragment.DialogType.ok_only);
                        commonDialogFragment.show(getSupportFragmentManager(), "");
                    } else {
                        // Every other case, including a failed query, shows shop_restored.
                        CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.shop_restored), CommonDialogFragment.DialogType.ok_only);
                        commonDialogFragment.show(getSupportFragmentManager(), "");
                    }
                }

            }
        });

        // 解禁チェックをすべて行う。
        VariableClass.unlockLastIllust();
    }


    /**
     * サーバーへ課金後のレシートを保存します。
     * @param receipt
     * @param signature
     * @param productID_str
     */
    private void saveToServerReceipt(final String receipt, final String signature, final String productID_str) {

        final AWSCredentialsProvider credenetialsProvider = new CognitoCachingCredentialsProvider(this,
                "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.AP_NORTHEAST_1);

        // The request runs on a separate thread because a network call on the main thread throws
        // NetworkOnMainThreadException.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The API client is built inside the thread from the credentials provider created
                // above.
                ProdiapvalidateClient client = new ApiClientFactory()
                        .credentialsProvider(credenetialsProvider)
                        .build(ProdiapvalidateClient.class);


                // The body is JSON with three keys, for example
                // {"data":"…","signature":"…","productId":"p1"}.
                Map<String, String> m = new HashMap<>();
                m.put("data", receipt);
                m.put("signature", signature);
                m.put("productId",productID_str);
                String json = new Gson().toJson(m);

                // POST to /validate/google. Content-Length is the byte length of the JSON in the
                // platform default charset.
                com.amazonaws.mobileconnectors.apigateway.ApiRequest apiRequest = new com.amazonaws.mobileconnectors.apigateway.ApiRequest()
                        .withPath("/validate/google")
                        .withHttpMethod(HttpMethodName.POST)
                        .withBody(json)
                        .addHeader("Content-Length", Integer.toString(json.getBytes().length));
                // A blocking call on this background thread.
                ApiResponse response = client.execute(apiRequest);

                // The reply body is only logged; it does not affect unlocking, which has already
                // happened locally.
                try {
                    String content = IOUtils.toString(response.getContent());
                    Log.d("content = ", content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // The thread is started and not kept, so nothing waits for or cancels it, even after the
        // activity is destroyed.
        Thread checkThread = new Thread(runnable);
        checkThread.start();
    }


    /**
     * リセットします。リストア処理
     */
    private void resetCall(final boolean isPopup) {
    }


}
