/*
 * Shows the album screen: a full-screen, portrait-locked activity whose ViewPager has an
 * illustration page and a voice page under a TabLayout. onCreate builds the views, gives the pager
 * a two-page adapter, and posts a runnable that restyles the tabs once they exist. onPostCreate
 * schedules the album system voice 300 ms later. onStop cancels a voice that is still pending and
 * clears the player, and onRestart posts the voice again only if it had not played yet. The header
 * back button stops all voices and closes the activity.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.Realm;

public class AlbumActivity extends AppCompatActivity implements
    ViewPager.OnPageChangeListener,
    CommonHeaderView.CommonHeaderViewListener
{
  //-------------------------------------------------------------
  // フィールド.
  //-------------------------------------------------------------
  private Handler handler = null;
  /**
   * Tab styling task, kept so onDestroy can remove it if it has not run yet.
   */
  private Runnable runnable = null;
  /**
   * Non-null only while the system voice is still waiting to play. Its run method clears it first,
   * so onRestart reposts it only when playback never started.
   */
  private Runnable voiceRunnable = null;

  /**
   * Created once in onCreate from the application context. onStop clears it, and headerBack stops
   * its voices.
   */
  private VoicePlayer voicePlayer = null;

  private ViewPager viewPager = null;   //Viewのインスタンス(使いっ回し)

  /**
   * Shared black typeface applied to every tab label.
   */
  private Typeface fontBlack = null; //blackフォントの定義

  //-------------------------------------------------------------
  // Activityオーバーライドクラス群.
  //-------------------------------------------------------------

  /**
   * 初期表示.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    VariableClass.dbg(getApplicationContext());

    //共通フォントの定義
    fontBlack = VariableClass.getFontBlackTypeface(getApplicationContext());

    // Window features must be requested before setContentView, so this call stays ahead of the
    // layout call.
    requestWindowFeature(Window.FEATURE_NO_TITLE);    //タイトルバーを非表示にする
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    //ステータスバーを消す

    //ボイスプレイヤー取得.
    voicePlayer = VoicePlayer.newInstance(getApplicationContext());

    //縦画面に固定.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    //レイアウトセット.
    setContentView(R.layout.activity_album);

    //背景セット.
    RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.albumBackground);
    if( relativeLayout != null ) {
      relativeLayout.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
    }

    //ヘッダーの設定.
    CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);
    if(commonHeaderView != null) {
      commonHeaderView.setHeaderTitle(getString(R.string.header_title_album));
      commonHeaderView.setBackButtonListener(this);
    }

    //タブ移動のボタンの変更.
    handler = new Handler();
    // Posting defers the styling to a later turn of the main loop. By then onCreate has called
    // setupWithViewPager below, so the two tabs queried here already exist.
    handler.post(runnable = new Runnable() {
      @Override
      public void run() {
        TabLayout tab = (TabLayout)findViewById(R.id.album_tab);

        if( tab != null ){
          //タブ全体の背景色を変更.
          tab.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));
          //タブ選択位置のアンダーバーの色.
          tab.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
          //タブ選択位置のアンダーバーの太さ.
          tab.setSelectedTabIndicatorHeight(15);
          //タブの余白の設定.
          tab.setPadding(0,0,0,0);

          //タブの名称を変更する.
          tab.getTabAt(0).setText(R.string.tab_album_illust);
          // Only indexes 0 and 1 exist, matching the adapter's count of 2.
          tab.getTabAt(1).setText(R.string.tab_album_voice);
        }

        //フォントの全体的な設定.
        ViewGroup vg = (ViewGroup) tab.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
          ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
          int tabChildsCount = vgTab.getChildCount();
          for (int i = 0; i < tabChildsCount; i++) {
            View tabViewChild = vgTab.getChildAt(i);
            if (tabViewChild instanceof TextView) {
              TextView tabText = ((TextView)tabViewChild);
              if( tabText != null ) {
                tabText.setTypeface(fontBlack);
                tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
              }
            }
          }
        }
      }
    });

    //ViewPagerのセットアップ.
    viewPager=(ViewPager)findViewById(R.id.album_viewpager);

    //表示させる各ページを表示させるためのアダプタ
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
      // Page 0 is the illustration album. Page 1, and any other index, shows the voice album.
      @Override
      public Fragment getItem(int position) {
        //ページ表示
        switch (position) {
          case 0:
            return AlbumIllustFragment.newInstance();
          case 1:
            return VoiceAlbumFragment.newInstance();

          default:
            return VoiceAlbumFragment.newInstance();
        }
      }

      @Override
      public CharSequence getPageTitle(int position) {
        //タブのタイトル表示
        Resources res = getResources();
        // Titles follow the same order as getItem, with the illustration title as the fallback.
        switch (position) {
          case 0:
            return res.getString(R.string.tab_album_illust);
          case 1:
            return res.getString(R.string.tab_album_voice);
          default:
            return res.getString(R.string.tab_album_illust);
        }
      }

      @Override
      public int getCount() {
        //タブの個数
        return 2;
      }
    };

    //TabLayoutの設定.
    TabLayout tabLayout = (TabLayout)findViewById(R.id.album_tab);

    // The page listener and the tab link are set only when the pager exists. setupWithViewPager
    // takes the tab titles from getPageTitle.
    if( viewPager != null ){
      viewPager.setAdapter(pagerAdapter);
      viewPager.addOnPageChangeListener(this);
      if( tabLayout != null ) {
        tabLayout.setupWithViewPager(viewPager);
      }
    }
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // The 300 ms delay gives the screen time to finish laying out before the voice starts. This
    // runnable is kept so that onStop can cancel it and onRestart can post it again.
    handler.postDelayed(voiceRunnable = new Runnable() {
      @Override
      public void run() {
        // Cleared before playing, so onRestart will not repeat a voice that has already started.
        voiceRunnable = null;
        PlaySystemVoice();
      }
    }, 300);
  }

  /**
   * システムボイス再生.
   */
  private void PlaySystemVoice(){
    //Realmオブジェクト
    Realm realm = VariableClass.getRealm(getApplicationContext());

    //システムデフォルトボイスpack取得
    VoiceData voiceData = realm.where(VoiceData.class)
        .equalTo("id", getResources().getInteger(R.integer.system_voice_album))
        .findFirst();

    //ボイスの再生.
    if( voicePlayer != null ) voicePlayer.systemVoicePlay(voiceData);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // If onStop removed the voice before its 300 ms had passed, the same runnable is posted again
    // with the same delay.
    if( handler != null && voiceRunnable != null ) handler.postDelayed(voiceRunnable, 300);
  }

  /**
   * おそらくbackボタンorホーム
   */
  @Override
  protected void onStop() {
    super.onStop();
    // Only the queued callback is removed. voiceRunnable keeps its value so that onRestart can
    // schedule it again.
    if( handler != null && voiceRunnable != null ) handler.removeCallbacks(voiceRunnable);

    // allClear is called with false here, while headerBack instead stops voices for every play
    // mode.
    if( voicePlayer != null ) voicePlayer.allClear(false);
  }

  //-------------------------------------------------------------
  // 公開メソッドオーバーライドクラス群.
  //-------------------------------------------------------------

  /**
   * onDestroy.
   */
  @Override
  protected void onDestroy() {
    // Removes the styling task if it is still queued, then drops the handler, pager and font
    // references.
    super.onDestroy();
    if (handler != null) {
      if (runnable != null) {
        handler.removeCallbacks(runnable);
        runnable = null;
      }
      handler = null;
    }

    viewPager = null;
    fontBlack = null;
  }

  //-------------------------------------------------------------
  // インターフェース.
  //-------------------------------------------------------------

  /**
   * インターフェース ヘッダー.
   */
  @Override
  public void headerBack() {
    // Voices are stopped before closing so that none keep playing after the screen is gone.
    if( voicePlayer != null ) voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);

    //画面閉じる
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // finishAndRemoveTask exists only from Lollipop on, so earlier versions fall back to finish.
      // On newer versions the task is also removed from the recent tasks list.
      finish();
    }else{
      finishAndRemoveTask();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    //悪いな、今のところ使わないんだ
  }

  @Override
  public void onPageSelected(int position) {
    //悪いな、今のところ使わないんだ
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    //悪いな、今のところ使わないんだ
  }
}
