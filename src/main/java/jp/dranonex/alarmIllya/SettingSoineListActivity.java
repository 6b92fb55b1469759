/*
 * Shows soine patterns in an expandable list where voices can be previewed and a pattern chosen.
 * playSound plays a voice, switches its button to the play-on image and schedules a task that
 * switches the button back after the voice's length in seconds. Starting another preview first
 * cancels the pending timer and resets the previous button, so at most one button shows as
 * playing. backActivity hands a non-zero pattern number back to the caller under the shared result
 * code, stops all voices and finishes. The Back key and the header back button both pass 0, which
 * sets no result.
 */
package jp.dranonex.alarmIllya;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import io.realm.RealmResults;

import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.dataModel.SoinePattern;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * 添い寝ボイス選択画面
 */
public class SettingSoineListActivity extends AppCompatActivity implements CommonHeaderView.CommonHeaderViewListener{
    /**
     * All patterns, settings and voices, loaded from Realm in onCreate.
     */
    private RealmResults<SoinePattern> soinePatterns;
    private RealmResults<SoineSetting> soineSettings;
    private RealmResults<VoiceData> voiceDatas;
    private SettingSoineListAdapter expandableListAdapter;
    /**
     * Replaced by a new Timer on each preview, because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private Timer timer;
    private Handler mHandler;
    /**
     * Button currently showing the play-on image; null when no preview is pending.
     */
    private ImageButton undoImageButton;
    /**
     * Task that resets undoImageButton; a new instance is made per preview, because a TimerTask
     * can be scheduled only once.
     */
    private UndoImageButtonTimerTask undoImageButtonTimerTask;
    private VoicePlayer voicePlayer;

    /**
     * Fields start as null and are filled in onCreate.
     */
    public SettingSoineListActivity(){
        this.soinePatterns = null;
        this.soineSettings = null;
        this.voiceDatas = null;
        this.expandableListAdapter = null;
        this.timer = null;
        this.mHandler = null;
        this.undoImageButton = null;
        this.undoImageButtonTimerTask = null;
        this.voicePlayer = null;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VariableClass.dbg(getApplicationContext());
        this.voicePlayer = VoicePlayer.newInstance(getApplicationContext());
        //縦画面に固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting_soine);
        LinearLayout settingBackground = findViewById(R.id.setting_soine_linerlayout);
        if(settingBackground != null) settingBackground.setBackground(VariableClass.getCommonWallpaperDrawable(this.getApplicationContext()));

        mHandler = new Handler();
        // An initial timer exists so the first timerCancel call from playSound has something to
        // cancel.
        timer = new Timer();
        undoImageButtonTimerTask = new UndoImageButtonTimerTask();

        //commonheaderviewの表示
        CommonHeaderView commonHeaderView = findViewById(R.id.commonHeader);
        if(commonHeaderView != null){
            commonHeaderView.setHeaderTitle(getString(R.string.setting_soine_title));
            commonHeaderView.setBackButtonListener(this);
        }

        //Realmからデータを取得し　listViewを表示
        soinePatterns = VariableClass.getRealm(getApplicationContext()).where(SoinePattern.class).findAll();
        soineSettings = VariableClass.getRealm(getApplicationContext()).where(SoineSetting.class).findAll();
        voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).findAll();

        //セットとセリフのListViewを作成する
        expandableListAdapter = new SettingSoineListAdapter(getApplicationContext(), this);
        ExpandableListView expandableListView = findViewById(R.id.setting_soine_expandableListview);
        if(expandableListView != null){
            expandableListView.setAdapter(expandableListAdapter);
            // Context.getDrawable(int) is available from API 21; older devices take the Resources
            // path.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
                expandableListView.setGroupIndicator(getDrawable(android.R.color.transparent));
            }else{
                expandableListView.setGroupIndicator(getResources().getDrawable(android.R.color.transparent));
            }
            expandableListView.setIndicatorBoundsRelative(1000, 0);
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets the list perform its default expand or collapse.
                    return false;
                }
            });
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                public void onGroupExpand(int groupPosition) {
                    if(expandableListAdapter != null){
                        // Tells the adapter which group opened, then redraws so the adapter can
                        // use the flag.
                        expandableListAdapter.setOpenedFlag(true, groupPosition);
                        expandableListAdapter.notifyDataSetChanged();
                    }
                }
            });
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                public void onGroupCollapse(int groupPosition) {
                    if(expandableListAdapter != null){
                        expandableListAdapter.setOpenedFlag(false, groupPosition);
                        expandableListAdapter.notifyDataSetChanged();
                    }
                }
            });
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Returning false leaves child clicks to default handling.
                    return false;
                }
            });
        }
    }

    /**
     * Japanese note: refresh the list view. The redraw relies on expandableListAdapter having been
     * set in onCreate.
     */
    public void onResume(){
        super.onResume();
        //リストビューを更新する

        expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * サウンド再生してリストのアイコンも切り替える
     */
    public void playSound(VoiceData voiceData, ImageButton imageButton){
        // Stops the previous preview's timer and resets its button before a new one starts.
        timerCancel();

        try {
            // A daemon timer, so its thread does not keep the process alive.
            timer = new Timer(true);
            undoImageButtonTimerTask = new UndoImageButtonTimerTask();
            if (imageButton != null) imageButton.setImageResource(R.drawable.btn_play_on);
            // A null button keeps the previous undoImageButton, which timerCancel has already
            // cleared.
            if (imageButton != null) undoImageButton = imageButton;
            //音声再生
            if(voicePlayer != null) {
                voicePlayer.trialPlay(voiceData);
            }
            int soundTime = voiceData.getTime();
            if(timer != null){
                // Voice time is in seconds; schedule takes milliseconds, so a time of 5 resets the
                // button after 5000 ms.
                timer.schedule(undoImageButtonTimerTask, soundTime * 1000);
            }

            VariableClass.toFlurryTrialSoinePlay(voiceData.getScript(), voiceData.getId());
        } catch(Exception ex) {
            ex.toString();
            ex.printStackTrace();
        }
    }

    /**
     * Cancelling an already cancelled Timer has no further effect, so repeated calls are harmless.
     */
    private void timerCancel(){
        timer.cancel();
        if(undoImageButton != null){
            undoImageButton.setImageResource(R.drawable.btn_play_off);
            undoImageButton = null;
        }
    }

    public void headerBack(){
        backActivity(0);
    }

    /**
     * 参照画面に戻る
     */
    public void backActivity(int selectedSoineNo){
        //選択された添い寝の番号を参照元に送る
        if(selectedSoineNo != 0){
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.intent_selected_soineNo), selectedSoineNo);
            int result_code_setting_soine = getResources().getInteger(R.integer.result_code_setting_soine);
            // The fragment matches only on requestCode; this resultCode simply reuses the same
            // resource value.
            setResult(result_code_setting_soine, intent);
        }

        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);

        // finishAndRemoveTask exists from API 21; older devices use finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    protected void onRestart(){
        super.onRestart();
    }

    /**
     * Drops references after destruction; UndoImageButtonTimerTask checks mHandler for null before
     * posting.
     */
    protected void onDestroy(){
        super.onDestroy();
        soinePatterns = null;
        soineSettings = null;
        voiceDatas = null;
        expandableListAdapter = null;
        timer.cancel();
        timer = null;
        mHandler = null;
        undoImageButton = null;
        undoImageButtonTimerTask = null;
        voicePlayer = null;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is taken on key-down and consumed, so headerBack runs once and the default back
        // handling does not also finish the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    headerBack();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs on the Timer's background thread and posts the button reset to mHandler, created on the
     * main thread in onCreate, because views must be changed on that thread.
     */
    public class UndoImageButtonTimerTask extends TimerTask {
        @Override
        public void run() {
            if(mHandler != null){
                mHandler.post(new Runnable() {
                    public void run() {
                        // Cancels the timer so its thread ends once this preview finishes; a task
                        // replaced by a newer preview, or left after onDestroy, does nothing.
                        if (undoImageButtonTimerTask != UndoImageButtonTimerTask.this) return;
                        timer.cancel();
                        if(undoImageButton != null){
                            undoImageButton.setImageResource(R.drawable.btn_play_off);
                            undoImageButton = null;
                        }
                    }
                });
            }
        }
    }
}
