/*
 * Runs as a splash step that, as soon as it is created, opens MainActivity and finishes itself.
 * The rest of the class is a client of the expansion-file downloader. The stub from
 * initializeDownloadUI is connected in onStart and hands a messenger to ObbDownloaderService in
 * onServiceConnected. The service then reports states and progress to onDownloadStateChanged and
 * onDownloadProgress. A completed download leads to mountObbFile, which mounts the OBB with
 * retries. Failures lead to stopAllDownload or wifiDisable, which abort the service, drop the stub
 * and show a dialog. isDisplayPopup and lastState are shared by these paths.
 */
package jp.dranonex.alarmIllya.etc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.startView.MainActivity;

public class ObbDownloaderActivity extends AppCompatActivity implements IDownloaderClient {
    private static final String LOG_TAG = "LVLDownloader";
    private static final float SMOOTHING_FACTOR = 0.005f;
    private ObbDownloaderActivity obbDownloaderActivity = null;
    /**
     * Set by the first stopAllDownload or wifiDisable that acts, so each activity instance aborts
     * the service and shows a dialog at most once.
     */
    private boolean isDisplayPopup = false;

    /**
     * Feeds xAPKS below and is also passed directly to Helpers.getExpansionAPKFileName in
     * mountObbFile, so both name the same file.
     */
    static int apkVersion = 82; //obbファイルのversionCode
    static long obbFileSize = 7173174L;//obbファイルのファイルサイズ
    static int timeoutSec = 15;
	static String message ="def";

    /**
     * Built once during static initialisation; apkVersion and obbFileSize are declared above it,
     * so it captures 82 and 7173174, and later writes to those statics do not reach it.
     */
    private static final XAPKFile xAPKS = new XAPKFile(true, apkVersion, obbFileSize);//ObbDownloaderActivityでしか使ってない

    /*Service・Handle*/
    private IStub mDownloaderClientStub;
    /**
     * Assigned in onServiceConnected; each path that calls requestAbortDownload nulls it
     * afterwards, so the abort is sent at most once.
     */
    private IDownloaderService mRemoteService;//エラーハンドリング時に呼び出す

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Starts at 0; setState compares against it so the status label is only rewritten when the
     * state really changes.
     */
    private int mState;
    Handler handler = null;
    Runnable runnable = null;
    private boolean mStatePaused;
    private boolean mCancelValidation;
    /**
     * Written before the switch in onDownloadStateChanged; stopAllDownload reads it, so after a
     * completed download it holds STATE_COMPLETED and a later mount failure only shows a toast.
     */
    int lastState = 0;//最後に受け取ったダウンロード状態
    /**
     * Counts retries in mountObbFile; with MOUNT_CONDITION at 3 the test 3 < mountCounter first
     * holds at 4, so there is one first attempt plus four retries before the file is deleted.
     */
    private int mountCounter = 0; // obbマウント回数
    private int MOUNT_CONDITION = 3;
    private ProgressBar mPB;


    /**
     * Helpers maps the downloader state to a string resource id, which becomes the status text.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
    }

    /**
     * Determines if the expansion APK file is present and matches the required size.
     *
     * @return true if it is present.
     */
    boolean expansionFilesDelivered() {
        // Builds the expected file name from the main flag and version, then asks Helpers whether
        // that file exists with the expected size of 7173174 bytes; any mismatch returns false.
        XAPKFile xf = xAPKS;
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        return true;
    }
    private void initializeDownloadUI() {
        // Pass the caller's messenger to the Stub.
        mDownloaderClientStub =
                DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

        setContentView(R.layout.activity_splash);
        ((RelativeLayout) this.findViewById(R.id.DownloadRelative)).setVisibility(View.INVISIBLE);
        ImageView loadingAnimeImageView = (ImageView) findViewById(R.id.irikuma_anime);
        // The cast requires the image's background in the layout to be an animation drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingAnimeImageView.getBackground();
        animationDrawable.start();

        /*フォント適応*/
        TextView downloadText = ((TextView) findViewById(R.id.downloadText));
        downloadText.setTypeface(VariableClass.getFontHeavyTypeface(getApplicationContext()));
        downloadText.setText(getString(R.string.download_now));

        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
    }

    /////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VariableClass.dbg(getApplicationContext());
        /*Splashを消す処理*/
        toMainActivity();
    }
    public void mountObbFile(){//obbマウント
        Toast.makeText(this, "mountObbFile", Toast.LENGTH_LONG).show();
        XAPKFile xf = xAPKS;
        // getExpansionAPKFileName gives the bare OBB name, and generateSaveFileName turns it into
        // the full path under the app's storage.
        String s = Helpers.getExpansionAPKFileName(this, xf.mIsMain, apkVersion);
        s = Helpers.generateSaveFileName(this, s);

        OnObbStateChangeListener listener = new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {
                // The path reported by the system is stored globally; the unmount and remount
                // steps below use this stored path, not s.
                VariableClass.obbFilePath = path;
                displayStatus(state);
                if (state == OnObbStateChangeListener.MOUNTED){

                    toMainActivity();
                }
                else if(state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED){
                    // When the file is already mounted, it is force-unmounted (true below) and
                    // then mounted again from the UNMOUNTED callback; any other result from either
                    // step goes to stopAllDownload.
                    OnObbStateChangeListener listener = new OnObbStateChangeListener() {
                        @Override
                        public void onObbStateChange(String path, int state) {
                            super.onObbStateChange(path, state);
                            displayStatus(state);
                            if(state == OnObbStateChangeListener.UNMOUNTED) {
                                OnObbStateChangeListener listener = new OnObbStateChangeListener() {
                                    @Override
                                    public void onObbStateChange(String path, int state) {
                                        super.onObbStateChange(path, state);
                                        displayStatus(state);
                                        if (state == OnObbStateChangeListener.MOUNTED) {//再マウント成功

                                            toMainActivity();
                                        } else {
                                            stopAllDownload();
                                        }
                                    }
                                };//②unmounted時に再マウント
                                StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                                // Mounts with a null key, so the file is expected to need no
                                // decryption key.
                                storageManager.mountObb(VariableClass.obbFilePath, null, listener);
                            }else{
                                stopAllDownload();
                            }
                        }
                    };//①　ERROR_ALREADY_MOUNTEDのときはアンマウント
                    StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                    storageManager.unmountObb(VariableClass.obbFilePath, true, listener);
                } else {
                    // Other mount errors land here; the retry count in mountCounter persists
                    // across the recursive calls because it is an instance field.
                    if(MOUNT_CONDITION<mountCounter) {//リトライ回数を超えたとき

                        //ファイルチェック
                        XAPKFile xf = xAPKS;
                        String s = Helpers.getExpansionAPKFileName(getApplicationContext(), xf.mIsMain, apkVersion);
                        s = Helpers.generateSaveFileName(getApplicationContext(), s);
                        // After the retries run out, the saved OBB file is deleted so it is not
                        // reused in that state on a later launch.
                        File fdelete = new File(s);
                        if (fdelete.exists()) {
                            if (fdelete.delete()) {
                                Log.d("obbファイルを削除しました。","");
                            } else {
                                Log.d("obbファイルを削除できませんでした。","");
                            }
                        }

                        stopAllDownload();
                    }else{//retry　MOUNT_CONDITION回までマウントを試す

                        // Increments before the retry, so each recursive mountObbFile builds a new
                        // listener and sends a new mount request.
                        mountCounter++;
                        try {
                            // Pauses 100 ms before the next mount request on the thread that
                            // delivered this callback.
                            Thread.sleep(100);//エラー回復時間
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mountObbFile();
                    }
                }
            }
        };
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        storageManager.mountObb(s, null, listener);
    }

    /////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
		// Connect before super.onStart so the downloader service can start sending callbacks while
		// the activity is visible.
		if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
		super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service's messenger in a proxy for sending commands; onClientUpdated then
        // gives the service this stub's messenger so replies come back here.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }
    @Override
    public void onDownloadStateChanged(final int newState) {//(1~3), 5, 7, (8,9), 12, 14, (15~19)
        setState(newState);

        String ss = "default";
        // Maps the numeric state to a name only for the toast; values not listed, such as 6, show
        // "default".
        if (newState == 1) {
            ss = "STATE_IDLE";
        }else if (newState == 2) {
            ss = "STATE_FETCHING_URL";
        }else if (newState == 3) {
            ss = "STATE_CONNECTING";
        }else if (newState == 4) {
            ss = "STATE_DOWNLOADING";

        }else if (newState == 5) {
            ss = "STATE_COMPLETED";
			/*完了時*/
        }else if (newState == 7) {
            ss = "STATE_PAUSED_BY_REQUEST";
        }else if (newState == 8) {
            ss = "STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION";
        }else if (newState == 9) {
            ss = "STATE_PAUSED_NEED_CELLULAR_PERMISSION";
        }else if (newState == 12) {
            ss = "STATE_PAUSED_ROAMING";
        }else if (newState == 14) {
            ss = "STATE_PAUSED_SDCARD_UNAVAILABLE";
        }else if (newState == 15) {
            ss = "STATE_FAILED_UNLICENSED";
        }else if (newState == 16) {
            ss = "STATE_FAILED_FETCHING_URL";
        }else if (newState == 18) {
            ss = "STATE_FAILED_CANCELED";
        }else if (newState == 19) {
            ss = "STATE_FAILED";
        }
        Toast.makeText(this, "newState = " + ss, Toast.LENGTH_LONG).show();

        // Defaults mean an indeterminate bar and a paused flag; each case clears only what its
        // state needs.
        boolean mIndeterminate = true;
        boolean paused = true;
        lastState = newState;
        switch (newState) {
            case STATE_IDLE:
                paused = false;
                break;
            case STATE_CONNECTING:
            case STATE_FETCHING_URL:
                paused = false;
                break;

            case STATE_DOWNLOADING:
                paused = false;
                mIndeterminate = false;
                // First real progress reveals the hidden download panel.
                displayDownloadProgress();
                break;

            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_UNLICENSED:
                mIndeterminate = false;
                break;

            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                mIndeterminate = false;
                break;

            case STATE_COMPLETED:
                // Completion fills the bar, starts the mount and returns, skipping the bar and
                // pause updates at the end.
                onDownloadProgressMax();
                mountObbFile();
                return;

            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                // Needing cellular permission aborts the download and shows the restart dialog,
                // again skipping the updates below.
                wifiDisable();
                return;

            case STATE_PAUSED_BY_REQUEST:
                // Falls through into default, so the bar turns determinate while paused stays
                // true.
                mIndeterminate = false;
            default:
        }
        mPB.setIndeterminate(mIndeterminate);

        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Shifting right by 8 divides byte counts by 256 so they fit the int range of the
        // ProgressBar; for example 7173174 >> 8 gives a max of 28020.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer percentage, for example 3586587 * 100 / 7173174 = 50, shown as "50%".
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    /**
     * Forces the UI to a finished look when the download completes, since no final progress
     * callback is relied on here.
     */
    public void onDownloadProgressMax() {


        mAverageSpeed.setText(getString(R.string.kilobytes_per_second, "0"));
        mTimeRemaining.setText(getString(R.string.time_remaining, "0"));

        mPB.setMax(100);
        mPB.setProgress(100);
        mProgressPercent.setText("100%");
        mProgressFraction.setText("");

    }
    private void toMainActivity() {
        Toast.makeText(this, "toMainActivity", Toast.LENGTH_LONG).show();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so returning from MainActivity does
        // not land here.
        finish();
    }
    private void displayDownloadProgress(){


        Toast.makeText(this, "download progress", Toast.LENGTH_LONG).show();
        // The visibility change is queued on the calling thread's looper and runs after the
        // current callback returns.
        new Handler().post(new Runnable() {

            @Override

            public void run() {
                ((RelativeLayout)findViewById(R.id.DownloadRelative)).setVisibility(View.VISIBLE);
            }
        });

    }

    private void stopAllDownload(){
        Toast.makeText(this, "stopAllDownload = "+String.valueOf(lastState), Toast.LENGTH_LONG).show();
        // Only failure states act; any other lastState, including STATE_COMPLETED after a mount
        // failure, just shows the toast.
        if(lastState == STATE_FAILED_CANCELED || lastState == STATE_FAILED || lastState == STATE_FAILED_FETCHING_URL || lastState == STATE_FAILED_UNLICENSED){//ダウンロード失敗時のみ
            if(!isDisplayPopup) {//多重処理の判定
                isDisplayPopup = true;  //一度以上popupが表示されればtrue

                //callback 停止
                if (mRemoteService != null) {
                    mRemoteService.requestAbortDownload();
                    mRemoteService = null;
                }
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(this);
                    mDownloaderClientStub = null;
                }
                ////////////////////////


                final SharedPreferences data = getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
                // The error count is kept in SharedPreferences across launches; starting from 0,
                // the first four failures show the restart dialog and raise it to 4, and the fifth
                // shows the reinstall dialog and resets it to 0.
                int obbErrorCounter = data.getInt(getString(R.string.shared_preferences_obb_error_counter), 0);
                if (3<obbErrorCounter) {//エラー回数が多いときは再インストールを促す
                    CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.download_error_reinstall), CommonDialogFragment.DialogType.no_button);
                    commonDialogFragment.show(getSupportFragmentManager(), "");
                    obbErrorCounter = 0;
                    SharedPreferences.Editor editor = data.edit();
                    editor.putInt(getString(R.string.shared_preferences_obb_error_counter), obbErrorCounter);
                    // commit writes synchronously, so the new count is stored before the user acts
                    // on the dialog.
                    editor.commit();
                } else {//再起動を促してエラー回数を加算
                    CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.download_error_restart), CommonDialogFragment.DialogType.no_button);
                    commonDialogFragment.show(getSupportFragmentManager(), "");
                    obbErrorCounter++;
                    SharedPreferences.Editor editor = data.edit();
                    editor.putInt(getString(R.string.shared_preferences_obb_error_counter), obbErrorCounter);
                    editor.commit();
                }
            }
        }
    }
    /**
     * Handles the cellular-permission pauses the same way as a failure, but without touching the
     * error counter.
     */
    private void wifiDisable(){
        Toast.makeText(this, "wifi disable = "+String.valueOf(lastState), Toast.LENGTH_LONG).show();
        if(!isDisplayPopup) {//多重処理の判定
            isDisplayPopup = true;  //一度以上popupが表示されればtrue
            //callback 停止
            if (mRemoteService != null) {
                mRemoteService.requestAbortDownload();
                mRemoteService = null;
            }
            if (mDownloaderClientStub != null) {
                mDownloaderClientStub.disconnect(this);
                mDownloaderClientStub = null;
            }
            CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.download_error_restart), CommonDialogFragment.DialogType.no_button);
            commonDialogFragment.show(getSupportFragmentManager(), "");
        }
    }


    @Override
    protected void onDestroy() {
        this.mCancelValidation = true;
        super.onDestroy();

        // Views are released after super.onDestroy; the pending runnable, service and stub are
        // released below.
        mPB = null;
        mStatusText = null;
        mProgressFraction = null;
        mProgressPercent = null;
        mAverageSpeed = null;
        mTimeRemaining = null;
        mDashboard = null;
        mCellMessage = null;
        mPauseButton = null;
        mWiFiSettingsButton = null;

        if(handler != null){
            if(runnable != null) {
                // Drops any runnable still queued on handler so it cannot run after the activity
                // is gone.
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }
        if (mRemoteService != null) {
            // Destroying the activity also aborts the download in the service, unless a failure
            // path already did.
            mRemoteService.requestAbortDownload();
            mRemoteService = null;
        }
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
            mDownloaderClientStub = null;
        }

        obbDownloaderActivity = null;
    }

    /**
     * Describes an expansion APK file: whether it is the main file,
     * its version and its expected size.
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
    }

    /**
     * Turns an OBB mount state into a label for a toast only; unknown states show "default".
     */
    private void displayStatus(int state) {
        String STATE = "";
        switch (state) {
            case OnObbStateChangeListener.MOUNTED:
                STATE = "MOUNTED";
                break;
            case OnObbStateChangeListener.UNMOUNTED:
                STATE = "UNMOUNTED";
                break;

            case OnObbStateChangeListener.ERROR_INTERNAL:
                STATE = "ERROR_INTERNAL";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
                STATE = "ERROR_COULD_NOT_MOUNT";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
                STATE = "ERROR_COULD_NOT_UNMOUNT";
                break;
            case OnObbStateChangeListener.ERROR_NOT_MOUNTED:
                STATE = "ERROR_NOT_MOUNTED";
                break;
            case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
                STATE = "ERROR_ALREADY_MOUNTED";
                break;
            case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
                STATE = "ERROR_PERMISSION_DENIED";
                break;
            default:
                STATE = "default";
                break;
        }
        Toast.makeText(getApplicationContext(), "obbListener = " + STATE, Toast.LENGTH_LONG).show();

    }

@Override
public boolean dispatchKeyEvent(KeyEvent event) {
    // Consumes the back key on key-down so the user cannot leave this screen; home and every other
    // key go to the default handling.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                //拒否
                return true;
            case KeyEvent.KEYCODE_HOME:
                break;
        }
    }
    return super.dispatchKeyEvent(event);
}

}
