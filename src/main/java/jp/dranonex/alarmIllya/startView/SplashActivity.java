/*
 * Launcher screen: it shows the splash layout full screen in portrait with the download indicator
 * hidden, then at once starts AllInitilizedActivity with no transition animation. Back presses are
 * swallowed while it shows. On destruction it calls finishAndRemoveTask on API 21 and above, or
 * finish on older versions.
 */
package jp.dranonex.alarmIllya.startView;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.dranonex.alarmIllya.R;

/**
 * ランチャー時に動く部分のクラス
 *
 */
public class SplashActivity extends AppCompatActivity {

    public static final String EXTRA_NOTIFY_URL = "url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);      /* タイトルを入れない */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);      /* 画面をなるべく出す */


        /* 画面の方向を縦にするということ */
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // layout / Fragmentの設定
        this.setContentView(R.layout.activity_splash);



        // ダウンロード中の表示を非表示にする
        RelativeLayout downloadRelativeLayout = (RelativeLayout) findViewById(R.id.DownloadRelative);
        // The null check lets a layout without the download view load without failing.
        if(downloadRelativeLayout != null) {
            downloadRelativeLayout.setVisibility(View.GONE);
        }


        // 初期化用のActivityへ遷移する
        Intent intent = new Intent(getApplicationContext(), AllInitilizedActivity.class);
        startActivity(intent);
        // Intentでの画面遷移時のアニメーションはない
        overridePendingTransition(0, 0);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // finishAndRemoveTask exists only from API 21 onward, so older versions fall back to plain
        // finish.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            finish();
        } else {
            finishAndRemoveTask();
        }

    }


    /**
     * 戻るボタンを無効にする　起動画面が消えないようにする
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the key-down Back press keeps the splash from being closed by the user; all
        // other keys pass through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
