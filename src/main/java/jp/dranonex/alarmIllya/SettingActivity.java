/*
 * Hosts the settings screen as three pager pages under a tab bar, and locks page 1 unless the
 * first PurchaseHistory row in Realm reports isSoine() as true. onCreate sets up the window and
 * header, posts the tab styling through updateTablayout, then builds a FragmentPagerAdapter whose
 * page-1 title and tab show a lock icon while that page is locked. Selecting the locked page opens
 * an ok/cancel dialog and plays a voice. OK returns the pager to page 0 and starts ShopActivity,
 * and when that activity returns the adapter and tabs are refreshed. A system voice plays one
 * second after creation, and both the back key and the header back button stop all voices and
 * close the screen.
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
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * Serves as its own pager listener, as the listener for the locked-page dialog and as the header's
 * back listener, so all three kinds of callback arrive in this activity.
 */
public class SettingActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CommonDialogFragment.CommonDialogListener,CommonHeaderView.CommonHeaderViewListener {


    //コンテキスト保持
    private SettingActivity settingActivity = null;
    //非同期処理用
    private Handler handler = null;
    /**
     * Holds the task most recently posted by updateTablayout so that onDestroy can remove it if it
     * has not run yet; each call to updateTablayout overwrites it.
     */
    private Runnable runnable = null;
    /**
     * A separate handler for the delayed start voice; onDestroy removes every message still
     * pending on it.
     */
    private Handler warmupHandler = null;

    private VoicePlayer voicePlayer = null;

    /**
     * Kept as a field so the dialog callbacks can move the pager back to page 0.
     */
    private CustomViewPager viewPager = null;
    /**
     * Loaded once in onCreate, before updateTablayout posts its styling task, which reads this
     * field when it runs.
     */
    private Typeface fontHeavy = null;

    private FragmentPagerAdapter adapter = null;

    /**
     * Used as the target of setVolumeRoute; it stays null until the pager creates or restores page
     * 2.
     */
    private SettingEtcFragment settingEtcFragment = null;

    /**
     * Set only when getItem builds page 1; onPageSelected checks it for null before calling into
     * it.
     */
    private SettingSoineFragment settingSoineFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontHeavy = VariableClass.getFontHeavyTypeface(getApplicationContext());
        // requestWindowFeature has to be called before setContentView below, because Android
        // refuses window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //通知領域削除
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //コンテキスト保持
        settingActivity = this;
        voicePlayer = VoicePlayer.newInstance(getApplicationContext());
        //縦向き固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //レイアウトのリンク
        setContentView(R.layout.activity_setting);



        VariableClass.dbg(getApplicationContext());



        //背景設定
        RelativeLayout settingBackground = (RelativeLayout) findViewById(R.id.settingBackground);
        if(null != settingBackground){
            settingBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        }
        //共通ヘッダーの設定
        CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);
        if(null != commonHeaderView){
            commonHeaderView.setHeaderTitle(getString(R.string.header_title_setting));
            commonHeaderView.setBackButtonListener(this);
        }

       // Runs before the pager and tabs are wired up, but the work is posted to the main thread,
       // so it executes after onCreate returns. By then setupWithViewPager has created the three
       // tabs that getTabAt(0), getTabAt(1) and getTabAt(2) rely on.
       updateTablayout();


        viewPager = (CustomViewPager) findViewById(R.id.setting_viewpager);
        if(null != viewPager){
            viewPager.setCanFlickFlag(false);
        }


        // The soine and etc fragments are kept in fields so the activity can call into them; they
        // are only set once the pager asks for those pages. A restored etc page is recorded by
        // instantiateItem, as getItem is not called for it.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions above 2 never arrive here because getCount returns 3; the default
                // branch simply mirrors page 0.
                switch (position) {
                    case 0:
                        return SettingAlarmFragment.newInstance();
                    case 1:
                        settingSoineFragment =  SettingSoineFragment.newInstance();
                        return settingSoineFragment;
                    case 2:
                        settingEtcFragment =  SettingEtcFragment.newInstance();
                        return  settingEtcFragment;
                    default:
                        return SettingAlarmFragment.newInstance();

                }
            }
            @Override
            public CharSequence getPageTitle(int position) {
                Resources res =getResources();
                CharSequence charSequence ="";
                switch (position) {
                    case 0:
                        charSequence = res.getString(R.string.tab_alarm);
                        break;
                    case 1:


                        // Reads the purchase state each time a title is requested, so when
                        // TabLayout rebuilds its tabs after notifyDataSetChanged, the titles
                        // reflect the state at that moment.
                        PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
                        if(false == purchaseHistory.isSoine()){


                            Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icn_lock);
                            // Scales the lock icon to half its intrinsic size. For example, a
                            // 48x48 drawable gets bounds 0,0,24,24, and the int cast truncates odd
                            // sizes, so 45 becomes 22.
                            icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * 0.5), (int) (icon.getIntrinsicHeight() * 0.5));
                            SpannableString sb = new SpannableString("" + getString(R.string.tab_soine));
                            ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
                            // The span covers the character range 0 to 1, so the first character
                            // of the tab_soine text is drawn as the icon instead of as a letter.
                            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            charSequence = sb;

                        }else{
                            charSequence = res.getString(R.string.tab_soine);
                        }

                        break;
                    case 2:
                        charSequence = res.getString(R.string.tab_etc);
                        break;
                    default:
                        charSequence = res.getString(R.string.tab_alarm);

                }
                return charSequence;
            }


            @Override
            public int getCount() {
                // A fixed page count; getItem, getPageTitle and updateTablayout all assume page
                // indices 0 to 2.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if(2 == position && item instanceof SettingEtcFragment){
                    settingEtcFragment = (SettingEtcFragment) item;
                }
                return item;
            }
        };

        TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_tab);

        // The adapter and page listener are attached only when the pager view exists, and the tabs
        // are linked only when both views exist.
        if (null != viewPager) {
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            if (null != tabLayout) {
                tabLayout.setupWithViewPager(viewPager);
            }
        }


    }




    /**
     * Posts a one-shot styling pass for the tab bar to the main thread. The pass sets the colors
     * and indicator, gives tabs 0 and 2 plain texts, and gives tab 1 a lock-icon custom view while
     * that page is locked. It then applies the heavy font and white text to each TextView directly
     * inside each tab view. It is called from onCreate and again after the shop returns, following
     * notifyDataSetChanged.
     */
    public void updateTablayout(){

        // Each call creates a new Handler, so onDestroy can remove only the task from the most
        // recent call.
        handler = new Handler();
        handler.post(runnable = new Runnable() {
            public void run() {
                //テーブルレイアウトの設定
                TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_tab);
                if (null != tabLayout) {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    // setSelectedTabIndicatorHeight takes pixels, so the indicator height does not
                    // scale with screen density.
                    tabLayout.setSelectedTabIndicatorHeight(15);
                    tabLayout.setPadding(0, 0, 0, 0);

                    tabLayout.getTabAt(0).setText(R.string.tab_alarm);
                }

                PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();

                if(false == purchaseHistory.isSoine()){

                    // Inflated with a null parent, so the root's layout parameters are not
                    // applied; only the inner TextView is used below.
                    RelativeLayout tabLinearLayout = (RelativeLayout)LayoutInflater.from(settingActivity).inflate(R.layout.custom_tab, null);

                    TextView tabContent = (TextView) tabLinearLayout.findViewById(R.id.tabContent);
                    if(null != tabContent){
                        // The leading space keeps the text apart from the compound drawable set
                        // just below.
                        tabContent.setText( " " +  getString(R.string.setting_soine_title));

                        Resources resources = SettingActivity.this.getResources();

                        Drawable icon = ResourcesCompat.getDrawable(resources,R.drawable.icn_lock,null);

                        if(null != icon){

                            // setCompoundDrawables draws a drawable only within bounds that were
                            // set explicitly, so the halved bounds must be assigned before the
                            // call.
                            icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * 0.5), (int) (icon.getIntrinsicHeight() * 0.5));
                            tabContent.setCompoundDrawables(icon, null, null, null);
                            if (null != tabLayout) {
                                tabLayout.getTabAt(1).setCustomView(tabContent);
                            }
                        }

                    }
                }else{
                    if (null != tabLayout) {

                        tabLayout.getTabAt(1).setText(R.string.tab_soine);
                    }
                }


                if (null != tabLayout) {

                    tabLayout.getTabAt(2).setText(R.string.tab_etc);
                }





               // The first child of TabLayout is the strip that holds one view per tab. Walking it
               // after every text and custom view is in place means the font and color also reach
               // the custom TextView, which sits directly inside its tab view.
               ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);



                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                    int tabChildsCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            TextView textView = (TextView) tabViewChild;
                            if (null != textView) {
                                textView.setTypeface(fontHeavy, Typeface.NORMAL);
                                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            }
                        }
                    }
                }
            }
        });
    }

    /* ------------------------------------------------------
    	 * ライフサイクル:　アクティビティ表示後
    　 * ----------------------------------------------------*/
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Plays the start voice one second after onPostCreate; if the screen closes first,
        // onDestroy drops the pending callback.
        warmupHandler = new Handler();
        warmupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                PlaySystemVoice();

            }
        }, 1000);
    }





    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only page 1 reacts. While it is locked, this shows an ok/cancel dialog with the activity as
     * listener and plays the voice whose id equals the to_shop_voice integer resource. Once
     * unlocked, it asks the soine fragment to refresh, provided the pager has created that
     * fragment.
     */
    @Override
    public void onPageSelected(int position) {

        if(1 == position){

            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            if(false == purchaseHistory.isSoine()){
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
                commonDialogFragment.setListenerFragment(this);
                commonDialogFragment.show(getSupportFragmentManager(), "");
                VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id",getResources().getInteger(R.integer.to_shop_voice)).findFirst();
                if(null != voicePlayer){
                    voicePlayer.systemVoicePlay(voiceData);
                }
            }else{
                if(null != settingSoineFragment){
                    settingSoineFragment.updateSoineTranslate();
                }
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onRestart() {
        super.onRestart();


    }




    //システム音声
    private void PlaySystemVoice(){
        // Looks up the VoiceData row whose id equals the system_voice_setting integer resource and
        // hands it to the player.
        VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id",getResources().getInteger(R.integer.system_voice_setting)).findFirst();

        if(null != voicePlayer){
            voicePlayer.systemVoicePlay(voiceData);
        }
    }

    @Override
    public void onOKClick() {
        //ここにショップに遷移するコードを
        if(null != viewPager){
            // Leaves the locked page before opening the shop, so the pager is on page 0 when the
            // shop returns.
            viewPager.setCurrentItem(0);
        }

        Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
        // This request code is matched in onActivityResult below.
        startActivityForResult(intent, 821);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code qualifies. The adapter reports a change so that TabLayout rebuilds its
        // tabs from getPageTitle, and updateTablayout then restyles them using the current
        // purchase state.
        if(821 == requestCode){

            if(null != adapter){
                adapter.notifyDataSetChanged();
            }



            updateTablayout();


        }

    }

    @Override
    public void onCancelClick() {
        if(null != viewPager){

            // Moves back to page 0 so the locked page does not stay on screen after the dialog is
            // dismissed.
            viewPager.setCurrentItem(0);
        }

    }


    /**
     * Removes pending posted work so no queued task touches views after destruction, calls
     * allClear(false) on the voice player, and then drops the field references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //非同期処理の解除
        if(null != handler){

            if(null != runnable){
                handler.removeCallbacks(runnable);
                runnable =null;
            }
            handler = null;
        }

        if(null != warmupHandler){
            warmupHandler.removeCallbacksAndMessages(null);
            warmupHandler = null;
        }

        if(null != voicePlayer){
            voicePlayer.allClear(false);
        }
        settingActivity = null;
        viewPager = null;
        fontHeavy = null;
        adapter= null;
    }


    //戻るボタンリスナーのインターフェースの実装
    @Override
    public void headerBack() {

        if(null != voicePlayer){
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        }

        // finishAndRemoveTask only exists from Lollipop (API 21) onward, so older devices call
        // plain finish.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){

            finish();

        }else{
            finishAndRemoveTask();
        }

    }


    //キー操作ハンドラ
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key down and routed to headerBack, so the default back handling
        // never runs; all other keys, and the back key's key-up event, go to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    headerBack();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    //動きっぱなし音量変更
    public void setVolumeRoute(String volumeRoute){

        // Forwards the call to the etc fragment, which is set only after the pager has created or
        // restored page 2.
        settingEtcFragment.setVolumeRoute(volumeRoute);

    }



}
