/*
 * Runs the app's main screen as a three-page swipe pager over the lock screen, with the stamp page
 * at index 0, the main page at 1 and the timer page at 2. onCreate builds the pager, its fragments
 * and a receiver for the close-system-dialogs broadcast, and asks the user to allow notifications
 * when they are off. onResume then picks the page from launch extras and a shared-preferences
 * store: timer launches go to page 2, the first alarm launch of a day goes to page 0, and
 * otherwise launches are counted toward a store-rating prompt. One page listener stays attached
 * for the activity's whole life and plays a page's system voice when scrolling settles. A second
 * listener is attached in onStart and detached in onStop; it changes wallpapers and refreshes
 * timer text on selection, while onDestroy writes the last startup time to Realm and releases
 * everything.
 */
package jp.dranonex.alarmIllya.startView;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.firebase.crash.FirebaseCrash;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.dranonex.alarmIllya.CustomViewPager;
import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.Receiver.HomeButtonReceiver;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.NotificationsUtils;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * 主画面　スワイプでページを切り替える
 */
public class MainActivity extends AppCompatActivity implements CommonDialogFragment.CommonDialogListener {

    /* 汎用性 */

    private MainSetting mainSetting;
    /**
     * Index of the page last selected, written by the pager listener added in onCreate;
     * playSystemVoice compares it with pastPageNo to decide whether to play anything.
     */
    private int nowPageNo;
    /**
     * Page whose system voice was last handled; starting at -1, which matches no page, makes the
     * first settled scroll on any page play its voice.
     */
    private int pastPageNo;
    /**
     * Created once in onCreate and used both for page voices after a settled scroll and for the
     * trial voice played with the rating prompt.
     */
    private VoicePlayer voicePlayer;
    /**
     * Stored in the launch-counter preference to end the rating prompt for good, because onResume
     * only counts while the stored value is 0 or more.
     */
    private final int REVIEW_END = -1;
    /**
     * True only until the end of the first onResume, so launch counting runs at most once per
     * activity instance and not on every return to the foreground.
     */
    private boolean reviewCounterFlag;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired for the
     * same instance.
     */
    private HomeButtonReceiver homeButtonReceiver;
    /**
     * Holds the exact listener object attached in onStart so that onStop can remove that same
     * instance.
     */
    private ViewPager.OnPageChangeListener startPageListener;

    /**
     * Lets other classes read which pager page is current.
     */
    public int getNowPageNo() {
        return nowPageNo;
    }

    /* fragment用 */

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public CustomViewPager mViewPager;

    /**
     * Created once in onCreate and placed into the adapter list in this order, so list index and
     * page number match.
     */
    private StampFragment stampFragment;        /* スタンプ用　フラグメント */
    private MainFragment mainFragment;          /* 主画面用　フラグメント */
    private TimerFragment timerFragment;        /* タイマー用　フラグメント */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 動き系 */
        this.voicePlayer = null;
        // Fields start in known states: pastPageNo -1 lets the first settled page play, and
        // reviewCounterFlag true lets the first onResume count a launch.
        this.mSectionsPagerAdapter = null;
        this.mViewPager = null;
        this.mainSetting = null;
        this.nowPageNo = 0;
        this.pastPageNo = -1;
        this.stampFragment = null;
        this.mainFragment = null;
        this.timerFragment = null;
        this.reviewCounterFlag = true;

        /* 変数定義クラス */
        VariableClass.dbg(getApplicationContext());

        // Window features must be requested before setContentView is called, which is why these
        // window calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);      /* タイトルを入れない */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);      /* 画面をなるべく出す */

        // ロック画面の上に表示し、キーガードを解除する
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Together with the flag above, this lets the screen show on top of the lock screen and
        // drops a non-secure keyguard, so a launch from a timer or alarm is visible without
        // unlocking first.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // 音声プレイヤーの生成
        this.voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        /* 画面の方向を縦にするということ */
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // layout / Fragmentの設定
        this.setContentView(R.layout.activity_main);

        // softキーボードを常に隠す
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Androidのバージョン
        if (19 <= Build.VERSION.SDK_INT) {
            // 通知が許可されていない場合は　許可を促す　ダイアログを表示させる
            boolean isNotification = NotificationsUtils.isNotificationEnabled(getApplicationContext());
            // Only on API 19 and above; the dialog reports back to this activity's onOKClick or
            // onCancelClick, since the activity is set as its listener.
            if (!isNotification) {

                //　許可するか否かをダイアログで選択させる
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(
                        getString(R.string.dialog_notification_title),      // タイトル
                        getString(R.string.dialog_notification_content),    // 本文
                        getString(R.string.dialog_notification_button_ok),  // ポジティブボタンメッセージ
                        getString(R.string.dialog_notification_button_ng),  // ネガティブボタンメッセージ
                        CommonDialogFragment.DialogType.custom);// ボタンの種類
                commonDialogFragment.setListenerFragment(this);
                commonDialogFragment.show(getSupportFragmentManager(), "");

            }
        }

        // Home ボタンの押下を検知する　開始
        this.homeButtonReceiver = new HomeButtonReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system closes transient dialogs, which
        // includes a Home press; HomeButtonReceiver receives it while this activity exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeButtonReceiver, intentFilter);
        // Home ボタン　終了


        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        this.mSectionsPagerAdapter = new MainActivity.SectionsPagerAdapter(getSupportFragmentManager());


        // Set up the ViewPager with the sections adapter.
        this.mViewPager = (CustomViewPager) findViewById(R.id.container);
        this.mViewPager.setCanFlickFlag(true);      // スワイプで移動できるようにする
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);


        // 画面外のページを3つまで保持しておく
        this.mViewPager.setOffscreenPageLimit(3);


        // Each change of scroll state stops all voices, so no voice keeps playing while the user
        // drags; only when scrolling comes to idle does playSystemVoice run for the page recorded
        // in nowPageNo.
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ページが変わった時の処理
                nowPageNo = position;

            }

            /**
             *  ページのスクロール状態が変わる度に呼ばれる
             * @param state
             */
            @Override
            public void onPageScrollStateChanged(int state) {

                // 全ての音声を停止させる
                voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);


                // Only the idle state acts; dragging and settling just leave the voices stopped by
                // the call above.
                switch(state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        /* スクロールが完了した場合 */
                        playSystemVoice();

                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        /* ドラックしている場合 */
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        /* ドラック完了後、自動スクロールしている場合 */
                        break;
                }

            }
        });


        /* それぞれのFragmentの初期化 */
        this.stampFragment = StampFragment.newInstance();
        this.stampFragment.setCustomViewPager(this.mViewPager);
        this.mainFragment = MainFragment.newInstance();
        this.timerFragment = TimerFragment.newInstance();


        /* それぞれのFragmentを登録させているArrayListにadd */
        this.mSectionsPagerAdapter.innerFragment.add(this.stampFragment);
        // Order matters: the list index must equal the page number, because playSystemVoice and
        // the onStart listener cast index 1 to MainFragment and index 2 to TimerFragment.
        this.mSectionsPagerAdapter.innerFragment.add(this.mainFragment);
        this.mSectionsPagerAdapter.innerFragment.add(this.timerFragment);


        /* 一番最初に表示する画面の設定 */
        this.mViewPager.setCurrentItem(1);


        // 日本語の翻訳文字列が使われている場合は、翻訳をオフにする
        if(getString(R.string.translate).equals(getString(R.string.translate_jp))) {
            // Translation is turned off when the active translate string equals the Japanese one;
            // otherwise the flag is left as VariableClass already has it.
            VariableClass.setTranslateFlag(getApplicationContext(), false);
        }


    }



    /**
     * システム音声の再生をここで行う
     * 但し、同じページのままの場合は　無視する
     */
    private void playSystemVoice() {

        // A scroll that settles back on the page already handled plays nothing and leaves
        // pastPageNo as it is. For example, with pastPageNo 1, nowPageNo 1 does nothing, while
        // nowPageNo 2 may play the timer voice and then sets pastPageNo to 2.
        if(this.pastPageNo != this.nowPageNo) {

            // サンプルボイス　0 (スタンプ画面)
            if(this.nowPageNo == 0) {
                // Looks up the stamp-page voice by the id held in resource system_voice_stamp and
                // hands the first match to the player.
                VoiceData voiceData = VariableClass.getRealm(getApplicationContext())
                        .where(VoiceData.class)
                        .equalTo("id", getResources().getInteger(R.integer.system_voice_stamp))
                        .findFirst();

                this.voicePlayer.systemVoicePlay(voiceData);

                // メイン画面の背景を変える
                MainFragment mainFragment = (MainFragment)this.mSectionsPagerAdapter.innerFragment.get(1);
                // Leaving the main page for either side page refreshes its background through the
                // instance stored at list index 1.
                if(mainFragment != null) {
                    mainFragment.setBackground();
                }
            }
            // サンプルボイス　1 (メイン画面)
            else if(this.nowPageNo == 1) {
                // なにもしない
            }
            // サンプルボイス　2 (タイマー画面)
            else {
                // Reached for every page other than 0 and 1, which with three pages is the timer
                // page. The first TimerSetting row is read without a null check, so it must exist.
                // The voice plays only when the timer is switched off, has an end time of 0 or
                // less and a remaining time of 0 or less; if any of these shows activity, the page
                // stays silent.
                TimerSetting timerSetting = VariableClass.getRealm(getApplicationContext())
                        .where(TimerSetting.class).findFirst();


                // タイマーが動いていない時のみ
                if(! timerSetting.isOnOff() && timerSetting.getEndUnixTime() <= 0 && timerSetting.getLeftTime() <= 0) {
                    VoiceData voiceData = VariableClass.getRealm(getApplicationContext())
                            .where(VoiceData.class)
                            .equalTo("id", getResources().getInteger(R.integer.system_voice_timer))
                            .findFirst();

                    this.voicePlayer.systemVoicePlay(voiceData);
                }

                // メイン画面の背景を変える
                MainFragment mainFragment = (MainFragment)this.mSectionsPagerAdapter.innerFragment.get(1);
                if(mainFragment != null) {
                    mainFragment.setBackground();
                }
            }

            /* 再生済情報を保存 */
            this.pastPageNo = this.nowPageNo;

        }
    }


    /**
     * Re-reads the first MainSetting row from Realm; onResume calls it every time, and the onStart
     * listener calls it lazily while the field is still null.
     */
    public void updateMainSetting() {
        this.mainSetting = VariableClass.getRealm(getApplicationContext()).where(MainSetting.class).findFirst();
    }


    /**
     * レイアウト等が全部完成した状態で、onStartが呼ばれる
     * そのため、mViewPager.addOnPageChangeListener(){} のonPageSelected()
     * スクロールした時の処理はここで行う
     */
    @Override
    protected void onStart() {
        super.onStart();


        // Second page listener, added in every onStart and removed again in onStop, so only one
        // copy is registered at a time.
        this.mViewPager.addOnPageChangeListener(this.startPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // On each selected page this fills mainSetting if needed. When random wallpapers are
            // on and the new page is 0 or 2, it picks a new wallpaper for the main page. On page 2
            // it also updates the timer page's translated text.
            @Override
            public void onPageSelected(int position) {

                // onResume refreshes mainSetting before it moves the pager, so this branch only
                // fills the field when a selection arrives while it is still null.
                if(mainSetting == null) {
                    updateMainSetting();
                }

                /* 背景ランダム化が有効の場合は実行する */
                if(mainSetting.isRandomTopWallpaper()) {

                    // メイン画面以外の場合には、背景のランダム化を更新する
                    if(position != 1) {
                        MainFragment mainFragment = (MainFragment) mSectionsPagerAdapter.innerFragment.get(1);
                        mainFragment.changeRandomWallpaper();
                    }

                }

                /* リフレッシュしたときにtextViewに反映されるようにする */
                if(position == 2) {
                    TimerFragment timerFragment = (TimerFragment) mSectionsPagerAdapter.innerFragment.get(2);
                    timerFragment.updateTranslate();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();

        // アプリの使用時間の計測を終了する
        FlurryAgent.endTimedEvent("アプリの使用時間（実験：正確な値は取れない）");
        Log.d("flurry", "アプリの使用時間を記録完了");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // アプリの使用時間の計測を開始する
        FlurryAgent.logEvent("アプリの使用時間（実験：正確な値は取れない）");


        // Refreshed before any setCurrentItem below, so a selection fired by those calls reads
        // current settings.
        this.updateMainSetting();


        /* timerIntentのitemが含まれているかを確認*/
        boolean isFromTimerReceiver = getIntent().getBooleanExtra(getString(R.string.intent_timer_receiver), false);

        /* タイマーReceiver経由で起動させたときはその旨を保存する */
        SharedPreferences data = getSharedPreferences(getString(R.string.shared_preferences_main_key), MODE_PRIVATE);
        // The from-timer flag is saved with commit, so it outlives the Intent extra removed below;
        // the timer branch also reads this stored value.
        if(isFromTimerReceiver) {
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean(getString(R.string.shared_preferences_from_timer), true);
            editor.commit();
        }


        /* alarmIntentのitemが含まれているかを確認*/
        boolean isFromAlarmReceiver = getIntent().getBooleanExtra(getString(R.string.intent_alarm_receiver), false);


        /* Intentをリセットする */
        getIntent().removeExtra(getString(R.string.intent_timer_receiver));
        // Extras are removed so that a later onResume with the same Intent, for example after
        // returning from the background, does not repeat the timer or alarm handling.
        getIntent().removeExtra(getString(R.string.intent_alarm_receiver));


        /* タイマーIntent経由の場合などはタイマー画面に移動する */
        if(isFromTimerReceiver || data.getBoolean(getString(R.string.shared_preferences_from_timer), false)) {
            // The branches are exclusive in this order: timer launch or stored timer flag first,
            // then alarm launch, then launch counting.
            this.mViewPager.setCurrentItem(2);
        }

        // アラーム着信時の場合
        else if(isFromAlarmReceiver) {
            // Date key of the last day the alarm handling ran, or 0 if it was never stored.
            long lastDate = data.getLong(getString(R.string.shared_preferences_stamp24), 0);
            Calendar calendar = Calendar.getInstance();

            // 月は0始まり
            int year = calendar.get(Calendar.YEAR);
            // Example of the key built below: year Y, month index 3 and day 7 give Y*10000 + 300 +
            // 7. Each calendar day yields its own key, which is all the comparison below needs.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            // 今日の年月日 long型の値
            String temp = String.valueOf(year * 10000 + month * 100 + day);
            // Key built from year, month counted from 0, and day as two digits each, then read
            // as a long.
            long nowDate = Long.valueOf(temp);

            // 初めて　or 毎日初回のタッチを行う場合
            if(lastDate == 0 || lastDate != nowDate) {

                // The first PurchaseHistory row must exist. Without isDaydayup, the alarm launch
                // leaves the page unchanged and the day key is not stored, so a later alarm launch
                // on the same day checks again.
                if(VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst().isDaydayup()) {
                    /* アラームからの音声を再生するために必須のフラグ */
                    VariableClass.alarmCallFlag = true;

                    /* 一番左にいって欲しい */
                    this.mViewPager.setCurrentItem(0);

                    /* オンにしておく */
                    SharedPreferences.Editor editor = data.edit();
                    // apply writes asynchronously, unlike the commit calls used for the other
                    // preferences in this method.
                    editor.putLong(getString(R.string.shared_preferences_stamp24), nowDate);
                    editor.apply();
                }

            }

        }


        // 規定の起動回数ごとに、１度だけレビューを求める
        // MainActivity初回起動時の処理
        else if(this.reviewCounterFlag) {

            // 前回のレビュー依頼から何回起動したか
            int reviewCounter = data.getInt(getString(R.string.shared_preferences_reviewCounter), 0);

            // A stored REVIEW_END (-1) fails this test, so once the user accepts or opts out, the
            // counter is neither raised nor written again.
            if (reviewCounter >= 0) {

                reviewCounter++;

                // 規定回数に達したらレビューを促す
                if (getResources().getInteger(R.integer.review_counter) <= reviewCounter) {
                    // Taking a threshold of 5 as an example, a stored 4 becomes 5 here, the dialog
                    // opens and 0 is written back; below the threshold, only the raised count is
                    // written back at the end.
                    CommonDialogFragment reviewDialog = CommonDialogFragment.newInstance(
                            getString(R.string.review_message),
                            getString(R.string.review_dont_show_again),
                            CommonDialogFragment.DialogType.ok_cancel_checkbox);
                    // OK stores REVIEW_END whatever the checkbox says and then opens the app's
                    // store page. Cancel stores REVIEW_END only when the box is ticked; otherwise
                    // the counter keeps the 0 written below, and counting starts over.
                    CommonDialogFragment.CommonDialogCheckListener commonDialogCheckListener = new CommonDialogFragment.CommonDialogCheckListener() {
                        @Override
                        public void onOKClick(boolean isCheck) {
                            // ok チェックボックス分岐
                            SharedPreferences data = getSharedPreferences(getString(R.string.shared_preferences_main_key), MODE_PRIVATE);
                            SharedPreferences.Editor editor = data.edit();
                            editor.putInt(getString(R.string.shared_preferences_reviewCounter), REVIEW_END);
                            editor.commit();

                            // ストアのページを開く
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.dranonex.alarmIllya");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }

                        @Override
                        public void onCancelClick(boolean isCheck) {
                            if (isCheck) {
                                // ok チェックボックス分岐
                                SharedPreferences data = getSharedPreferences(getString(R.string.shared_preferences_main_key), MODE_PRIVATE);
                                SharedPreferences.Editor editor = data.edit();
                                editor.putInt(getString(R.string.shared_preferences_reviewCounter), REVIEW_END);
                                editor.commit();
                            }
                        }
                    };


                    reviewDialog.setCheckListenerFragment(commonDialogCheckListener);
                    reviewDialog.show(getSupportFragmentManager(), "");

                    // サンプル音声を再生する
                    VoiceData voiceData = VariableClass.getRealm(getApplicationContext())
                            .where(VoiceData.class)
                            .equalTo("id", getResources().getInteger(R.integer.review_voice_no))
                            .findFirst();

                    // A trial voice, chosen by the id held in resource review_voice_no, plays
                    // along with the dialog.
                    this.voicePlayer.trialPlay(voiceData);

                    // Reset here and committed below; a button press later may overwrite it with
                    // REVIEW_END, because the listeners only run after this commit.
                    reviewCounter = 0;

                    // Fabric
                    Answers.getInstance().logCustom(new CustomEvent("レビューおすすめポップアップを開いた。"));

                    // firebase crash
                    FirebaseCrash.log("レビューおすすめポップアップを開いた。");

                }

                // Runs for every count from 0 upward, whether or not the dialog opened, so each
                // counted launch is kept across restarts.
                SharedPreferences.Editor editor = data.edit();
                editor.putInt(getString(R.string.shared_preferences_reviewCounter), reviewCounter);
                editor.commit();
            }

        }

        // Cleared even when a timer or alarm branch ran, so a launch that arrived through a timer
        // or alarm is never counted by this instance.
        this.reviewCounterFlag = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mViewPager.removeOnPageChangeListener(this.startPageListener);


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


        // 最終起動日の更新処理
        // トランザクション中(他所でbeginTransaction()などが実施されているか)のチェック
        // トランザクション中なら　急いでコミット
        if(! VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
            // With no write in progress, a transaction stores the current time as lastStartupDate
            // on the first MainSetting row; get(0) is unchecked, so that row must exist. With a
            // transaction already open, it is committed as it stands and the date is not updated.
            VariableClass.getRealm(getApplicationContext()).beginTransaction();
            RealmQuery<MainSetting> query = VariableClass.getRealm(getApplicationContext()).where(MainSetting.class);
            (query.findAll().get(0)).setLastStartupDate(new Date(System.currentTimeMillis()));
            VariableClass.getRealm(getApplicationContext()).commitTransaction();
        }

        else {
            VariableClass.getRealm(getApplicationContext()).commitTransaction();
        }


        // フラグメントの解放
        this.mSectionsPagerAdapter = null;
        // References are dropped so that the destroyed activity no longer holds the pager, the
        // adapter or the fragments.
        this.mainFragment = null;
        this.stampFragment = null;
        this.timerFragment = null;
        this.mViewPager = null;


        // mainSettingに登録したリスナーを破棄する
        if(this.mainSetting != null) {
            // Removes every change listener on the held MainSetting object before the reference is
            // cleared.
            this.mainSetting.removeAllChangeListeners();
            this.mainSetting = null;
        }


        // HomeButtonReceiverの解除
        unregisterReceiver(this.homeButtonReceiver);

    }

    /**
     * 戻るボタンが押されたら、アプリをバックグラウンドへ移す
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a key-down Back press is intercepted: the task moves to the background instead of
        // the activity finishing, so the pager state is kept. Other keys and actions get the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    /* 戻るボタンでアプリを終了させない */
                    moveTaskToBack(true);

                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 通知の許可を促すダイアログで許可された場合、ここを動く
     */
    @Override
    public void onOKClick() {

        //　アプリの詳細設定画面に飛ばす
        Intent i = new Intent();
        // Opens this app's page in the system settings. NO_HISTORY and EXCLUDE_FROM_RECENTS keep
        // that settings screen out of the back stack and the recents list once the user leaves it.
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * Declining changes nothing here; the dialog appears again on the next onCreate while
     * notifications remain off.
     */
    @Override
    public void onCancelClick() {
        // 何も処理を行わない
    }



    /**
     * Pager adapter backed by a plain list that MainActivity fills. getItem returns the prebuilt
     * fragment at the page index, so the list needs three entries in page order before the pager
     * requests any page.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> innerFragment = new ArrayList<Fragment>();


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return this.innerFragment.get(position);

        }


        @Override
        public int getCount() {

            // Fixed at three to match the three fragments added in onCreate; the list's size does
            // not affect the page count.
            return 3;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }


    }

}
