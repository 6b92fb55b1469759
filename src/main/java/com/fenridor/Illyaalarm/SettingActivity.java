/*
 * Settings screen with three tabs (alarm, soine and etc) in a CustomViewPager whose swiping is
 * turned off, so pages change through tab taps or code. Tab styling is posted to run after layout
 * setup. The soine tab shows a lock icon until the first PurchaseHistory record reports isSoine.
 * Selecting the locked tab opens an OK/cancel dialog and plays a voice. Both buttons return to the
 * first page, and OK also opens ShopActivity with request code 821, whose result refreshes the
 * titles and tabs. A system voice plays one second after creation, and the header back button and
 * the hardware back key both stop voices and close the task.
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

import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

public class SettingActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener,
        CommonDialogFragment.CommonDialogListener,CommonHeaderView.CommonHeaderViewListener{
    /**
     * Self reference used as the inflation context inside the posted tab runnable; cleared in
     * onDestroy.
     */
    private SettingActivity settingActivity = null;
    private Handler handler = null;
    private Runnable runnable = null;
    private Handler voiceHandler = null;
    private Runnable voiceRunnable = null;
    private VoicePlayer voicePlayer = null;

    private CustomViewPager viewPager = null;
    private Typeface fontHeavy = null;

    private FragmentPagerAdapter adapter = null;

    private SettingSoineFragment settingSoineFragment;
    /**
     * Used by setVolumeRoute; it is null until the etc page has been created or restored.
     */
    private SettingEtcFragment settingEtcFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontHeavy = VariableClass.getFontHeavyTypeface(getApplicationContext());
        // Must come before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        settingActivity = this;
        // One player serves both the delayed greeting and the locked-tab voice; onDestroy passes
        // it to allClear.
        voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting);
        VariableClass.dbg(getApplicationContext());

        RelativeLayout settingBackgroundRelativeLayout = (RelativeLayout) findViewById(R.id.settingBackground);
        if(settingBackgroundRelativeLayout != null){
            settingBackgroundRelativeLayout.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        }

        CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);
        if(commonHeaderView != null){
            commonHeaderView.setHeaderTitle(this.getString(R.string.header_title_setting));
            commonHeaderView.setBackButtonListener(this);
        }

        // Because the work is posted, the tab styling runs on a later main-loop pass. By then the
        // adapter and setupWithViewPager below have created the three tabs that getTabAt(0..2)
        // expects.
        updateTablayout();

        viewPager = (CustomViewPager) findViewById(R.id.setting_viewpager);
        if(viewPager != null){
            //画面遷移無効
            viewPager.setCanFlickFlag(false);
        }

        // The page fragments are kept in fields when the adapter creates them. If the
        // FragmentManager restores existing fragments, getItem is not called; instantiateItem
        // still records the etc fragment, while the soine field stays null.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 and the default case both return a new alarm fragment; getCount
                // limits positions to 0..2.
                switch (position){
                    case 0:
                        return SettingAlarmFragment.newInstance();
                    case 1:
                        settingSoineFragment = SettingSoineFragment.newInstance();
                        return settingSoineFragment;
                    case 2:
                        settingEtcFragment = SettingEtcFragment.newInstance();
                        return settingEtcFragment;
                    default:return SettingAlarmFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // Fixed at three, matching the three tabs that updateTablayout styles.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if(position == 2 && item instanceof SettingEtcFragment){
                    settingEtcFragment = (SettingEtcFragment) item;
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Resources resources = getResources();
                switch (position){
                    case 0:
                        return resources.getString(R.string.tab_alarm);
                    case 1:
                        // Queried again on every title request; a PurchaseHistory record must
                        // exist, because isSoine is called on the result directly.
                        PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
                        if(!purchaseHistory.isSoine()){
                            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icn_lock);
                            // Scales the lock icon to half its intrinsic size; for example, 48×48
                            // becomes 24×24.
                            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.5), (int) (drawable.getIntrinsicHeight() * 0.5));
                            SpannableString spannableString = new SpannableString("" + getString(R.string.tab_soine));
                            // The ImageSpan covers character 0, so the icon is drawn in place of
                            // the title's first character.
                            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1,spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            return spannableString;
                        }
                        return resources.getString(R.string.tab_soine);
                    case 2:
                        return resources.getString(R.string.tab_etc);
                    default:
                        return resources.getString(R.string.tab_alarm);
                }
            }
        };

        TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_tab);
        if(viewPager != null){
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            if(tabLayout != null){
                tabLayout.setupWithViewPager(viewPager);
            }
        }

    }

    public void updateTablayout(){
        // The Handler is bound to the calling thread's looper, which is the main thread here, so
        // the styling runs after the current message finishes, such as onCreate or
        // onActivityResult.
        handler= new Handler();
        handler.post(runnable = new Runnable(){
            @Override
            public void run() {

                TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_tab);

                if(tabLayout != null){
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    // The indicator height is given in pixels.
                    tabLayout.setSelectedTabIndicatorHeight(15);
                    tabLayout.setPadding(0,0,0,0);
                    tabLayout.getTabAt(0).setText(R.string.tab_alarm);
                }

                PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
                if(!purchaseHistory.isSoine()){
                    // In the locked state, tab 1 gets a custom TextView: a leading space, the
                    // title text, and the lock icon at half size on its left.
                    RelativeLayout rl = (RelativeLayout) LayoutInflater.from(settingActivity).inflate(R.layout.custom_tab, null);
                    TextView tv = (TextView) rl.findViewById(R.id.tabContent);
                    if(tv != null){
                        tv.setText(" " + getString(R.string.setting_soine_title));
                        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_lock, null);
                        if(drawable != null){
                            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.5), (int) (drawable.getIntrinsicHeight() * 0.5));
                            tv.setCompoundDrawables(drawable, null, null, null);
                            if(tabLayout != null){
                                tabLayout.getTabAt(1).setCustomView(tv);
                            }
                        }
                    }
                }else{
                    if(tabLayout != null){
                        tabLayout.getTabAt(1).setText(R.string.tab_soine);
                    }
                }

                if(tabLayout != null){
                    tabLayout.getTabAt(2).setText(R.string.tab_etc);
                }

                // Relies on TabLayout's first child holding one ViewGroup per tab. Every direct
                // TextView child of each tab gets the heavy font and white text.
                ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                    int tabChildCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            TextView tabTextView = (TextView) tabViewChild;
                            if(tabTextView != null){
                                tabTextView.setTypeface(fontHeavy, Typeface.NORMAL);
                                tabTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The greeting plays 1000 ms after onPostCreate. The runnable is kept so it can be
        // cancelled if the activity closes first.
        voiceHandler = new Handler();
        voiceHandler.postDelayed(voiceRunnable = new Runnable() {
            @Override
            public void run() {
                PlaySystemVoice();
            }
        },1000);
    }

    @Override
    public void onPageSelected(int position) {
        // Only tab 1 reacts. When locked it shows a dialog and plays the shop voice; when unlocked
        // it asks the soine page to refresh.
        if(position == 1){
            PurchaseHistory purchaseHistory = VariableClass.getRealm(getApplicationContext()).where(PurchaseHistory.class).findFirst();
            if(!purchaseHistory.isSoine()){
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
                // With this activity as the listener, the dialog's buttons arrive in onOKClick and
                // onCancelClick.
                commonDialogFragment.setListenerFragment(this);
                commonDialogFragment.show(getSupportFragmentManager(), "");
                // The voice id comes from the to_shop_voice integer resource, and the first
                // matching VoiceData is passed to the player.
                VoiceData vd = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
                if(voicePlayer != null){
                    voicePlayer.systemVoicePlay(vd);
                }
            }else{
                if(settingSoineFragment != null){
                    settingSoineFragment.updateSoineTranslate();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    private void PlaySystemVoice() {
        // Plays the first VoiceData whose id equals the system_voice_setting integer resource.
        VoiceData vd = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.system_voice_setting)).findFirst();
        if(voicePlayer != null){
            voicePlayer.systemVoicePlay(vd);
        }
    }

    @Override
    public void onOKClick() {
        if(viewPager != null){
            // Leaves the locked page before opening the shop, so the locked tab is not left
            // selected.
            viewPager.setCurrentItem(0);
        }
        // Request code 821 is matched in onActivityResult.
        startActivityForResult(new Intent(getApplicationContext(), ShopActivity.class), 821);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is handled, including a cancelled shop visit. notifyDataSetChanged makes
        // the pager ask for the page titles again, and updateTablayout posts the tab styling
        // again, so a purchase made in the shop removes the lock.
        if(821 == requestCode){
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            updateTablayout();
        }
    }

    @Override
    public void onCancelClick() {
        if(viewPager != null){
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the runnable most recently posted by updateTablayout and the delayed voice
        // post from onPostCreate.
        if(voiceHandler != null){
            if(voiceRunnable != null){
                voiceHandler.removeCallbacks(voiceRunnable);
                voiceRunnable = null;
            }
            voiceHandler = null;
        }
        if(handler != null){
            if(runnable != null){
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }
        if(voicePlayer != null){
            voicePlayer.allClear(false);
        }
        settingActivity = null;
        viewPager = null;
        fontHeavy = null;
        adapter = null;
    }

    @Override
    public void headerBack() {
        if(voicePlayer != null){
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            finish();
        }else{
            finishAndRemoveTask();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles back on key-down and consumes it, so the default back behaviour never runs;
        // key-up events pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                headerBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Forwards to the etc page, whose fragment must already have been created or restored, since
     * the field is used without a null check.
     */
    public void setVolumeRoute(String volumeRoute) {
        settingEtcFragment.setVolumeRoute(volumeRoute);
    }
}
