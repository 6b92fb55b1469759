/*
 * Shows voices in four tabs: the default category plus three packs from MasterDataManager, each
 * page a SettingVoiceSetFragment built from the currently set voice number and that tab's category
 * ID. Packs that PurchaseHistory.isIfPack reports as not bought get a lock icon. Selecting a
 * locked page plays a shop voice and opens a dialog: OK starts ShopActivity and sets
 * isWillRefresh, which onResume uses to rebuild every page, and dismissal returns to tab 0.
 * playSound switches a play button on and schedules UndoImageButtonTimerTask to switch it off
 * after the voice's time. backActivity stops all voices, returns any chosen voice number as the
 * result, and finishes.
 */
package eng.fenridor.Illyaalarm;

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
import android.text.SpannableString;
import android.text.Spanned;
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

import com.google.firebase.crash.FirebaseCrash;

import eng.fenridor.Illyaalarm.dataModel.ECategory;
import eng.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import eng.fenridor.Illyaalarm.dataModel.MasterDataManager;
import eng.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import eng.fenridor.Illyaalarm.dataModel.VoiceData;
import eng.fenridor.Illyaalarm.etc.CommonDialogFragment;
import eng.fenridor.Illyaalarm.etc.VariableClass;
import eng.fenridor.Illyaalarm.etc.VoicePlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ボイス一覧表示処理
 */
public class SettingVoiceSetActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener,
        CommonHeaderView.CommonHeaderViewListener,
        CommonDialogFragment.CommonDialogListener2{

    /**
     * A new Timer is created for every playback, because a cancelled Timer cannot schedule again;
     * the one from onCreate lets the first timerCancel run without null checks.
     */
    private Timer timer = null;
    /**
     * Created on the main thread, so the timer task can post the icon reset back to the UI thread.
     */
    private Handler mHandler = null;
    private UndoImageButtonTimerTask undoImageButtonTimerTask;
    
    /**
     * The button currently showing the playing icon, or null when none is.
     */
    private ImageButton undoImageButton = null;
    
    private VoicePlayer voicePlayer;

    Drawable myDrawable;

    // タブの見た目変更用
    private Handler handler = null;
    /**
     * Posting defers the tab styling until onCreate has returned, by which time setupWithViewPager
     * has created the four tabs.
     */
    private Runnable runnable = null;

    private Typeface fontHeavy;
    /**
     * Lets the anonymous classes below pass this activity to inflaters and fragments.
     */
    SettingVoiceSetActivity activity;

    FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fontHeavy = VariableClass.getFontHeavyTypeface(this.getApplicationContext());

        VariableClass.dbg(this.getApplicationContext());

        voicePlayer = VoicePlayer.newInstance(this.getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting_voice_set);

        // カスタム背景を適用
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.setVoiceSetBackground);
        linearLayout.setBackground(VariableClass.getCommonWallpaperDrawable(this.getApplicationContext()));

        // ヘッダーを配置
        CommonHeaderView headerView = (CommonHeaderView)this.findViewById(R.id.commonHeader);
        headerView.setHeaderTitle(this.getString(R.string.header_title_voice));
        headerView.setBackButtonListener(this);

        activity = this;

        timer = new Timer();
        mHandler = new Handler();
        undoImageButtonTimerTask = new UndoImageButtonTimerTask();


        // Falls back to 0 when the extra is missing; it selects the starting tab below and is
        // passed to every page.
        int nowSetVoiceNo = getIntent().getIntExtra(this.getString(R.string.intent_selected_voiceNo), 0);


        //タブの見た目を設定----------------------------------------------------------------------------
        {
            handler = new Handler();
            handler.post(runnable = new Runnable() {
                @Override
                public void run() {
                    TabLayout tab = (TabLayout) findViewById(R.id.setting_voice_tab);

                    tab.setTabTextColors(
                            ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                            ContextCompat.getColor(getApplicationContext(), android.R.color.black)
                    );

                    tab.setBackgroundColor(
                            ContextCompat.getColor(getApplicationContext(), R.color.header_pale)

                    );

                    tab.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(getApplicationContext(), R.color.bar_yellow)
                    );

                    // Indicator height in pixels.
                    tab.setSelectedTabIndicatorHeight(15);

                    tab.setPadding(0,0,0,0);

                    tab.setTabMode(TabLayout.MODE_SCROLLABLE);

                    tab.getTabAt(0).setText(R.string.tab_default_voice);

                    MPurchaseObj obj;
                    PurchaseHistory history = VariableClass.getRealm(getApplicationContext())
                            .where(PurchaseHistory.class)
                            .findFirst();

                    // Pack tabs are positions 1 to Count, matching the adapter's 3+1 pages.
                    final int Count = 3;
                    for(int a = 1; a <= Count; ++a) {

                        obj = MasterDataManager.GetPackCategory(a);

                        // 未購入のパックは鍵アイコン付きのタブにする
                        if(!history.isIfPack(a)) {
                            // A locked pack gets a custom tab view: the name is prefixed with a
                            // space and a lock icon drawn at half its intrinsic size, so a 48×48
                            // icon takes a 24×24 bounds box.
                            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);

                            TextView tv = (TextView) relativeLayout.findViewById(R.id.tabContent);
                            tv.setText(" " + obj.realmGet$tabName());
                            tv.setTextSize(13);
                            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_lock,null);
                            d.setBounds(0, 0, (int)((double)d.getIntrinsicWidth() * 0.5), (int)((double)d.getIntrinsicHeight() * 0.5));
                            tv.setCompoundDrawables(d, null, null, null);
                            tab.getTabAt(a).setCustomView(tv);
                        } else {
                            tab.getTabAt(a).setText(obj.realmGet$tabName());
                        }
                    }

                    // Walks the tab strip (the TabLayout's first child holds one ViewGroup per
                    // tab) and applies the heavy font to every TextView, including the custom lock
                    // views.
                    ViewGroup vg = (ViewGroup) tab.getChildAt(0);
                    int tabsCount = vg.getChildCount();
                    for (int i = 0; i < tabsCount; i++) {
                        ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
                        int tabChildsCount = vgTab.getChildCount();
                        for (int j = 0; j < tabChildsCount; j++) {
                            View tabViewChild = vgTab.getChildAt(j);
                            if (tabViewChild instanceof TextView) {
                                ((TextView) tabViewChild).setTypeface(fontHeavy, Typeface.NORMAL);
                            }
                        }
                    }
                }
            });
        }
        //---------------------------------------------------------------------------------------------

        viewPager = (ViewPager) findViewById(R.id.setting_voice_viewpager);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            // Counts down how many more getItemPosition calls should report POSITION_NONE after a
            // refresh.
            private int mChildCount = 0;

            @Override
            public Fragment getItem(int position) {
                if(position == 0) {
                    // Page 0 shows the default category; page n shows pack n's category.
                    Fragment f = SettingVoiceSetFragment.newInstance(nowSetVoiceNo, MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID(), activity);
                    return f;
                }
                else {
                    Fragment f = SettingVoiceSetFragment.newInstance(nowSetVoiceNo, MasterDataManager.GetPackCategory(position).realmGet$voiceCategoryID(), activity);
                    return f;
                }
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // After a refresh the count becomes 4, so the next four getItemPosition calls
                // return POSITION_NONE, and ViewPager drops those pages and calls getItem again;
                // later calls fall back to the base result.
                mChildCount = getCount();
                Log.d("qwe  ", "notifyDataSetChanged  " + mChildCount);
            }

            @Override
            public int getItemPosition(Object object) {
                if ( mChildCount > 0 ) {
                    mChildCount --;
                    return POSITION_NONE;
                }
                else {
                    Log.d("qwe  ", "notifyDataSetChanged  " + mChildCount);
                    return super.getItemPosition(object);
                }
            }

            @Override
            public int getCount() {
                // The default page plus three packs.
                return 3+1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Resources resources = getResources();

                if(position == 0) {
                    return resources.getString(R.string.tab_default_voice);
                }
                else {

                    // Used by setupWithViewPager for the initial tab text; locked packs get a lock
                    // span in front.
                    String ret = MasterDataManager.GetPackCategory(position).realmGet$tabName();
                    PurchaseHistory history = VariableClass.getRealm(getBaseContext())
                            .where(PurchaseHistory.class)
                            .findFirst();

                    if(!history.isIfPack(position)) {
                        return CreatStr(ret);
                    } else {
                        return ret;
                    }
                }
            }

            // The leading space is replaced by an ImageSpan holding the lock icon at half size,
            // aligned to the text bottom.
            private SpannableString CreatStr(String s) {
                Drawable d = ContextCompat.getDrawable(getBaseContext(), R.drawable.icn_lock);
                d.setBounds(0, 0, (int)((double)d.getIntrinsicWidth() * 0.5), (int)((double)d.getIntrinsicHeight() * 0.5));
                SpannableString sb = new SpannableString(" " + s);
                ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sb;
            }
        };

        TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        int category;

        VoiceData voiceData =
                VariableClass.getRealm(SettingVoiceSetActivity.this.getApplicationContext()).where(VoiceData.class)
                        .equalTo("id", nowSetVoiceNo)
                        .findFirst();

        // Tab choice by category: 1001, 1006 and 1007 open tab 0, 1003 opens tab 1 and 1004 opens
        // tab 2; 1005 keeps the first page, 1002 is reported, and any other value is reported
        // through FirebaseCrash.
        category = voiceData.getCategoryID();

        // 現在のボイスのカテゴリに応じて表示するタブを選ぶ
        if( category == 1001 ) {
            viewPager.setCurrentItem(0);
        }
        else if( category == 1002 ) {
            VariableClass.crashReport(new Exception("ボイス一覧表示で想定しないcategoryが指定された。1002"));
        }
        else if( category == 1003 ) {
            viewPager.setCurrentItem(1);
        }
        else if( category == 1004 ) {
            viewPager.setCurrentItem(2);
        }
        else if( category == 1005 ) {
            // 何もしない
        }
        else if( category == 1006 ) {
            viewPager.setCurrentItem(0);
        }
        else if(category == 1007) {
            viewPager.setCurrentItem(0);
        }
        else {
            FirebaseCrash.report(new Exception("ボイス一覧表示で想定しないcategoryが指定された。default"));
        }
    }

    private ViewPager viewPager = null;

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        Log.d("タップ", "onPageScrolled");
    }

    @Override
    public void onPageSelected(int i) {
        Log.d("タップ", "onPageSelected position = " + String.valueOf(i));

        // Only pack pages 1 to 3 can be locked; the default tab is never checked.
        if((i < 1) || (i > 3)) return;

        PurchaseHistory history = VariableClass.getRealm(getApplicationContext())
                .where(PurchaseHistory.class)
                .findFirst();
        // An owned pack needs no dialog.
        if(history.isIfPack(i)) return;

        // This activity receives the dialog's OK, cancel and dismiss callbacks.
        CommonDialogFragment fragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
        fragment.setListenerFragment(this);
        fragment.show(getSupportFragmentManager(), "");

        // The shop prompt voice id comes from an integer resource and is played as a system voice
        // alongside the dialog.
        VoiceData vd =
                VariableClass.getRealm(this.getApplicationContext())
                        .where(VoiceData.class)
                        .equalTo("id", getResources().getInteger(R.integer.to_shop_voice))
                        .findFirst();

        voicePlayer.systemVoicePlay(vd);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.d("タップ", "onPageScrolled state = " + String.valueOf(i));
    }

    public void playSound(VoiceData voiceData, ImageButton imageButton) {
        // Restores the previous button's icon and stops its timer before this button is switched
        // on.
        timerCancel(); // 前回の再生のtimerをストップ
        int second;
        try{
            // A daemon timer, so a pending reset does not keep its thread alive.
            timer = new Timer(true);
            undoImageButtonTimerTask = new UndoImageButtonTimerTask();
            imageButton.setImageResource(R.drawable.btn_play_on);
            undoImageButton = imageButton; // 再生後に元に戻すボタンを待避
            voicePlayer.trialPlay(voiceData);
            second = voiceData.getTime();

            // Example: a voice time of 3 schedules the icon reset after 3000 ms; any exception
            // while starting playback is only printed.
            timer.schedule(undoImageButtonTimerTask, second * 1000);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * timerを止める
     * で、timerに登録された処理をリセット
     */
    private void timerCancel() {
        // Cancelling an already cancelled Timer has no further effect, so repeated calls are
        // harmless.
        timer.cancel();
        if(undoImageButton != null) {
            undoImageButton.setImageResource(R.drawable.btn_play_off);
            undoImageButton = null;
        }
    }

    /**
     * headerの戻るボタンが押されたら
     */
    @Override
    public void headerBack() {
        backActivity(0);
    }

    /**
     * Set when the shop is opened from the lock dialog and cleared by the next onResume.
     */
    boolean isWillRefresh; //ショップから戻ったときにリフレッシュするためのフラグ

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOKClick() {
        startActivity(new Intent(getApplicationContext(), ShopActivity.class));
        isWillRefresh = true;
    }

    @Override
    public void onDismiss() {
        // Whenever the dialog goes away, the pager returns to the default tab, so a locked pack
        // page does not stay selected.
        viewPager.setCurrentItem(0);
    }

    public class UndoImageButtonTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the icon change is posted to the
            // main-thread handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ends the timer thread, since each playback creates its own timer; a task
                    // replaced by a newer playback does nothing.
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

    /**
     * After returning from the shop, rebuilds every page once so lock state and lists reflect new
     * purchases; clearing the flag keeps ordinary resumes from rebuilding.
     */
    @Override
    public void onResume() {
        //アクティビティが復帰したら、
        if(isWillRefresh) {
            //対象フラグメントのリロードを実行
            adapter.notifyDataSetChanged();

            isWillRefresh = false;
            Log.d("qwe  ", "onResume");

        }

        super.onResume();
    }

    public void backActivity(int VoiceNo) {
        // Stops playback before leaving, so no voice outlives the screen.
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);

        // A voice number of 0 means nothing was chosen (headerBack passes 0), so no result is set;
        // otherwise the number is returned with the result code from resources.
        if(VoiceNo != 0) {
            Intent data = new Intent();
            data.putExtra(this.getString(R.string.intent_setting_alarm), VoiceNo);
            setResult(this.getResources().getInteger(R.integer.result_code_alarm_setting), data);
        }
        // このアクティビティを終了。履歴からも削除する。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // finishAndRemoveTask needs API 21, so older devices only finish.
            this.finish();
        } else {
            this.finishAndRemoveTask();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down goes through headerBack and is consumed, so the default back handling
        // never runs; the key-up event passes to the base class.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                headerBack();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
