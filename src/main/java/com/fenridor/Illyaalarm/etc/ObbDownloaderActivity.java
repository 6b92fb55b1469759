/*
 * Drives the screen that downloads and mounts the main expansion (OBB) file before MainActivity
 * opens. onCreate builds the progress UI. On API 23+ it first waits for WRITE_EXTERNAL_STORAGE,
 * then calls startDownload. startDownload either starts ObbDownloaderService through the
 * downloader library or, when nothing needs fetching, goes straight to mountObbFile. The service
 * reports back through the IDownloaderClient callbacks, which mDownloaderClientStub connects in
 * onStart and onResume, and STATE_COMPLETED triggers the mount. The StorageManager mount callback
 * then either hands off to MainActivity or re-enters startDownload, while log_id_stringB builds a
 * short trail of codes that is shown in the log_id view.
 */
package com.fenridor.Illyaalarm.etc;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.startView.MainActivity;

import java.io.File;

/**
 * Activity==画面クラス
 * Illya拡張ファイルをダウンロード中の画面
 */
public class ObbDownloaderActivity extends AppCompatActivity implements IDownloaderClient {

    /**
     * Tag for the error logged when startDownload cannot resolve the app's own package.
     */
    private static final String LOG_TAG = "LVLDownloader";

    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Package-visible statics: apkVersion is read from R.integer.obb_ver in onCreate, and
     * obbFileSize is only read in this class, as the expected size handed to XAPKFile.
     */
    static int apkVersion;
    static long obbFileSize;

    /**
     * Descriptor of the main expansion file, rebuilt in each onCreate and read by
     * expansionFilesDelivered.
     */
    private static XAPKFile xAPKS = null;

    private ProgressBar mPB;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    /**
     * Last download state shown; setState compares against it so the status text is rewritten only
     * on a change.
     */
    private int mState;
    /**
     * Proxy to ObbDownloaderService, created in onServiceConnected and used in onDestroy to ask
     * for the download to be aborted.
     */
    private IDownloaderService mRemoteService;
    /**
     * Created by startDownload and null before that, which is why the lifecycle connect and
     * disconnect calls check it first.
     */
    private IStub mDownloaderClientStub;
    private boolean mCancelValidation;

    private ObbDownloaderActivity obbDownloaderActivity = null;

    /**
     * Request code that ties onRequestPermissionsResult back to the storage permission request
     * made in onCreate.
     */
    private final int REQUEST_PERMISSION = 1000;

    /**
     * Debug trail: the buffer starts as "checking..." and then gains "00" or "01" for OBB file
     * absence or presence. It also gains "1" plus the mount state and "2" plus the download state,
     * each state passed through VariableClass.from10to36.
     */
    private TextView log_id  = null;
    private StringBuilder log_id_stringB = null;

    //エラーのとき２回以上ポップアップが出ないように
    private boolean isDisplayPopup = false;

    /**
     * Most recent state received in onDownloadStateChanged, recorded after the state name is
     * logged.
     */
    int lastState = 0;

    /**
     * Sets the status label from the library's string resource for the state. A repeated identical
     * state is ignored, and a null label, as after onDestroy, is skipped.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            if(mStatusText != null)
            {
                mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
            }
        }
    }

    /**
     * メイン拡張ファイルが想定サイズで存在するか確認する
     *
     * @return 存在すればtrue
     */
    boolean expansionFilesDelivered() {

        // Returns true only when Helpers.doesFileExist finds a file whose name comes from mIsMain
        // and mFileVersion and whose size matches mFileSize; onCreate must have set xAPKS first.
        XAPKFile xf = xAPKS;
        String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
        if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
            return false;

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("test1", "01");
        super.onCreate(savedInstanceState);

        VariableClass.dbg(getApplicationContext());

        // The same obb_ver resource also builds the path in mountObbFile, so the checked file and
        // the mounted file share one version.
        apkVersion = getResources().getInteger(R.integer.obb_ver);

        // メイン拡張ファイルのみのダウンロードの為、メイン拡張ファイルのみを対象とする
        xAPKS = new XAPKFile(
                true,
                apkVersion,
                obbFileSize
        );

        // Portrait is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//画面向きの設定

        /** ホーム画面と同じコンテントビュー[activity_splash.xml]を表示 */
        setContentView(R.layout.activity_splash);

        /** ローダーUIを表示 */

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.DownloadRelative);
        // Shows the download panel of the shared splash layout at once; displayDownloadProgress
        // and the mount-failure branch make it visible again later.
        relativeLayout.setVisibility(View.VISIBLE);

        //検証用View
        //log_id.setText(log_id_stringB.toString())にて値を更新する。
        log_id = (TextView) findViewById(R.id.log_id);

        log_id_stringB = new StringBuilder();
        log_id_stringB.append("checking...");

        // loading状態でのアニメーション
        ImageView down_load_now = (ImageView) findViewById(R.id.irikuma_anime);
        // The ImageView background must be an AnimationDrawable for this cast; starting it runs
        // the loading animation.
        AnimationDrawable loading = (AnimationDrawable) down_load_now.getBackground();
        loading.start();

        // Download Textの設定
        TextView dlTV = (TextView) findViewById(R.id.downloadText);
        // Uses the shared heavy typeface from VariableClass for the "downloading" caption.
        dlTV.setTypeface(VariableClass.getFontHeavyTypeface(getApplicationContext()));
        dlTV.setText(getString(R.string.download_now));

        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        if(mProgressPercent != null){
            mProgressPercent.setVisibility(View.VISIBLE);
        }
        if(mPB != null){
            mPB.setVisibility(View.VISIBLE);
            Log.d("mPB = ","ある");
        }else{
            Log.d("mPB = ","なし");
        }
        LinearLayout liner = (LinearLayout) findViewById(R.id.download_liner);
        if(liner != null){
            liner.setVisibility(View.VISIBLE);
        }

        // Runtime permission exists only from API 23. When it is missing, no download starts here;
        // onRequestPermissionsResult starts it once the user grants it.
        if (Build.VERSION.SDK_INT >= 23){
            // Android 6, API 23以上でパーミッシンの確認
            if(!VariableClass.checkPermission(getApplicationContext())) {
                // ユーザーパーミッションの取得
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }else {
                startDownload();
            }
        }else{
            // Android 6, API 23以前の場合
            startDownload();
        }
    }

    /**
     * ユーザーパーミッションの取得結果
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as when the request is interrupted, is ignored, which also keeps
        // checkGrantResults from throwing. A denial shows a dialog with no button and starts
        // nothing, so the screen stays on the loader.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0) {
                if (!RuntimePermissionUtils.checkGrantResults(grantResults)) {
                    CommonDialogFragment dialog = CommonDialogFragment.newInstance(getString(R.string.permission_WRITE_EXTERNAL_STORAGE), CommonDialogFragment.DialogType.no_button);
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    // Granted: the same path that onCreate takes when permission is already held.
                    startDownload();
                }
            }
        }
    }

    /**
     * ダウンロード済み拡張ファイルのマウント
     */
    private void mountObbFile(){

        Log.d("test1", "02");

        // OBBのファイルのセーブファイルパス
        String saveFilePath = Helpers.getSaveFilePath(getApplicationContext()) +"/"+ Helpers.getExpansionAPKFileName(getApplicationContext(), true, getResources().getInteger(R.integer.obb_ver));

        // OBBがあるかな〜？
        File obbDir = new File(saveFilePath);
        // The existence check only adds "00" or "01" to the debug trail; the mount is attempted in
        // both cases.
        if (!obbDir.exists()) {
            Log.d("obb file exist = ",saveFilePath+"は存在していない。");
            log_id_stringB.append("00");
        } else {
            Log.d("obb file exist = ",saveFilePath+"は存在している。");
            log_id_stringB.append("01");
        }
        if(log_id != null) {
            log_id.setText(log_id_stringB.toString());
        }

        // Runs when StorageManager finishes the request. It stores the reported path and the
        // mounted directory from getMountedObbPath in VariableClass for the rest of the app, then
        // acts on the state.
        OnObbStateChangeListener obbListener = new OnObbStateChangeListener(){
            @Override
            public void onObbStateChange(String obbFilePath, int state) {
                // マウント終了後コール

                // ※ マウントしたOBBの管理番号(?)
                VariableClass.obbFilePath = obbFilePath;

                // 状態を表示
                displayStatus(state);

                // マウントしたOBBのパスを取得
                VariableClass.setObbMountedPath(((StorageManager) getApplicationContext().getSystemService(STORAGE_SERVICE)).getMountedObbPath(obbFilePath), getApplicationContext());

                log_id_stringB.append("1");
                log_id_stringB.append(VariableClass.from10to36(state));
                if(log_id != null) {
                    log_id.setText(log_id_stringB.toString() );
                }

                // ERROR_ALREADY_MOUNTED counts as success, so a relaunch while the OBB is still
                // mounted still reaches MainActivity.
                switch(state){
                    case OnObbStateChangeListener.MOUNTED:
                    case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
                        // マウント成功
                        toMainActivity();
                        break;
                    // UNMOUNTED and each listed error bring the download UI back and re-enter
                    // startDownload, where the library decides again whether the file must be
                    // fetched.
                    case OnObbStateChangeListener.UNMOUNTED:
                    case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
                    case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
                    case OnObbStateChangeListener.ERROR_NOT_MOUNTED:
                    case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
                    case OnObbStateChangeListener.ERROR_INTERNAL:
                        // DL状態へ
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.DownloadRelative);
                        relativeLayout.setVisibility(View.VISIBLE);
                        if(mProgressPercent != null){
                            mProgressPercent.setVisibility(View.VISIBLE);
                        }
                        if(mPB != null){
                            mPB.setVisibility(View.VISIBLE);
                        }

                        // ダウンロードスタート
                        startDownload();
                        break;
                }
            }
        };
        //マウントの実行
        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        // Mounts with a null key, that is without decryption; the result arrives later in
        // obbListener, not as a return value.
        sm.mountObb(saveFilePath, null, obbListener);

    }

    /**
     * 拡張ファイルがDL済みか確認する
     */
    private void startDownload(){

        Log.d("test1", "03");

        // クライアントの生成
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

        try {
            Intent launchIntent = getIntent();
            // The notification's intent reopens this activity with the launch intent's action and
            // categories. NEW_TASK|CLEAR_TOP reuses an existing instance instead of stacking
            // another, and FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with request
            // code 0.
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            // 通知用 ペンディング
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            // 結果を取得し、ダウンロード不要の場合はマウントする
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ObbDownloaderService.class);
            // Any other result means the library has the service working, and progress arrives
            // through onDownloadStateChanged and onDownloadProgress; only NO_DOWNLOAD_REQUIRED
            // mounts directly.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                return;
            }else{
                // DL済みなのでマウント
                mountObbFile();
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // The exception is only logged, so the screen keeps waiting with the loader visible.
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }


    /*Activityがユーザ目線で可視か見えないか*/
    @Override
    protected void onStart() {
        Log.d("test1", "04");
        super.onStart();
        // The stub is still null while the permission request is pending; onResume connects it
        // after a grant made through onRequestPermissionsResult.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onResume() {
        Log.d("test1", "05");
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d("test1", "06");
        // Disconnecting on stop keeps callbacks away from a hidden activity; onStart connects
        // again.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d("onServiceConnected", "called");
        // Registers this client's messenger so the service sends its state and progress updates
        // here.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(final int newState) {
        Log.d("test1", "07");

        setState(newState);

        log_id_stringB.append("2");
        log_id_stringB.append(VariableClass.from10to36(newState));
        if(log_id != null) {
            log_id.setText(log_id_stringB.toString() );
        }

        // This first switch only maps the state to a name for the log.
        String state = "";
        switch (newState) {
            case STATE_IDLE:
                state = "STATE_IDLE";
                break;
            case STATE_FETCHING_URL:
                state = "STATE_FETCHING_URL";
                break;
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                state = "STATE_PAUSED_SDCARD_UNAVAILABLE";

                break;
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                state = "STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION";
                break;
            case STATE_DOWNLOADING:
                state = "STATE_DOWNLOADING";
                break;
            case STATE_CONNECTING:
                state = "STATE_CONNECTING";
                break;
            case STATE_PAUSED_BY_REQUEST:
                state = "STATE_PAUSED_BY_REQUEST";
                break;
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                state = "STATE_PAUSED_NEED_CELLULAR_PERMISSION";
                break;

            case STATE_COMPLETED:
                state = "STATE_COMPLETED";
                break;
            case STATE_PAUSED_ROAMING:
                state = "STATE_PAUSED_ROAMING";
                break;
            case STATE_FAILED_CANCELED:
                state = "STATE_FAILED_CANCELED";
                break;
            case STATE_FAILED_FETCHING_URL:
                state = "STATE_FAILED_FETCHING_URL";//(16)
                break;
            case STATE_FAILED_UNLICENSED:
                state = "STATE_FAILED_UNLICENSED";
                break;
            case STATE_FAILED:
                state = "STATE_FAILED";//(19)
                break;
            default:
                state = "default";
                break;

        }
        Log.d("DLerror = ",state);

        lastState = newState;

        // This switch drives the UI. Idle, URL fetching and connecting get an indeterminate bar;
        // downloading, paused and failed states get a determinate one. Completion fills the bar
        // and mounts, and the two cellular-permission pauses show the restart dialog instead of
        // progress.
        switch (newState) {
            case STATE_IDLE:
            case STATE_FETCHING_URL:
            case STATE_CONNECTING:
                mPB.setIndeterminate(true);
                displayDownloadProgress();
                break;
            case STATE_DOWNLOADING:
            case STATE_PAUSED_BY_REQUEST:
            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                mPB.setIndeterminate(false);
                displayDownloadProgress();
                break;
            case STATE_COMPLETED:
                // Shows the bar full before mountObbFile starts the asynchronous mount.
                onDownloadProgressMax();
                mountObbFile();
                break;
            //圏外のときのポップアップ
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                CommonDialogFragment dialog = CommonDialogFragment.newInstance(getString(R.string.download_error_restart), CommonDialogFragment.DialogType.no_button);
                dialog.show(getSupportFragmentManager(), "");
                break;
            default:
                mPB.setIndeterminate(true);
                displayDownloadProgress();
                break;
        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Log.d("onDownloadProgress", "called");
        // Speed and remaining time are formatted by Helpers and placed into string resources.
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
        progress.mOverallTotal = progress.mOverallTotal;
        // Byte counts are shifted right by 8 (divided by 256) so they fit the int range of
        // ProgressBar. For example, a 600,000,000-byte total gives a max of 2,343,750. Shifting
        // both max and progress keeps their ratio.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses full long byte counts: 150,000,000 of 600,000,000 gives
        // 15,000,000,000 / 600,000,000 = 25%, a product that would overflow an int.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 / progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    /**
     * Fixed end values for the completed state: speed and time show "0", the bar reads 100 of 100,
     * and the fraction text is cleared.
     */
    public void onDownloadProgressMax(){
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second, "0"));
        mTimeRemaining.setText(getString(R.string.time_remaining, "0"));
        mPB.setMax((int) (100));
        mPB.setProgress((int) (100));
        mProgressPercent.setText(String.valueOf(100) + "%");
        mProgressFraction.setText("");
    }

    /**
     * finish() removes this screen from the back stack, so leaving MainActivity does not return
     * here.
     */
    private void toMainActivity(){
        // メイン画面に移動
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * ダウンロード画面に移動
     */
    private void displayDownloadProgress(){
        // new Handler() binds to the calling thread's Looper, so the visibility change runs as a
        // later message on that thread instead of inline.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                android.widget.RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.DownloadRelative);
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    private void stopAllDownload(){
        Log.d("ax stopAllDownload =",String.valueOf(lastState));

        log_id_stringB.append("2");
        log_id_stringB.append(VariableClass.from10to36(lastState));
        if(log_id != null) {
            log_id.setText(log_id_stringB.toString() );
        }
        if(lastState == STATE_FAILED_CANCELED||lastState == STATE_FAILED_FETCHING_URL||lastState == STATE_FAILED_UNLICENSED){

            //エラーのとき２回以上ポップアップが出ないようにする
            if(!isDisplayPopup) {

                if (mRemoteService != null) {
                    mRemoteService.requestAbortDownload();
                    mRemoteService = null;
                }
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(this);
                    mDownloaderClientStub = null;
                }

                SharedPreferences mSettings = getSharedPreferences(getString(R.string.shared_preferences_main_key), Activity.MODE_PRIVATE);
                int obbErrorCou = mSettings.getInt(getString(R.string.shared_preferences_obb_error_counter), 0);

                if (getResources().getInteger(R.integer.obb_retry_count) < obbErrorCou) {
                    //圏外のときのポップアップ
                    CommonDialogFragment dialog = CommonDialogFragment.newInstance(getString(R.string.download_error_restart), CommonDialogFragment.DialogType.no_button);
                    dialog.show(getSupportFragmentManager(), "");

                    // カウントをリセットする
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putInt(getString(R.string.shared_preferences_obb_error_counter), 0);
                    editor.commit();

                    //エラーのとき２回以上ポップアップが出ないようにする
                    isDisplayPopup = true;

                } else {
                    // カウントする
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putInt(getString(R.string.shared_preferences_obb_error_counter), obbErrorCou + 1);
                    editor.commit();

                    // リトライが上限を超えていなければもう一度ダウンロードを試行
                    //拡張ファイルが欠けた、ネットが繋がらなかったなど
                    //      STATE_FAILED_CANCELED, STATE_FAILED_FETCHING_URL, STATE_FAILED_UNLICENSED
                    startDownload();
                }
            }else{
                Log.d("ax ポップアップ","でとるらしいが");



            }
        }
    }

    @Override
    protected void onDestroy() {
        mCancelValidation = true;
        super.onDestroy();
        // The views are nulled after super.onDestroy, so setState's null check skips late state
        // callbacks. The service is then asked to abort, so destroying this screen ends the
        // download.
        mPB = null;
        mStatusText = null;
        mProgressFraction = null;
        mProgressPercent = null;
        mAverageSpeed = null;
        mTimeRemaining = null;

        if (mRemoteService != null) {
            // 強制的に切断する
            mRemoteService.requestAbortDownload();
            mRemoteService = null;
        }
        if (mDownloaderClientStub != null) {
            // 強制的に切断する
            mDownloaderClientStub.disconnect(this);
            mDownloaderClientStub = null;
        }

        obbDownloaderActivity = null;
    }

    /**
     * OBBのマウント状態を表示
     * @param status : OBBの状態
     */
     private void displayStatus(int status) {
        // Only turns the OBB state into a readable log line; nothing else reads the result.
        String s = "";

        switch(status){

            case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
                s = "ERROR_ALREADY_MOUNTED:マウント済み";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
                s = "ERROR_COULD_NOT_MOUNT:マウントできない";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
                s = "ERROR_COULD_NOT_UNMOUNT:アンマウントできない";
                break;
            case OnObbStateChangeListener.ERROR_INTERNAL:
                s = "ERROR_INTERNAL:内部エラー";
                break;
            case OnObbStateChangeListener.ERROR_NOT_MOUNTED:
                s = "ERROR_NOT_MOUNTED:マウントしていない";
                break;
            case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
                s = "ERROR_PERMISSION_DENIED:アクセス権限がない";
                break;
            case OnObbStateChangeListener.MOUNTED:
                s = "MOUNTED：マウント成功";
                break;
            case OnObbStateChangeListener.UNMOUNTED:
                s = "UNMOUNTED:アンマウント済み";
                break;
            default:
                s = "default:例外的なエラー";
                break;
        }

        Log.d("obbListener = ",s);
     }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's ACTION_DOWN so the user cannot leave during download or mount;
        // other keys and the ACTION_UP event go to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Immutable description of one expansion file: main flag, version and expected byte size.
     * toString gives, for example, "main=true/ver=3/size=1024".
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }

        @Override
        public String toString(){
            return "main="+(mIsMain?"true":"false") + "/ver="+mFileVersion + "/size="+String.valueOf(mFileSize);

        }
    }
}
