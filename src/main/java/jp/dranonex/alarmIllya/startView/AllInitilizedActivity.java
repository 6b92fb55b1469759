/*
 * Start-up screen: it forces full-screen portrait, initialises shared variables, starts
 * AlarmIntentService and then picks one of three paths. If debug mode is detected, it shows a
 * message dialog without buttons and stops there. If setup is complete and a one-time preference
 * flag equals 1, it goes straight to MainActivity. Otherwise it shows a loading animation, runs
 * LoadSettingAsyncTask with itself as callback, and moves on when the task finishes or is
 * cancelled. The Back key is disabled throughout.
 */
package jp.dranonex.alarmIllya.startView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.crash.FirebaseCrash;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.AlarmIntentService;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.LoadSettingAsyncTask;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * 起動時の初期化画面
 */

public class AllInitilizedActivity extends AppCompatActivity implements LoadSettingAsyncTask.LoadingSettingAsyncTaskCallback {

    /**
     * 通知URLのextraキー
     */
    public static final String EXTRA_NOTIFY_URL = "url";

    /**
     * Created only on the non-debug path; cancelled and released in onDestroy.
     */
    private LoadSettingAsyncTask loadSettingAsyncTask;
    /**
     * Self-reference handed to the task as its callback; cleared in onDestroy.
     */
    private AllInitilizedActivity allInitilizedActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //フィールドの初期化
        loadSettingAsyncTask = null;
        allInitilizedActivity = null;

        //タイトル表示なし、ステータスバー消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /**
         * 共通変数の初期化
         */
        VariableClass.allInitilize(this);

        //debuggable
        VariableClass.dbg(getApplicationContext());

        setContentView(R.layout.activity_splash);

        // The download panel starts hidden and is shown only when loading actually runs.
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.DownloadRelative);
        if(mRelativeLayout != null) {
            mRelativeLayout.setVisibility(View.GONE);
        }

        // Set before the task is built, so the task receives a non-null callback.
        allInitilizedActivity = this;
        //ソフトキーボードを常に隠す
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //アラームサービスを起動
        final Intent alarmIntent = new Intent(this, AlarmIntentService.class);
        // The service is started on every launch, whichever branch follows.
        startService(alarmIntent);

        /**
         * デバックモードの確認。usbデバッギングをonにしてたら受け付けない。
         */
        if(VariableClass.isDebugMode(getApplicationContext())){
            // ダイアログフラグメント
            final CommonDialogFragment mCommonDialogFragment = CommonDialogFragment.newInstance(
                    getString(R.string.message_usb_debugging), CommonDialogFragment.DialogType.no_button);

            // No task is started on this path, and Back is disabled, so the screen stays here with
            // only the message.
            if (mCommonDialogFragment != null) {
                mCommonDialogFragment.show(getSupportFragmentManager(), "");
            }

            //イベント記録
            Answers.getInstance().logCustom( new CustomEvent("USBデバッグモードonのため停止。"));
            //クラッシュログに記録
            FirebaseCrash.log("USBデバッグモードonのため停止。");
        }else{
            //ボイスダウンロードと管理データシンクを一度だけ行う。
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.sharedPreferences_initilizedFlag), Context.MODE_PRIVATE);
            // A missing entry reads as 0, which forces the loading path; only the value 1 counts
            // as done.
            int doneUpdate20170907 = sharedPreferences.getInt(getApplicationContext().getString(R.string.shared_preferences_db_update_20170907), 0);

            loadSettingAsyncTask = new LoadSettingAsyncTask(getApplicationContext(), this.getApplication(), allInitilizedActivity);

            // Both must hold to skip loading; for example, already initialised but with the flag
            // at 0 still runs the task.
            if (loadSettingAsyncTask.checkAllInitilized() && doneUpdate20170907 == 1) {
                toObbDownloadActivity();
            } else {
                //非同期でボイスダウンロード中
                if (mRelativeLayout != null) {
                    mRelativeLayout.setVisibility(View.VISIBLE);
                }

                //アニメロード
                ImageView loadingImageView = (ImageView) findViewById(R.id.irikuma_anime);
                // The ImageView's background must be an animation list, or the cast throws; the
                // null check covers only a missing background.
                AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
                //フォント適用
                TextView downloadText = (TextView) findViewById(R.id.downloadText);
                if (downloadText != null) {
                    // The font is loaded from the asset path held in a string resource.
                    Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_heavy));
                    downloadText.setTypeface(font);
                    downloadText.setText(getString(R.string.download_loading));
                }

                // An AsyncTask runs only once, which is why a new task is built on each onCreate.
                loadSettingAsyncTask.execute();

            }
        }
    }

    /**
     * 非同期処理：開始
     */
    @Override
    public void preExecute() {

    }

    /**
     * 非同期処理：成功...メイン画面へ遷移
     */
    @Override
    public void postExecute() {
        // Runs after the task succeeds.
        toObbDownloadActivity();
    }

    /**
     * 非同期処理：途中経過
     *
     * @param voiceTitles voice title
     */
    @Override
    public void progressUpdate(String[] voiceTitles) {

    }

    /**
     * 非同期処理：エラー
     *
     * @param error エラーメッセージ
     */
    @Override
    public void cancelled(String error) {

        // A load error also leads to MainActivity, so a failed task does not stop start-up.
        toObbDownloadActivity();

    }

    /**
     * メイン画面に移動
     */
    private void toObbDownloadActivity() {
        //メインへ移動
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Turns off the transition animation for the switch to MainActivity.
        overridePendingTransition(0, 0);

    }

    /**
     * 終了
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadSettingAsyncTask != null) {
            // Stops a load that is still running when the activity is destroyed.
            loadSettingAsyncTask.cancel(true);
            loadSettingAsyncTask = null;
        }

        if (allInitilizedActivity != null) {
            allInitilizedActivity = null;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back press (ACTION_DOWN) is consumed; its release and all other keys go to the
        // default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:

                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_BACK:
                        //戻るキーを無効にする
                        return true;
                    default:
                        break;
                }
        }
        return super.dispatchKeyEvent(event);
    }
}
