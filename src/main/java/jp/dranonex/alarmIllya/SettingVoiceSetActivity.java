/*
 * Shows a full-screen, portrait screen where the user picks an alarm voice from a tabbed ViewPager
 * of per-category lists, starting from the voice number passed in the Intent. onCreate builds the
 * pager and tabs, posts a runnable that restyles the tabs once they exist, and opens the page for
 * the current voice's category. Selecting a page whose pack is not bought shows an OK/cancel
 * dialog, whose callbacks return to page 0 or open ShopActivity. List rows call back into
 * playSound, which shares timer and undoImageButton with timerCancel and UndoImageButtonTimerTask
 * so that only one button shows as playing, and into backActivity, which stops voices, sets the
 * result and finishes.
 */
package jp.dranonex.alarmIllya;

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

import com.google.firebase.crash.FirebaseCrash;

import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

public class SettingVoiceSetActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CommonHeaderView.CommonHeaderViewListener, CommonDialogFragment.CommonDialogListener {

    private VoicePlayer voicePlayer;
    /**
     * Reference to this activity, used inside the anonymous runnable and adapter, where "this"
     * names the inner object, and handed to each fragment.
     */
    SettingVoiceSetActivity activity;
    Drawable myDrawable;
    /**
     * Timer that drives the reset of the play button. playSound replaces it every time, and it
     * must be non-null before timerCancel runs, which onCreate ensures.
     */
    private Timer timer = null;
    /**
     * Main-thread handler created in onCreate; the timer task posts through it because the button
     * image may only be changed on the UI thread.
     */
    private Handler mHandler = null;
    /**
     * Button of the row now playing, or null when none. Both timerCancel and the timer task switch
     * it back to the off image and clear it, so each button is reset once.
     */
    private ImageButton undoImageButton = null;
    private Handler handler = null;
    private Runnable runnable = null;
    private Typeface fontHeavy;
    private ViewPager viewPager = null;
    private UndoImageButtonTimerTask undoImageButtonTimerTask;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fontHeavy = VariableClass.getFontHeavyTypeface(getApplicationContext());
        VariableClass.dbg(getApplicationContext());

        voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_voice_set);

        LinearLayout setVoiceSetBackground = (LinearLayout) findViewById(R.id.setVoiceSetBackground);
        setVoiceSetBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));

        CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);
        commonHeaderView.setHeaderTitle(getString(R.string.header_title_voice));
        commonHeaderView.setBackButtonListener(this);

        activity = this;

        timer = new Timer();
        mHandler = new Handler();
        undoImageButtonTimerTask = new SettingVoiceSetActivity.UndoImageButtonTimerTask();

        Intent intent = getIntent();
        // Voice number of the currently set voice, or 0 if the caller sent none; it marks the
        // chosen row in each fragment and is looked up below to pick the opening page.
        final int nowSetVoiceNo = intent.getIntExtra(getString(R.string.intent_selected_voiceNo),0);

        handler = new Handler();
        // Posted rather than run now, so it executes after onCreate returns; by then
        // setupWithViewPager below has created the tabs that getTabAt(0..2) reads.
        this.runnable = new Runnable() {
            public void run() {
                TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);

                tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),ContextCompat.getColor(getApplicationContext(), android.R.color.black) );
                tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.header_pale) );
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.bar_yellow) );
                tabLayout.setSelectedTabIndicatorHeight(15);
                tabLayout.setPadding( 0,0,0,0);
                // Tab texts set here replace the titles the adapter supplied.
                tabLayout.getTabAt(0).setText( R.string.tab_default_voice );

                PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();

                // A pack not yet bought gets a custom TextView with a lock icon in its tab, while
                // a bought pack gets plain text.
                if( purchaseHistory.isIfPack01() == false){
                    RelativeLayout tabLinearLayout = (RelativeLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.custom_tab, null);
                    TextView tabContent = (TextView) tabLinearLayout.findViewById(R.id.tabContent);
                    tabContent.setText(" " + getString(R.string.tab_ifPack1));

                    Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_lock, null);
                    // setCompoundDrawables draws with the bounds it is given, so the lock is
                    // scaled to half size: a 48x48 icon is drawn 24x24, and the int cast
                    // truncates, so 25 becomes 12.
                    icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * 0.5), (int) (icon.getIntrinsicHeight() * 0.5));
                    tabContent.setCompoundDrawables(icon, null, null, null);

                    tabLayout.getTabAt(1).setCustomView(tabContent);
                }else{
                    tabLayout.getTabAt(1).setText( R.string.tab_ifPack1);
                }

                if( purchaseHistory.isIfPack02() == false) {
                    RelativeLayout tabLinearLayout = (RelativeLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.custom_tab, null);
                    TextView tabContent = (TextView) tabLinearLayout.findViewById(R.id.tabContent);
                    tabContent.setText(" " + getString(R.string.tab_ifPack2));

                    Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_lock, null);
                    icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * 0.5), (int) (icon.getIntrinsicHeight() * 0.5));
                    tabContent.setCompoundDrawables(icon, null, null, null);

                    tabLayout.getTabAt(2).setCustomView(tabContent);
                }else{
                    tabLayout.getTabAt(2).setText( R.string.tab_ifPack2);
                }

                // The first child of TabLayout holds one view per tab; every TextView directly
                // inside a tab view is switched to the heavy font.
                ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
                    int tabChildsCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            TextView textView = (TextView)tabViewChild;
                            textView.setTypeface(fontHeavy, Typeface.NORMAL);
                        }
                    }
                }
            }

        };
        handler.post( this.runnable );

        viewPager = (ViewPager) findViewById(R.id.setting_voice_viewpager);

        // Page 0 lists the default category, and every other position asks
        // MasterDataManager.GetPackCategory with the page index. Each fragment receives the
        // current voice number and this activity for callbacks.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SettingVoiceSetFragment fragment;
                switch (position) {
                    case 0:
                        fragment = SettingVoiceSetFragment.newInstance(nowSetVoiceNo, MasterDataManager.GetCategory( ECategory._default).realmGet$voiceCategoryID(), activity );
                        break;
                    default:
                        fragment = SettingVoiceSetFragment.newInstance(nowSetVoiceNo, MasterDataManager.GetPackCategory( position ).realmGet$voiceCategoryID()  , activity );
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Fixed page count; positions 1 to 7 all go through GetPackCategory.
                return 8;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                Resources res = getResources();

                switch (position) {
                    case 0:
                        return res.getString(R.string.tab_default_voice);
                    case 1:

                        myDrawable = getResources().getDrawable(R.drawable.icn_lock);
                        SpannableStringBuilder builder = new SpannableStringBuilder("   " + res.getString(R.string.tab_ifPack1));

                        try {
                            myDrawable.setBounds(5, 5, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                            ImageSpan span = new ImageSpan(getApplicationContext(), R.drawable.icn_lock);
                            builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        catch (Exception e) {
                        }
                        return builder;

                    case 2:
                        myDrawable = getResources().getDrawable(R.drawable.icn_lock);
                        SpannableStringBuilder sb2 = new SpannableStringBuilder("   " + res.getString(R.string.tab_ifPack2));

                        try {
                            myDrawable.setBounds(5, 5, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                            ImageSpan span = new ImageSpan(getApplicationContext(), R.drawable.icn_lock);
                            sb2.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        catch (Exception e) {
                        }

                        return sb2;

                }
                return MasterDataManager.GetPackCategory(position).realmGet$tabName();
            }
        };

        // The adapter and page listener are set before setupWithViewPager, which reads the
        // adapter's count and titles to create the tabs.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        // The opening page follows the current voice's category: 1001, 1006 and 1007 open page 0,
        // 1003 opens page 1 and 1004 opens page 2. For 1002, 1005 or any other ID the pager stays
        // on page 0 and an exception is reported to FirebaseCrash.
        VoiceData selectedVoiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", nowSetVoiceNo).findFirst();
        int selectedCategoryID = selectedVoiceData.getCategoryID();

        if (selectedCategoryID == 1001){
            viewPager.setCurrentItem(0);

        }else if (selectedCategoryID == 1002){
            FirebaseCrash.report(new Exception("ボイス一覧表示で想定しないcategoryが指定された。1002"));

        }else if (selectedCategoryID == 1003){
            viewPager.setCurrentItem(1);

        }else if (selectedCategoryID == 1004){
            viewPager.setCurrentItem(2);

        }else if (selectedCategoryID == 1005){
            FirebaseCrash.report(new Exception("ボイス一覧表示で想定しないcategoryが指定された。1005"));

        }else if (selectedCategoryID == 1006){
            viewPager.setCurrentItem(0);

        }else if (selectedCategoryID == 1007){
            viewPager.setCurrentItem(0);

        }else{
            FirebaseCrash.report(new Exception("ボイス一覧表示で想定しないcategoryが指定された。default"));
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("タップ","onPageScrolled");
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("タップ","onPageSelected position = " + String.valueOf(position));
        if( position == 1 || position == 2){
            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            if( position == 1 && purchaseHistory.isIfPack01() == false ){
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel );
                commonDialogFragment.setListenerFragment( this );
                commonDialogFragment.show( getSupportFragmentManager(),"");
                VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo( "id", getResources().getInteger(R.integer.to_shop_voice) ).findFirst();
                voicePlayer.systemVoicePlay( voiceData );
            }
            if( position == 2 && purchaseHistory.isIfPack02() == false ){
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel );
                commonDialogFragment.setListenerFragment( this );
                commonDialogFragment.show( getSupportFragmentManager(),"");
                VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo( "id", getResources().getInteger(R.integer.to_shop_voice) ).findFirst();
                voicePlayer.systemVoicePlay( voiceData );
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d("タップ","onPageScrolled state = " + String.valueOf(state));
    }

    /**
     * Called from a list row's play button. It stops any earlier countdown and resets that button,
     * marks the new button as playing, starts trial playback and schedules
     * UndoImageButtonTimerTask after the voice's getTime() seconds, so 4 gives 4000 ms. Exceptions
     * are printed and swallowed.
     */
    public void playSound( VoiceData voiceData, ImageButton imageButton ){

        // タイマーの停止
        timerCancel();

        try{
            // A new daemon Timer each time, because the previous one was cancelled in timerCancel
            // and a cancelled Timer rejects new tasks; its daemon thread does not keep the process
            // alive.
            timer = new Timer(true);
            undoImageButtonTimerTask = new SettingVoiceSetActivity.UndoImageButtonTimerTask();
            imageButton.setImageResource(R.drawable.btn_play_on);
            undoImageButton = imageButton;

            voicePlayer.trialPlay( voiceData );

            int soundTime = voiceData.getTime();

            timer.schedule( undoImageButtonTimerTask, soundTime * 1000 );
        }
        catch (Exception ex){
            ex.toString();
            ex.printStackTrace();
        }
    }

    /**
     * Cancelling the timer drops any pending reset task, so this call is what resets the old
     * button; with nothing playing it only cancels the timer.
     */
    private void timerCancel(){
        timer.cancel();
        if( undoImageButton != null ){
            undoImageButton.setImageResource(R.drawable.btn_play_off);
            undoImageButton = null;
        }
    }

    @Override
    public void headerBack(){
        backActivity( 0 );
    }

    @Override
    public void onOKClick(){
        viewPager.setCurrentItem(0);

        Intent intent = new Intent(getApplicationContext(),ShopActivity.class );
        startActivity( intent );
    }

    @Override
    public void onCancelClick(){
        viewPager.setCurrentItem(0);
    }

    /**
     * Ends the screen. A non-zero voice number goes back to the caller under intent_setting_alarm
     * with result code result_code_alarm_setting, and 0 sets no result. finishAndRemoveTask exists
     * only from API 21, so older versions use finish.
     */
    public void backActivity( int selectedVoiceNo ){
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL );

        if( selectedVoiceNo != 0 ) {
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.intent_setting_alarm), selectedVoiceNo);
            setResult(getResources().getInteger(R.integer.result_code_alarm_setting), intent);
        }

        if( Build.VERSION.SDK_INT < 21) {
            finish();
        }else{
            finishAndRemoveTask();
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
    public boolean dispatchKeyEvent(KeyEvent ev){
        // Only the key-down of Back is consumed and routed to headerBack, so the default back
        // handling never runs; all other events go to the normal dispatch.
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            switch (ev.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: //戻るキー
                    this.headerBack();
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Runs on the timer thread, so it posts the reset to mHandler on the main thread. There it
     * cancels the one-shot timer and returns the remembered button to its off image.
     */
    public class UndoImageButtonTimerTask extends TimerTask{

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A task replaced by a newer playback does nothing.
                    if (undoImageButtonTimerTask != UndoImageButtonTimerTask.this) return;
                    timer.cancel();

                    if( undoImageButton != null ){
                        undoImageButton.setImageResource(R.drawable.btn_play_off);
                        undoImageButton = null;
                    }

                }
            });
        }
    }
}
