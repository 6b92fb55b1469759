/*
 * Full-screen, portrait-only album screen with two swipeable tabs, an illustration album and a
 * voice album, over the shared wallpaper and a common header whose back button calls headerBack.
 * onCreate builds the pager, links the tab strip to it, and posts a runnable that restyles the
 * tabs once onCreate has returned. 300 ms after onPostCreate, a system voice looked up in Realm is
 * played through the VoicePlayer created in onCreate. onStop and headerBack stop playback, and
 * onDestroy removes the posted runnable.
 */
package jp.dranonex.alarmIllya;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * The page change listener is implemented only so it can be registered on the pager; its three
 * callbacks do nothing.
 */
public class AlbumActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CommonHeaderView.CommonHeaderViewListener {
    /**
     * The handler and runnable are kept so onDestroy can remove the tab-styling runnable if it has
     * not run yet.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    private Runnable voiceRunnable = null;
    /**
     * Created in onCreate; it plays the delayed system voice and is stopped in onStop and
     * headerBack.
     */
    private VoicePlayer voicePlayer = null;
    private ViewPager viewPager = null;
    private Typeface fontBlack = null;

    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VariableClass.dbg(getApplicationContext());

        fontBlack = VariableClass.getFontBlackTypeface(getApplicationContext());

        //タイトルを非表示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//☆重要 setContentViewの前に行うこと
        //ステータスバーを非表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//☆重要　setContentViewの前に行うこと

        // 音声再生用
        voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_album);

        RelativeLayout albumBackground = (RelativeLayout)findViewById(R.id.albumBackground);

        // The background is only set when the layout has this view.
        if (albumBackground != null) {
            // set background wallpaper
            albumBackground.setBackground (VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        }

        CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);

        if (null != commonHeaderView) {
            commonHeaderView.setHeaderTitle(getString(R.string.header_title_album));
            commonHeaderView.setBackButtonListener(this);
        }

        handler = new Handler();

        // Posted rather than run directly, so it runs after onCreate returns. By then
        // setupWithViewPager below has created the tabs that getTabAt(0) and getTabAt(1) read.
        handler.post(runnable = new Runnable() {
            @Override
            public void run() {
                TabLayout tabLayout = (TabLayout) findViewById(R.id.album_tab);

                if (null != tabLayout) {
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    // The indicator height is in pixels, not dp.
                    tabLayout.setSelectedTabIndicatorHeight(15);
                    tabLayout.setPadding(0, 0, 0, 0);

                    tabLayout.getTabAt(0).setText(R.string.tab_album_illust);
                    tabLayout.getTabAt(1).setText(R.string.tab_album_voice);
                }

                // Walks the tab strip, which is the TabLayout's first child, and each tab view
                // inside it. Every TextView found gets the black font face and white text.
                ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);

                int tabsCount = vg.getChildCount();

                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);

                    int tabChildsCount = vgTab.getChildCount();

                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);

                        if (tabViewChild instanceof TextView) {
                            TextView textView = (TextView) tabViewChild;
                            if (null != textView) {
                                textView.setTypeface(fontBlack);
                                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            }
                        }
                    }
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.album_viewpager);

        // The pager holds exactly two pages: 0 for the illustration album and 1 for the voice
        // album. The posted runnable also sets the tab texts from the same string resources.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;

                switch (position) {
                    case 0:
                        fragment = AlbumIllustFragment.newInstance();
                        break;
                    case 1:
                        fragment = VoiceAlbumFragment.newInstance();
                        break;
                    default:
                    {
                        // 不正な値が渡されたときは、ひとまず 1 と同様の処理をしておく、
                        fragment = VoiceAlbumFragment.newInstance();
                    }
                    break;
                }

                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Resources res = getResources();

                String tabTitle;

                switch(position){
                    case 0:
                        tabTitle = res.getString(R.string.tab_album_illust);
                        break;
                    case 1:
                        tabTitle = res.getString(R.string.tab_album_voice);
                        break;
                    // An unexpected position gets the illustration title, while getItem falls back
                    // to the voice page.
                    default:
                        tabTitle = res.getString(R.string.tab_album_illust);
                        break;
                }

                return tabTitle;
            }

            @Override
            public int getCount() {
                // タブの個数を返す
                return 2;
            }
        };

        TabLayout tabLayout = (TabLayout)findViewById(R.id.album_tab);

        // The tab strip is linked only when the pager exists, because setupWithViewPager takes its
        // tabs from the pager's adapter.
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);

            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    @Override
    protected void onPostCreate (@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Delays the system voice by 300 ms after creation finishes. The runnable is kept so that
        // onStop can remove it and onRestart can post it again.
        handler.postDelayed(voiceRunnable = new Runnable() {
            @Override
            public void run() {
                voiceRunnable = null;
                PlaySystemVoice();
            }
        }, 300);
    }

    private void PlaySystemVoice() {
        // Looks up the voice whose id equals the system_voice_album integer resource and passes
        // the first match to the player.
        VoiceData voiceData = VariableClass
                .getRealm(getApplicationContext())
                .where(VoiceData.class)
                .equalTo(
                        "id", getResources().getInteger(R.integer.system_voice_album))
                .findFirst();

        if (null != this.voicePlayer) {
            voicePlayer.systemVoicePlay(voiceData);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != handler && null != voiceRunnable) {
            handler.postDelayed(voiceRunnable, 300);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != handler && null != voiceRunnable) {
            handler.removeCallbacks(voiceRunnable);
        }

        if (null != this.voicePlayer) {
            // Clears the player whenever the screen stops being visible.
            voicePlayer.allClear(false);
        }
    }


    @Override
    protected void onDestroy () {
        super.onDestroy();

        // Removes the tab-styling runnable in case it is still queued, then drops the references.
        if (null != handler) {
            if (null != runnable) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }

            handler = null;
        }

        viewPager = null;

        fontBlack = null;
    }

    @Override
    public void headerBack() {
        if (null != voicePlayer) {
            // 鳴っている音声を全停止
            voicePlayer.stopAllVoices (VoicePlayer.PlayModeType.ALL);
        }

        // finishAndRemoveTask exists only from API 21, so older versions just finish the activity.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        } else {

            finishAndRemoveTask();
        }
    }
}
