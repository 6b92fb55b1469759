/*
 * Lets the user pick an alarm voice from a pager of ten tabs: tab 0 shows the default voice
 * category and tabs 1 to 9 the pack categories from MasterDataManager, each page being a
 * SettingVoiceSetFragment. onCreate builds the pager, queues a runnable that restyles the tabs and
 * marks packs missing from PurchaseHistory with a lock icon, then selects the tab that matches the
 * current voice's category. Selecting a locked tab shows an OK/cancel dialog; both answers return
 * to tab 0, and OK also opens the shop. playSound, timerCancel and the timer task share one Timer
 * and the play button being shown as playing. backActivity returns the chosen voice number and
 * closes the screen.
 */
package com.fenridor.Illyaalarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own pager listener for the lock check, header listener for the back button, and
 * dialog listener for the shop prompt answers.
 */
public class SettingVoiceSetActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CommonHeaderView.CommonHeaderViewListener, CommonDialogFragment.CommonDialogListener {

    /**
     * This activity itself, passed to every page fragment and used as the inflater context inside
     * the posted runnable.
     */
    SettingVoiceSetActivity activity;
    Drawable myDrawable;
    private Typeface fontHeavy;

    /**
     * Plays trial voices in playSound and the shop prompt in onPageSelected, and is stopped for
     * all voices in backActivity.
     */
    private VoicePlayer voicePlayer;

    /**
     * タイマー用
     */
    private Timer timer = null;
    /**
     * Created on the main thread in onCreate; the timer task posts through it so the button image
     * is changed on the UI thread.
     */
    private Handler mHandler = null;
    /**
     * The pending reset task; a new one is made along with each new Timer, since a TimerTask can
     * be scheduled only once.
     */
    private UndoImageButtonTimerTask undoImageButtonTimerTask;

    /* 再生ボタンアニメーション用 */
    private ImageButton undoImageButton = null;

    private Handler handler = null;
    private Runnable runnable = null;
    private ViewPager viewPager = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //ActionBarを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //ステータスバーを消す

        this.fontHeavy = VariableClass.getFontHeavyTypeface(getApplicationContext());

        VariableClass.dbg(getApplicationContext());
        this.voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        // 画面縦固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting_voice_set);

        // 背景画像の取得
        LinearLayout ll = (LinearLayout) findViewById(R.id.setVoiceSetBackground);
        Drawable drawable = VariableClass.getCommonWallpaperDrawable(getApplicationContext());
        ll.setBackground(drawable);

        // ヘッダ
        CommonHeaderView headerView = (CommonHeaderView) this.findViewById(R.id.commonHeader);
        headerView.setHeaderTitle(getString(R.string.header_title_voice));
        headerView.setBackButtonListener(this);

        this.activity = this;

        // playSound cancels the current timer before anything else, so a Timer must exist before
        // the first play.
        this.timer = new Timer();
        this.mHandler = new Handler();

        this.undoImageButtonTimerTask = new UndoImageButtonTimerTask();

        Intent intent = getIntent();
        // The voice currently set, read from the intent and 0 when absent; it is given to every
        // fragment and picks the starting tab below.
        final int nowSetVoiceNo = intent.getIntExtra(getString(R.string.intent_selected_voiceNo), 0);

        // タブのフォント設定関係
        handler = new Handler();
        // Posting to the main-thread queue makes this run after onCreate returns, and therefore
        // after setupWithViewPager below has created the ten tabs it edits.
        handler.post(runnable = new Runnable() {
            @Override
            public void run() {
                TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);

                // タブの文字色とか
                tabLayout.setTabTextColors(
                        ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        ContextCompat.getColor(getApplicationContext(), android.R.color.black)
                );

                // タブの背景色
                tabLayout.setBackgroundColor(
                        ContextCompat.getColor(getApplicationContext(), R.color.header_pale)
                );

                // インジケータ色
                tabLayout.setSelectedTabIndicatorColor(
                        ContextCompat.getColor(getApplicationContext(), R.color.bar_yellow)
                );

                // インジケータ高さ
                tabLayout.setSelectedTabIndicatorHeight(15);

                // スクロール可能なタブにする
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setPadding(0, 0, 0, 0);

                // 最初のタブ
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.setText(R.string.tab_default_voice);

                // The purchase record is the first PurchaseHistory in Realm; pack number n is
                // shown on the tab with index n.
                try {
                    PurchaseHistory purchase =  VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();

                    for (int num = 1; num <= 9 ; num++) {
                        MPurchaseObj mPurchaseObj = null;
                        mPurchaseObj = MasterDataManager.GetPackCategory(num);

                        // An unpurchased pack gets a custom view holding its tab name after one
                        // space with the lock icon at half its intrinsic size on the left, for
                        // example a 48 by 48 icon drawn at 24 by 24; a purchased pack just gets
                        // its tab name as text.
                        if(!purchase.isIfPack(num)){
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.custom_tab, null);
                            TextView textView = (TextView) relativeLayout.findViewById(R.id.tabContent);
                            textView.setText(" "+mPurchaseObj.realmGet$tabName());

                            Drawable leftDrawable;
                            Resources resources = getResources();
                            leftDrawable = ResourcesCompat.getDrawable(resources, R.drawable.icn_lock, null);
                            leftDrawable.setBounds(0, 0, (int) (leftDrawable.getIntrinsicWidth() * 0.5), (int) (leftDrawable.getIntrinsicHeight() * 0.5));
                            textView.setCompoundDrawables(leftDrawable, null, null, null);
                            tab = tabLayout.getTabAt(num);
                            tab.setCustomView(textView);

                        }else{
                            tab = tabLayout.getTabAt(num);
                            tab.setText(mPurchaseObj.realmGet$tabName());
                        }
                    }
                } finally {}

                // Walks the tab strip, which is the TabLayout's first child, and gives the heavy
                // font to every TextView that is a direct child of a tab view.
                ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
                int tabMaxCount = viewGroup.getChildCount();
                for (int tabIndex = 0; tabIndex < tabMaxCount; tabIndex++) {
                    ViewGroup viewTab = (ViewGroup) viewGroup.getChildAt(tabIndex);
                    int tabChildCount = viewTab.getChildCount();
                    for (int tabChildIndex = 0; tabChildIndex < tabChildCount; tabChildIndex++) {
                        View tabViewChild = viewTab.getChildAt(tabChildIndex);
                        if (tabViewChild instanceof TextView) {
                            ((TextView) tabViewChild).setTypeface(fontHeavy, Typeface.NORMAL);
                        }
                    }
                }
            }
        });

        this.viewPager = (ViewPager) findViewById(R.id.setting_voice_viewpager);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 uses the default category and positions 1 to 9 use the pack category
                // with the same number, matching the lock check above and in onPageSelected.
                if (position == 0) {
                    // 基本ボイス
                    return SettingVoiceSetFragment.newInstance(nowSetVoiceNo, MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID(), activity);
                } else {
                    // それ以外のボイス
                    return SettingVoiceSetFragment.newInstance(nowSetVoiceNo, MasterDataManager.GetPackCategory(position).realmGet$voiceCategoryID(), activity);
                }
            }

            // Ten pages: the default tab plus nine packs, the same range the purchase loop and
            // onPageSelected use.
            @Override
            public int getCount() {
                // タブ数
                return 10;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Resources resources = getResources();

                // setupWithViewPager first labels the tabs with these titles, and the posted
                // runnable then replaces them; positions 1 and 2 get three leading spaces with the
                // lock image spanned over the first character, and every position above 2 gets the
                // default title.
                switch (position) {
                    case 0:
                        return resources.getString(R.string.tab_default_voice);

                    case 1:

                        myDrawable = getResources().getDrawable(R.drawable.icn_lock);

                        CharSequence name = resources.getString(R.string.tab_ifPack1);
                        SpannableStringBuilder sbNestedImageInText = new SpannableStringBuilder("   "+name);

                        // Any exception while adding the span is swallowed, leaving the title as
                        // the padded name without an image.
                        try {
                            myDrawable.setBounds(5, 5, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                            ImageSpan myImageSpan = new ImageSpan(getApplicationContext(), R.drawable.icn_lock);
                            sbNestedImageInText.setSpan(myImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                        }

                        return sbNestedImageInText;

                    case 2:

                        myDrawable = getResources().getDrawable(R.drawable.icn_lock);

                        CharSequence name2 = resources.getString(R.string.tab_ifPack2);
                        SpannableStringBuilder sbNestedImageInText2 = new SpannableStringBuilder("   "+name2);

                        try {
                            myDrawable.setBounds(5, 5, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                            ImageSpan myImageSpan = new ImageSpan(getApplicationContext(), R.drawable.icn_lock);
                            sbNestedImageInText2.setSpan(myImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                        }

                        return sbNestedImageInText2;

                    default:
                        return resources.getString(R.string.tab_default_voice);
                }
            }
        };
        TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);
        // The adapter and this page listener are attached before setupWithViewPager, so the tabs
        // are built from this adapter.
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        // 今のボイス番号からカテゴリを調べて、該当するtabを見せる
        VoiceData voiceday = VariableClass.getRealm(this.getApplicationContext()).where(VoiceData.class).equalTo("id", nowSetVoiceNo).findFirst();

        // The current voice's category picks the starting tab: 1001, 1006 and 1007 go to tab 0,
        // 1003 to tab 1 and 1004 to tab 2, 1002 and 1005 leave the pager on its first page, and
        // any other value is sent to crashReport without changing the page.
        int categoryId = voiceday.getCategoryID();
        if (categoryId == 1001) {
            this.viewPager.setCurrentItem(0);
        } else if (categoryId == 1002) {
            // タブは変更しない
        } else if (categoryId == 1003) {
            this.viewPager.setCurrentItem(1);
        } else if (categoryId == 1004) {
            this.viewPager.setCurrentItem(2);
        } else if (categoryId == 1005) {
            // タブは変更しない
        } else if (categoryId == 1006) {
            this.viewPager.setCurrentItem(0);
        } else if (categoryId == 1007) {
            this.viewPager.setCurrentItem(0);
        } else {
            VariableClass.crashReport(new Exception("ボイス一覧表示で想定しないcategoryが指定された。default"));
        }

    }

    /**
     * 別ウィンドウなどから、このウィンドウが呼び出された時
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 戻るボタンの処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is caught and consumed, so Back closes the screen through
        // headerBack without a result; all other keys get the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // 戻るボタンの制御
                    headerBack();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    // ページをスクロールした時
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ページのスクロールイベント
        Log.d("タップ", "onPageScrolled");
    }

    /*
     *
     * onPageSelected()は、
     *   タブがスクロールされて選択された瞬間に呼ばれる
     * 　position = 選択されたページ
     */
    @Override
    public void onPageSelected(int position) {
        Log.d("タップ", "onPageSelected position = " + String.valueOf(position));

        // Only pack tabs 1 to 9 are checked; when the purchase record lacks that pack, a lock
        // dialog with this activity as listener is shown and the shop prompt voice, whose id is a
        // resource integer, is played.
        if (position >= 1 && position <= 9) {
            PurchaseHistory purchase =  VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            if (!purchase.isIfPack(position)) {
                // ロック中ダイアログ
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
                commonDialogFragment.setListenerFragment(this);
                commonDialogFragment.show(this.getSupportFragmentManager(), "");

                VoiceData voiceData1 = VariableClass.getRealm(getApplicationContext())
                        .where(VoiceData.class)
                        .equalTo(
                                "id",
                                getResources().getInteger(R.integer.to_shop_voice)
                        )
                        .findFirst();

                this.voicePlayer.systemVoicePlay(voiceData1);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // page　において、スクロールの状態が変化した時呼ばれる。
        Log.d("タップ", "onPageScrolled state = " + String.valueOf(state));
    }

    /**
     * Stops the earlier timer and restores the earlier button before starting, so only one button
     * shows the playing image at a time.
     */
    public void playSound(VoiceData voiceData, ImageButton imageButton) {
        this.timerCancel();

        try {
            // A cancelled Timer cannot schedule again, so each play gets a new daemon Timer and a
            // new task; a daemon timer thread does not keep the process alive.
            this.timer = new Timer(true);
            this.undoImageButtonTimerTask = new UndoImageButtonTimerTask();
            imageButton.setImageResource(R.drawable.btn_play_on);
            this.undoImageButton = imageButton;

            this.voicePlayer.trialPlay(voiceData);

            int voiceTime = voiceData.getTime();

            // The reset is scheduled for the voice length in seconds times 1000; a 3 second voice
            // runs the task after 3000 ms.
            this.timer.schedule(this.undoImageButtonTimerTask, voiceTime * 1000); // 再生時間後にボタンの状態を戻す
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Cancelling makes any pending reset task never run, so the earlier button is restored here
     * instead; playSound replaces the cancelled timer afterwards.
     */
    private void timerCancel() {
        // 音声再生用のタイマー解除
        this.timer.cancel();

        if (undoImageButton != null) {
            // ボタンの状態を戻す
            undoImageButton.setImageResource(R.drawable.btn_play_off);
            this.undoImageButton = null;
        }
    }

    /**
     * Runs on the Timer thread, so it posts to mHandler and changes the image on the main thread;
     * it then clears undoImageButton so a later timerCancel leaves that button alone.
     */
    public class UndoImageButtonTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    // A task replaced by a newer playback does nothing.
                    if (undoImageButtonTimerTask != UndoImageButtonTimerTask.this) return;
                    timer.cancel();

                    if (undoImageButton != null) {
                        undoImageButton.setImageResource(R.drawable.btn_play_off);
                        undoImageButton = null;
                    }
                }
            });
        }
    }

    /* ショップへの遷移 */
    // OKボタン時
    @Override
    public void onOKClick() {
        // タブをデフォルトボイスの画面に戻す
        this.viewPager.setCurrentItem(0);
        // ショップへ遷移
        Intent shopIntent = new Intent(getApplicationContext(), ShopActivity.class);
        // The pager was already returned to tab 0 above, so the locked tab is not still selected
        // when the shop opens.
        startActivity(shopIntent);
    }

    // Cancel時
    @Override
    public void onCancelClick() {
        // タブをデフォルトボイスの画面に戻す
        this.viewPager.setCurrentItem(0);
    }

    /**
     * 選択結果を返して、このアクティビティを閉じる
     */
    public void backActivity(int voiceNo) {
        // 音声系停止
        this.voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);

        // A voice number of 0, as sent by headerBack and the Back key, sets no result, so the
        // caller gets the default canceled result.
        if (voiceNo != 0) {
            // 値を格納し、選択された時のみリザルトを返す。
            Intent i = new Intent();
            i.putExtra(getString(R.string.intent_setting_alarm), voiceNo);
            this.setResult(getResources().getInteger(R.integer.result_code_alarm_setting), i);
        }

        // finishAndRemoveTask exists only from Lollipop on; older versions fall back to finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * ヘッダーの戻るボタンが押された時
     */
    @Override
    public void headerBack() {
        // Shared by the header back button and the hardware Back key.
        this.backActivity(0);
    }
}
