/*
 * Hosts three swipeable screens in a CustomViewPager: the stamp card (page 0), the alarm (page 1)
 * and the timer (page 2). On each resume it picks the page to show from intent extras and shared
 * preferences. The listener added in onCreate keeps nowPageNo current and plays a page's system
 * voice once scrolling settles. The listener re-added in onStart changes the wallpaper and the
 * timer text. When the billing service connects, the owned product IDs are read and matched
 * against the stored PurchaseHistory through PlayerData. onDestroy saves the last startup date in
 * Realm and releases the receiver, the billing binding and any pending callback.
 */
package com.fenridor.Illyaalarm.startView;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.fenridor.Illyaalarm.CustomViewPager;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.Receiver.HomeButtonReceiver;
import com.fenridor.Illyaalarm.ShopActivity;
import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.TimerSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.NotificationsUtils;
import com.fenridor.Illyaalarm.etc.PlayerData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.RealmResults;

import org.json.JSONObject;

public class MainActivity
    extends AppCompatActivity
    implements CommonDialogFragment.CommonDialogListener {

  /**
   * Static, so it lasts for the whole process and not one activity instance; getPurchasesInit sets
   * it so that the billing bind is attempted at most once per process.
   */
  static boolean once = false;
  /**
   * ViewPagerの設定
   */
  public SectionsPagerAdapter mSectionsPagerAdapter;
  public CustomViewPager mViewPager;
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; getPurchases dereferences it,
   * so it must only run after a connection.
   */
  IInAppBillingService billingService = null;
  /**
   * Stored as the review counter once the user accepts or declines with the checkbox; onResume
   * counts only while the counter is zero or more, so this negative value stops the prompt for
   * good.
   */
  private final int REVIEW_END = -1;
  /**
   * ボイスの管理
   */
  private VoicePlayer voicePlayer;
  /**
   * スタンプカード
   */
  private StampFragment stampFragment;
  /**
   * アラーム
   */
  private MainFragment mainFragment;
  /**
   * タイマー
   */
  private TimerFragment timerFragment;
  /**
   * メインセッティング情報
   */
  private MainSetting mainSetting;
  /**
   * 現在表示しているフラグメントの番号
   */
  private int nowPageNo;
  /**
   * 前回表示していたフラグメントの番号
   */
  private int pastPageNo;
  /**
   * ホームボタンの管理
   */
  private HomeButtonReceiver homeButtonReceiver;
  /**
   * レビュー選択チェック済みフラグ
   */
  private boolean reviewCounterFlag;
  /**
   * Compared against the RESPONSE_CODE integer in the Bundle returned by the billing getPurchases
   * call.
   */
  private int BILLING_RESPONSE_RESULT_OK = 0;
  private int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  private int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
  private int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  private int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
  private int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
  private int BILLING_RESPONSE_RESULT_ERROR = 6;
  private int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
  private int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
  /**
   * Created in getPurchases and kept together with runnable so that purOnDes can remove the posted
   * parse job if the activity is destroyed first.
   */
  private Handler handler = null;
  private Runnable runnable = null;
  private ViewPager.OnPageChangeListener startPageListener = null;

  /**
   * Returns the index last reported by onPageSelected: 0 is the stamp card, 1 the alarm, 2 the
   * timer.
   */
  public int getNowPageNo() {
    return nowPageNo;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    voicePlayer = null;
    mSectionsPagerAdapter = null;
    mViewPager = null;
    mainSetting = null;
    nowPageNo = 0;
    // Starts at -1 so that it can never equal the first real page; this lets playSystemVoice run
    // the first time scrolling settles.
    pastPageNo = -1;
    stampFragment = null;
    mainFragment = null;
    timerFragment = null;

    // The review prompt counts launches only when isPayCn is false, and onResume clears this flag
    // after its first run, so one activity instance counts one launch.
    reviewCounterFlag = !MasterDataManager.isPayCn();

    VariableClass.dbg(getApplicationContext());
    //タイトルバーを非表示にする
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    //ステータスバーを非表示にする
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    //ロック画面の先へ進んだ時に表示するviewを消さない
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    voicePlayer = VoicePlayer.newInstance(this.getApplicationContext());
    //アプリを縦向きに
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_main);
    //ソフトキーボードを常に非表示に
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    //default notification enable check
    if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT &&
        !NotificationsUtils.isNotificationEnabled(getApplicationContext())) {
      final CommonDialogFragment fragment = CommonDialogFragment.newInstance(
          getString(R.string.dialog_notification_title),
          getString(R.string.dialog_notification_content),
          getString(R.string.dialog_notification_button_ok),
          getString(R.string.dialog_notification_button_ng),
          CommonDialogFragment.DialogType.custom);
      fragment.setListenerFragment(this);
      fragment.show(getSupportFragmentManager(), "");
    }
    //ホームボタン制御
    homeButtonReceiver = new HomeButtonReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    // Paired with unregisterReceiver in onDestroy; the receiver hears ACTION_CLOSE_SYSTEM_DIALOGS,
    // which the system sends when the home button is pressed.
    registerReceiver(homeButtonReceiver, filter);
    // Create the adapter that will return a fragment for each of the three primary sections
    // of the activity.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    // Set up the ViewPager with the sections adapter.
    mViewPager = (CustomViewPager) findViewById(R.id.container);
    mViewPager.setCanFlickFlag(true);
    mViewPager.setAdapter(mSectionsPagerAdapter);
    // A limit of 3 keeps all three pages alive off-screen, so the casts of innerFragment entries
    // in other methods find the same fragment instances.
    mViewPager.setOffscreenPageLimit(3);
    //ページ変更を感知
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        nowPageNo = position;
      }

      // Any drag stops every playing voice. State 0 is the idle scroll state, so the page voice
      // starts only after the swipe has settled.
      @Override
      public void onPageScrollStateChanged(int state) {
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        //スクロール停止時にシステムボイスを再生
        if (state == 0) {
          playSystemVoice();
        }
      }
    });
    //初期起動時の画面制御
    stampFragment = StampFragment.newInstance();
    stampFragment.setCustomViewPager(mViewPager);
    mainFragment = MainFragment.newInstance();
    timerFragment = TimerFragment.newInstance();

    // The adapter reports a count of 3 and getItem indexes this list, so all three fragments must
    // be added in page order before the pager creates its pages. The page is then set to 1, which
    // makes the alarm screen the default.
    mSectionsPagerAdapter.innerFragment.add(stampFragment);
    mSectionsPagerAdapter.innerFragment.add(mainFragment);
    mSectionsPagerAdapter.innerFragment.add(timerFragment);
    mViewPager.setCurrentItem(1);
    // When the active translate string resource matches the Japanese one, the translate flag is
    // set to false.
    if (getString(R.string.translate).equals(getString(R.string.translate_jp))) {
      VariableClass.setTranslateFlag(getApplicationContext(), false);
    }
    // Only in the isPayCn build: orders are rechecked, then the login state is checked. If the
    // callback reports no login, an OK-only dialog is shown, and pressing OK logs out.
    if (MasterDataManager.isPayCn()) {
      PlayerData.getInst().ReCheckOrder(this, true);
      PlayerData.getInst().CheckLogin(this, new PlayerData.ActionOk() {
        @Override
        public void ok(boolean login) {
          if (!login) {
            final CommonDialogFragment LoginFail =
                CommonDialogFragment.newInstance(getString(R.string.dialog_check_fail_loginout_title), getString(R.string.dialog_check_fail_loginout),
                    getString(R.string.dialog_notification_button_ok),
                    getString(R.string.dialog_notification_button_ng), CommonDialogFragment.DialogType.ok_only);

            LoginFail.setListenerFragment(new CommonDialogFragment.CommonDialogListener() {
              @Override
              public void onOKClick() {
                PlayerData.getInst().LoginOut(getBaseContext());
              }

              @Override
              public void onCancelClick() {
              }
            });

            LoginFail.show(getSupportFragmentManager(), "");
          }
        }
      });
    }
    //新パッケージがリリースされたことをユーザに通知するダイアログ
    if (!VariableClass.getCheckNewPackage(getApplicationContext())) {
      final CommonDialogFragment newPackageFragment =
          CommonDialogFragment.newInstance(getString(R.string.new_package_message),
              getString(R.string.new_package_dont_show_again), CommonDialogFragment.DialogType.ok_cancel_checkbox);
      newPackageFragment.setCheckListenerFragment(new CommonDialogFragment.CommonDialogCheckListener() {
        @Override
        public void onOKClick(boolean checkFlag) {
          if (checkFlag) {
            VariableClass.setCheckNewPackage(getApplicationContext(), 1);
          }
          Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
          int REQ_CODE = 821;
          startActivityForResult(intent, REQ_CODE);
        }

        @Override
        public void onCancelClick(boolean checkFlag) {
          if (checkFlag) {
            VariableClass.setCheckNewPackage(getApplicationContext(), 1);
          }
        }
      });
      newPackageFragment.show(getSupportFragmentManager(), "");
    }
  }

  /**
   * Runs after every settled scroll, but returns early unless the page has changed since the last
   * call. Page 0 plays the stamp voice. Page 2 plays the timer voice only when the stored
   * TimerSetting shows no timer that is on, scheduled or paused. Page 1 plays nothing but still
   * updates pastPageNo.
   */
  private void playSystemVoice() {
    //同じページの場合は処理を飛ばす
    if (pastPageNo == nowPageNo) {
      return;
    }
    if (nowPageNo == 0) {
      //スタンプカード画面
      VoiceData data =
          VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.system_voice_stamp)).findFirst();
      voicePlayer.systemVoicePlay(data);
      //背景をもとに戻す
      MainFragment fragment = (MainFragment) mSectionsPagerAdapter.innerFragment.get(1);
      if (fragment != null) {
        fragment.setBackground();
      }
    } else if (nowPageNo != 1) {
      //タイマー画面
      TimerSetting timerSetting = VariableClass.getRealm(getApplicationContext()).where(TimerSetting.class).findFirst();
      //タイマーが実行されていないときだけ再生
      if (!timerSetting.isOnOff() && timerSetting.getEndUnixTime() <= 0 && timerSetting.getLeftTime() <= 0) {
        VoiceData data =
            VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.system_voice_timer)).findFirst();
        voicePlayer.systemVoicePlay(data);
      }
      //背景をもとに戻す
      MainFragment fragment = (MainFragment) mSectionsPagerAdapter.innerFragment.get(1);
      if (fragment != null) {
        fragment.setBackground();
      }
    }
    //最新の状態に更新
    pastPageNo = nowPageNo;
  }

  /**
   * 一時的にメインセッティングの変更を共通化処理
   */
  public void updateMainSetting() {
    // Reloads the first MainSetting row. onResume calls it every time, and startPageListener calls
    // it when the field is still null, for example before the first resume.
    mainSetting = VariableClass.getRealm(getApplicationContext()).where(MainSetting.class).findFirst();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Removes the previous instance before adding a new one, so that repeated onStart calls do not
    // pile up listeners that would each run on every page change.
    mViewPager.removeOnPageChangeListener(startPageListener);
    mViewPager.addOnPageChangeListener(startPageListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {

      }

      @Override
      public void onPageSelected(int i) {
        if (mainSetting == null) {
          updateMainSetting();
        }
        // With random top wallpaper turned on, moving to page 0 or 2 picks a new wallpaper for the
        // alarm page, so it is already new when the user returns to it. Selecting page 2 also
        // refreshes the timer's translated text.
        if (mainSetting.isRandomTopWallpaper()) {
          if (i != 1) {
            ((MainFragment) mSectionsPagerAdapter.innerFragment.get(1)).changeRandomWallpaper();
          }
        }

        if (i == 2) {
          ((TimerFragment) mSectionsPagerAdapter.innerFragment.get(2)).updateTranslate();
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Ends the timed event that onResume logs under the same name; the two strings must match for
    // the pair to close.
    FlurryAgent.endTimedEvent("アプリの使用時間（実験：正確な値は取れない）");
    Log.d("flurry", "アプリの使用時間を記録完了");
  }

  @Override
  protected void onResume() {
    super.onResume();
    FlurryAgent.logEvent("アプリの使用時間（実験：正確な値は取れない）");
    //メインセッティング更新
    updateMainSetting();
    // The timer extra is copied into a preference, and then both launch extras are removed from
    // the intent. Without the removal, a later resume with the same intent would repeat the timer
    // or alarm routing.
    boolean timerFlag = getIntent().getBooleanExtra(getString(R.string.intent_timer_receiver), false);

    SharedPreferences shared = getSharedPreferences(getString(R.string.shared_preferences_main_key), MODE_PRIVATE);
    if (timerFlag) {
      SharedPreferences.Editor editor = shared.edit();
      editor.putBoolean(getString(R.string.shared_preferences_from_timer), true);
      editor.commit();
    }
    //アラームからの起動チェック
    boolean alarmStartFlag = getIntent().getBooleanExtra(getString(R.string.intent_alarm_receiver), false);
    getIntent().removeExtra(getString(R.string.intent_timer_receiver));
    getIntent().removeExtra(getString(R.string.intent_alarm_receiver));
    boolean stampBackFlag = getIntent().getBooleanExtra(getString(R.string.intent_stamp_back), false);
    //通常起動時の処理
    if (!timerFlag && !shared.getBoolean(getString(R.string.shared_preferences_main_key), false)) {
      if (alarmStartFlag) {
        long last = shared.getLong(getString(R.string.shared_preferences_stamp24), 0);
        Calendar calendar = Calendar.getInstance();
        // Builds a key for each day from year*10000 + month field*100 + day of month. Calendar's
        // month field counts from zero, but each calendar day still gets a different number, so a
        // matching stored value means this branch has already run today.
        long now = calendar.get(Calendar.YEAR) * 10000L + calendar.get(Calendar.MONTH) * 100L + calendar.get(Calendar.DAY_OF_MONTH);
        //24時間に一回しか入らない用
        if (last == 0 || last != now) {
          PurchaseHistory ph =
              VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
          // Jumps to the stamp page with alarmCallFlag set, and saves today's key, only when the
          // daydayup purchase is recorded. Otherwise nothing is saved, and the next alarm launch
          // that day checks again.
          if (ph.isDaydayup()) {
            VariableClass.alarmCallFlag = true;
            mViewPager.setCurrentItem(0);

            SharedPreferences.Editor editor = shared.edit();
            editor.putLong(getString(R.string.shared_preferences_stamp24), now);
            editor.apply();
          }
        }
      } else if (stampBackFlag) {
        //スタンプ画面から戻ってきたとき用
        getIntent().putExtra(getString(R.string.intent_stamp_back), false);
        mViewPager.setCurrentItem(1);
      } else {
        if (reviewCounterFlag) {
          int counter = shared.getInt(getString(R.string.shared_preferences_reviewCounter), 0);
          //マイナス値はすでにレビューが終了している場合
          if (counter >= 0) {
            counter = counter + 1;
            if (getResources().getInteger(R.integer.review_counter) <= counter) {
              CommonDialogFragment fragment = CommonDialogFragment.newInstance(getString(R.string.review_message), getString(R.string.review_dont_show_again),
                  CommonDialogFragment.DialogType.ok_cancel_checkbox);
              fragment.setCheckListenerFragment(new CommonDialogFragment.CommonDialogCheckListener() {
                @Override
                public void onOKClick(boolean checkFlag) {
                  SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_preferences_main_key), MODE_PRIVATE).edit();
                  editor.putInt(getString(R.string.shared_preferences_reviewCounter), REVIEW_END);
                  editor.commit();
                  Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.fenridor.Illyaalarm");
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  startActivity(intent);
                }

                @Override
                public void onCancelClick(boolean checkFlag) {
                  if (checkFlag) {
                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_preferences_main_key), MODE_PRIVATE).edit();
                    editor.putInt(getString(R.string.shared_preferences_reviewCounter), REVIEW_END);
                    editor.commit();
                  }
                }
              });
              fragment.show(getSupportFragmentManager(), "");
              VoiceData data = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.review_voice_no)).findFirst();
              voicePlayer.trialPlay(data);
              //大分類ではわからないレビューの自動起動
              Answers.getInstance().logCustom(new CustomEvent("レビューおすすめポップアップを開いた。"));
              counter = 0;
            }
            SharedPreferences.Editor editor = shared.edit();
            editor.putInt(getString(R.string.shared_preferences_reviewCounter), counter);
            editor.commit();
          }
        }
      }
    } else {
      mViewPager.setCurrentItem(2);
    }
    //2回目以降は通らない
    reviewCounterFlag = false;
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stamps lastStartupDate on the first MainSetting row inside a transaction. If a transaction
    // is already open, that transaction is committed instead. ms.get(0) requires at least one
    // MainSetting row.
    if (!VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
      VariableClass.getRealm(getApplicationContext()).beginTransaction();

      RealmResults<MainSetting> ms = VariableClass.getRealm(getApplicationContext()).where(MainSetting.class).findAll();
      MainSetting ms0 = ms.get(0);
      ms0.setLastStartupDate(new Date(System.currentTimeMillis()));

      VariableClass.getRealm(getApplicationContext()).commitTransaction();
    } else {
      VariableClass.getRealm(getApplicationContext()).commitTransaction();
    }
    mSectionsPagerAdapter = null;
    mainFragment = null;
    stampFragment = null;
    timerFragment = null;
    mViewPager = null;
    // Change listeners on the cached Realm object are removed before the reference is dropped.
    if (mainSetting != null) {
      mainSetting.removeAllChangeListeners();
      mainSetting = null;
    }
    // Must pair with the registerReceiver call in onCreate. After it, purOnDes unbinds billing and
    // cancels the pending purchase parse.
    unregisterReceiver(homeButtonReceiver);
    purOnDes();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // Back moves the whole task to the background instead of finishing, so this activity and its
      // fragments stay alive. Other keys get the default handling.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        moveTaskToBack(true);
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onOKClick() {
    //設定画面へ
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(intent);
  }

  @Override
  public void onCancelClick() {
    //DO Nothing
  }

  private void getPurchasesInit() {
    if (!once) {
      once = true;
      //このタイミングでイニットできるようにしてみる
      Intent serviceIntent =
          new Intent("com.android.vending.billing.InAppBillingService.BIND");
      // Setting the package limits the intent to that package's billing service, which is needed
      // to bind to a service implicitly on newer Android versions.
      serviceIntent.setPackage("com.android.vending");
      bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * The query reads owned "inapp" items with an empty continuation token, so only the first page
   * of results is handled. On OK, parsing is posted to the handler. Any other code shows an error
   * dialog with the code appended and reports it as a crash.
   */
  private void getPurchases() {

    Log.d("チェック", "shopGetDetail");

    handler = new Handler();

    try {

      Bundle ownedItems =
          billingService.getPurchases(getResources().getInteger(R.integer.inapp_billing_api_version),
              getPackageName(), "inapp", "");
      Map<String, String> money = new HashMap<>();

      final int response = ownedItems.getInt("RESPONSE_CODE");
      Log.d("qwe getPurchases", "" + response);
      if (response == BILLING_RESPONSE_RESULT_OK) {

        final ArrayList<String> response_list =
            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

        handler.post(runnable = new Runnable() {
          @Override
          public void run() {
            try {
              ArrayList<String> SKUS = new ArrayList<String>();

              // Each entry is a JSON purchase record. Only records whose purchaseState is 0 add
              // their productId, so the list RefreshPurchase gets holds owned items only.
              for (String single_item : response_list) {
                final JSONObject single_response = new JSONObject(single_item);

                if (single_response.has("purchaseState")) {

                  if (single_response.getInt("purchaseState") == 0) {//購入済みのものだけ追加する
                    SKUS.add(single_response.getString("productId"));
                  }
                }
              }

              RefreshPurchase(SKUS);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      } else {

        CommonDialogFragment failDialog = CommonDialogFragment.newInstance(getString(R.string.shop_error_message) + response,
            CommonDialogFragment.DialogType.ok_only);
        failDialog.show(getSupportFragmentManager(), "");
        VariableClass.crashReport(new Exception(getString(R.string.shop_error_message) + response));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  ServiceConnection mServiceConn = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      billingService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Wraps the binder in the billing AIDL interface and queries purchases right away, so
      // getPurchases never runs before a service exists.
      billingService = IInAppBillingService.Stub.asInterface(service);
      getPurchases();
    }
  };

  void purOnDes() {
    // Unbinds only while a connection is live, since billingService is null before connecting and
    // after disconnecting.
    if (billingService != null) {
      unbindService(mServiceConn);
    }
    if (handler != null) {
      handler.removeCallbacks(runnable);
      handler = null;
      runnable = null;
    }
  }

  /**
   * Brings the stored purchase flags in line with the owned product IDs in SKUS. A flag is set to
   * true when the item is owned but not recorded, and cleared when it is recorded but not owned.
   * Owning the all2 bundle returns early, and so does owning the all bundle, and that skips every
   * later check. For example, if all2 is recorded but not owned, its flag is cleared, and then
   * all, soine, daydayup and packs 1 to 9 are each checked.
   */
  void RefreshPurchase(ArrayList<String> SKUS) {

    //以下に購入ボタンの判断処理;
    Log.d("qwe RefreshPurchase", "" + SKUS.size());

    PurchaseHistory purchaseHistory = (PurchaseHistory) VariableClass.getRealm(getBaseContext()).where(PurchaseHistory.class).findFirst();
    //まずすべてのやつ
    MPurchaseObj p = MasterDataManager.GetCategory(ECategory.all2);
    String allObjCode = p.realmGet$shopCodeKaleIDBack();

    if (SKUS.contains(allObjCode)) {
      Log.d("qwe allObjCode", allObjCode);
      if (!purchaseHistory.isAllBuyed()) {
        //書き込んで
        PlayerData.getInst().SetPurchase(getBaseContext(), p, true);
      }
      return;
    } else {
      if (purchaseHistory.isAllBuyed()) {
        PlayerData.getInst().SetPurchase(getBaseContext(), p, false);
      }
    }
    p = MasterDataManager.GetCategory(ECategory.all);
    allObjCode = p.realmGet$shopCodeKaleIDBack();

    if (SKUS.contains(allObjCode)) {
      Log.d("qwe allObjCode2", allObjCode);
      if (!purchaseHistory.isAllBuyedOld()) {
        //書き込んで
        PlayerData.getInst().SetPurchase(getBaseContext(), p, true);
      }
      return;
    } else {
      if (purchaseHistory.isAllBuyedOld()) {
        PlayerData.getInst().SetPurchase(getBaseContext(), p, false);
      }
    }

    p = MasterDataManager.GetCategory(ECategory.soine);

    if (purchaseHistory.isSoine()) {
      if (!SKUS.contains(p.realmGet$shopCodeKaleIDBack()))
        PlayerData.getInst().SetPurchase(getBaseContext(), p, false);
    } else {
      if (SKUS.contains(p.realmGet$shopCodeKaleIDBack())) {
        PlayerData.getInst().SetPurchase(getBaseContext(), p, true);
      }
    }
    p = MasterDataManager.GetCategory(ECategory.daydayup);

    if (purchaseHistory.isDaydayup()) {
      if (!SKUS.contains(p.realmGet$shopCodeKaleIDBack()))
        PlayerData.getInst().SetPurchase(getBaseContext(), p, false);
    } else {
      if (SKUS.contains(p.realmGet$shopCodeKaleIDBack())) {
        PlayerData.getInst().SetPurchase(getBaseContext(), p, true);
      }
    }
    // Packs 1 to 9 follow the same rule: each stored flag is compared against its pack's product
    // code.
    for (int i = 1; i <= 9; i++) {
      p = MasterDataManager.GetPackCategory(i);

      if (purchaseHistory.isIfPack(i)) {
        if (!SKUS.contains(p.realmGet$shopCodeKaleIDBack()))
          PlayerData.getInst().SetPurchase(getBaseContext(), p, false);
      } else {
        if (SKUS.contains(p.realmGet$shopCodeKaleIDBack())) {
          PlayerData.getInst().SetPurchase(getBaseContext(), p, true);
        }
      }
    }


  }

  /**
   * Serves the fragments from the list in order, with a fixed count of 3. All three must therefore
   * be in innerFragment before the pager asks for a page. Page titles are empty strings.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> innerFragment = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return innerFragment.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return "";
    }

    @Override
    public int getCount() {
      return 3;
    }
  }

}
