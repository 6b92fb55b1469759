/*
 * Lists the soine voice patterns in an expandable list where the user can preview voices and pick
 * one to return. onCreate loads all patterns, settings and voice records from Realm and builds the
 * list adapter with this activity passed in. playSound switches the tapped button to its playing
 * image, starts a trial playback and schedules a timer task that restores the image after the
 * voice's length. A newer play or onDestroy cancels the earlier timer first. backActivity stops
 * all voices and finishes, returning the chosen number only when it is non-zero, and both the
 * header back button and the device back key return with 0.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.SoinePattern;
import com.fenridor.Illyaalarm.dataModel.SoineSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.RealmResults;

import java.util.Timer;
import java.util.TimerTask;

/**
 * アプリ設定ソインのリストActivity
 */
public class SettingSoineListActivity extends AppCompatActivity implements CommonHeaderView.CommonHeaderViewListener {

    // グローバル変数
    private RealmResults<SoinePattern> soinePatterns = null;
    private RealmResults<SoineSetting> soineSettings = null;
    private RealmResults<VoiceData> voiceDatas = null;
    private SettingSoineListAdapter expandableListAdapter = null;
    /**
     * Replaced on every play because a cancelled Timer cannot schedule again. onCreate creates one
     * so the first timerCancel has a timer to cancel.
     */
    private Timer timer = null;
    private Handler mHandler = null;
    /**
     * The button currently showing the playing image. It is cleared whenever that image is reset.
     */
    private ImageButton undoImageButton = null;
    /**
     * The task for the latest play. The task compares itself with this field before touching the
     * button.
     */
    private UndoImageButtonTimerTask undoImageButtonTimerTask = null;
    private VoicePlayer voicePlayer = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VariableClass.dbg(getApplicationContext());

        voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        // 画面縦固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_soine);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.setting_soine_linerlayout);
        if (linearLayout != null) {
            // 背景設定
            linearLayout.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        }

        mHandler = new Handler();
        timer = new Timer();
        undoImageButtonTimerTask = new UndoImageButtonTimerTask();

        CommonHeaderView commonHeader = (CommonHeaderView)findViewById(R.id.commonHeader);
        if (commonHeader != null) {
            commonHeader.setHeaderTitle(getString(R.string.setting_soine_title));
            commonHeader.setBackButtonListener(this);

        }
        // データ生成
        soinePatterns = VariableClass.getRealm(getApplicationContext()).where(SoinePattern.class).findAll();
        soineSettings = VariableClass.getRealm(getApplicationContext()).where(SoineSetting.class).findAll();
        voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).findAll();


        // リストビュー生成 -------------------------------------------------

        expandableListAdapter = new SettingSoineListAdapter(getApplicationContext(),this);

        // ExpandableListView生成
        final ExpandableListView settingListView = (ExpandableListView)findViewById(R.id.setting_soine_expandableListview);
        if (settingListView != null) {
            // A transparent group indicator hides the default expand arrow. Context.getDrawable
            // exists only from Lollipop, so older versions go through Resources.
            settingListView.setAdapter(expandableListAdapter);
            // v5.0以前か否かで処理を分岐
            if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                settingListView.setGroupIndicator(getDrawable(android.R.color.transparent));
            }else{
                settingListView.setGroupIndicator(getResources().getDrawable(android.R.color.transparent));
            }
            settingListView.setIndicatorBoundsRelative(1000,0);

            // クリックリスナー
            settingListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
               public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets ExpandableListView expand or collapse the group itself,
                    // which then fires the expand and collapse listeners below.
                    return false;
                }
            });

            // リスナー登録
            settingListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Records the group's open state in the adapter, and the redraw makes that
                    // state visible.
                    if(expandableListAdapter != null){
                        expandableListAdapter.setOpenedFlag(true,groupPosition);
                        expandableListAdapter.notifyDataSetChanged();

                    }

                }
            });

            settingListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    if(expandableListAdapter != null){
                        expandableListAdapter.setOpenedFlag(false,groupPosition);
                        expandableListAdapter.notifyDataSetChanged();
                    }
                }
            });

            settingListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return false;
                }
            });


        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws on return so the rows reflect data changed while the screen was hidden.
        expandableListAdapter.notifyDataSetChanged();

    }


    // 再生ボタン管理
    public void playSound(VoiceData voiceData, ImageButton imageButton){

        // タイマーキャンセル
        timerCancel();

        // タイマー処理
        try{

            // A new daemon Timer is needed each time because timerCancel cancelled the old one and
            // a cancelled Timer rejects new tasks. As a daemon, it does not keep the process
            // alive.
            timer = new Timer(true);
            undoImageButtonTimerTask = new UndoImageButtonTimerTask();

            // アニメーション開始
            if(imageButton != null)
                imageButton.setImageResource(R.drawable.btn_play_on);

            // Remembered so that the next play or the timer task can switch this button back to
            // the off image.
            if(imageButton != null)
                undoImageButton = imageButton;

            // 再生処理
            if(voicePlayer != null)
                voicePlayer.trialPlay(voiceData);

            // １ループ時間でキャンセル
            int time = voiceData.getTime();
            if(timer != null){
                // getTime is in seconds, so for example 4 gives 4000 ms before the image resets.
                // The task only restores the image and does not stop playback.
                timer.schedule(undoImageButtonTimerTask,time * 1000);
            }

            // Flurry
            String script = voiceData.getScript();
            int voice1ID = voiceData.getId();

            VariableClass.toFlurryTrialSoinePlay(script,voice1ID);

        } catch (Exception e){
            // Any exception here, including one from a null voiceData, is printed and swallowed.
            e.toString();
            e.printStackTrace();
        }
    }


    /**
     * タイマーキャンセル
     */
    private void timerCancel(){
        // Cancels every pending task on the current timer and sets the previously playing button,
        // if any, back to the off image.
        timer.cancel();
        if(undoImageButton != null) {
            undoImageButton.setImageResource(R.drawable.btn_play_off);
            undoImageButton = null;
        }
    }

    /**
     * 戻るボタン
     */
    @Override
    public void headerBack() {

        // Zero means no selection, so no result is set and the fragment leaves the setting
        // unchanged.
        backActivity(0);

    }

    /**
     * 一覧画面に戻る
     * @param voiceNo
     */
    public void backActivity(int voiceNo){

        // Only a non-zero number sets a result. With 0, the caller gets the default cancelled
        // result with no intent data.
        if(voiceNo != 0) {
            // Intentにボイス情報を追加
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.intent_selected_soineNo), voiceNo);
            setResult(getResources().getInteger(R.integer.result_code_setting_soine), intent);
        }
        // VoicePlay停止
        voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);


        // バージョンに応じたfinish処理
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SettingSoineListActivity.this.finish();
        }else{
            SettingSoineListActivity.this.finishAndRemoveTask();
        }

    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops references and cancels the timer so no further icon reset is scheduled. A reset
        // already posted to the handler finds the task field null and returns without touching
        // views.
        soinePatterns = null;
        soineSettings = null;
        voiceDatas = null;
        expandableListAdapter = null;
        if (timer != null) timer.cancel();
        timer = null;
        mHandler = null;
        undoImageButton = null;
        undoImageButtonTimerTask = null;
        voicePlayer = null;

    }

    // 端末の戻るボタン対応
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press is consumed and routed through headerBack, so voices stop and no result
        // is set. The matching key-up event goes to the default handling.
        switch(event.getAction()){
            case KeyEvent.ACTION_DOWN:
                switch(event.getKeyCode()){
                    case KeyEvent.KEYCODE_BACK:
                        headerBack();
                        return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * タイマー処理
     */
    public class UndoImageButtonTimerTask extends TimerTask{

        @Override
        public void run() {
            if(mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Refers to the field, so it only acts while this task is still the
                        // current one (not replaced by a newer play and not destroyed).
                        if (undoImageButtonTimerTask != UndoImageButtonTimerTask.this) return;
                        // Cancels the spent timer before resetting the button, so the timer has no
                        // pending work left.
                        timer.cancel();

                        // 再生ボタンを戻す
                        if(undoImageButton != null) {
                            undoImageButton.setImageResource(R.drawable.btn_play_off);
                            undoImageButton = null;
                        }
                    }
                });
            }
        }
    }

}
