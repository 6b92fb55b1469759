/*
 * Edits one alarm setting, picked by the list position passed in the intent as an index into the
 * findAll result. List taps are matched by fixed cell position and open a time picker, one of
 * three voice choosers, a snooze dialog or an illustration chooser. Values chosen in other screens
 * come back through onActivityResult and are written to the row. The public change methods,
 * setSnoozeInterval, and the text and seek-bar callbacks write to the live row directly. Back,
 * whether from the header or the hardware key, goes through headerBack, which commits and
 * finishes.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.RealmResults;

/**
 * Edits a single AlarmSetting inside a Realm transaction that opens in onCreate and commits in
 * headerBack, or in onDestroy if still open, so every setter call here writes straight to the row.
 */
public class SettingAlarmSetActivity extends AppCompatActivity implements TextWatcher, SeekBar.OnSeekBarChangeListener, CommonHeaderView.CommonHeaderViewListener {
    SettingAlarmSetAdapter adapter = null;
    /**
     * These are row positions in the detail list. onItemClick compares the tapped index to them,
     * so they must move with any change to the adapter's row order.
     */
    final int CELL_NO_TIME = 3;//時間
    final int CELL_VOICE1 = 7;//ボイス1
    final int CELL_VOICE2 = 8;//ボイス2
    final int CELL_VOICE3 = 9;//ボイス3
    final int CELL_NO_SNOOZE = 11;//スヌーズ
    final int CELL_NO_ILLUST = 16;//イラスト

    private AlarmSetting item = null;
    /**
     * Which voice slot (0, 1 or 2) the next voice-chooser result is written to. It is set just
     * before the chooser starts.
     */
    private int selectedVoiceIndex = 0;
    private Handler handler = null;
    /**
     * Kept for the posted runnable in onActivityResult, which needs the activity to read the
     * illustration bitmap.
     */
    private Activity activity;
    private VoicePlayer voicePlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_alarm_set);
        VariableClass.dbg(this.getApplicationContext());
        //背景を表示させる
        RelativeLayout layout =(RelativeLayout) findViewById(R.id.setAlarmSetBackground);
        if(layout != null) {
            layout.setBackground(VariableClass.getCommonWallpaperDrawable(this.getApplicationContext()));
        }

        //共通ヘッダー側もリスナーを設定して受け取れるようにする
        CommonHeaderView commonHeaderView = (CommonHeaderView) findViewById(R.id.commonHeader);
        if(commonHeaderView != null) {
            commonHeaderView.setHeaderTitle(this.getString(R.string.header_title_alarm));
            commonHeaderView.setBackButtonListener(this);
        }

        activity = this;
        this.voicePlayer = VoicePlayer.newInstance(this.getApplicationContext());
        handler = new Handler();
        //データ準備
        VariableClass.getRealm(this.getApplicationContext()).beginTransaction();
        Bundle extras = getIntent().getExtras();
        // Stays 0 when the intent has no extras, so after the crash report the first row is
        // edited.
        int index = 0;
        if (extras != null) {
            index = extras.getInt(this.getString(R.string.intent_position_int));
        }else{
            VariableClass.crashReport(new Exception("アラーム設定詳細画面で、どのindex(position)の情報を取れば良いかわからない。(positionが不明）"));
            VariableClass.crashLogcat(Log.ERROR, "アラーム詳細、position不明", "アラーム設定詳細画面で、どのindex(position)の情報を取れば良いかわからない。(positionが不明）");
        }

        RealmResults<AlarmSetting> array = VariableClass.getRealm(this.getApplicationContext()).where(AlarmSetting.class).findAll();
        // The position points at the right row only if the list screen shows rows in this same
        // findAll order.
        item = (AlarmSetting)array.get(index);

        adapter = new SettingAlarmSetAdapter(this,item);
        ListView listView = (ListView)findViewById(R.id.setting_alarm_set_listview);
        if(listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long id) {
                    if(i == CELL_NO_TIME){
                        //アラームの時間設定ダイアログをだす
                        AlarmTimePickerDialog timePickerDialog = new AlarmTimePickerDialog();
                        TimePickerDialog.OnTimeSetListener listener =
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        //時間を保存する
                                        final TextView timeTextView = (TextView) findViewById(R.id.custom_listview_set_time);
                                        if (timeTextView != null) {
                                            // Hour 7 and minute 5 show as "07", the colon string,
                                            // then "05". The row gets the raw ints 7 and 5.
                                            timeTextView.setText(
                                                    String.format("%02d", hourOfDay) + SettingAlarmSetActivity.this.getString(R.string.time_colon) + String.format("%02d", minute)
                                            );
                                        }
                                        if (item != null) {
                                            item.setHour(hourOfDay);
                                            item.setMinute(minute);
                                        }
                                    }
                                };
                        if(timePickerDialog != null){
                            timePickerDialog.setCallbackListener(listener);
                            timePickerDialog.show(SettingAlarmSetActivity.this.getSupportFragmentManager(), "timePicker");
                        }
                    }
                    else if((i == SettingAlarmSetActivity.this.CELL_VOICE1) && (item.isVoiceRandom() == false)) {
                        // Voice cells react only while random voice is off. The slot index is
                        // recorded and the slot's current voice number is passed so the chooser
                        // can start from it.
                        selectedVoiceIndex = 0;
                        Intent intent = new Intent(SettingAlarmSetActivity.this.getApplicationContext(), SettingVoiceSetActivity.class);
                        intent.putExtra(SettingAlarmSetActivity.this.getString(R.string.intent_selected_voiceNo), item.getVoice1No());
                        //ボイス
                        startActivityForResult(intent, SettingAlarmSetActivity.this.getResources().getInteger(R.integer.result_code_alarm_setting));
                    }
                    else if((i == SettingAlarmSetActivity.this.CELL_VOICE2) && (item.isVoiceRandom() == false)){
                        selectedVoiceIndex = 1;
                        Intent intent = new Intent(SettingAlarmSetActivity.this.getApplicationContext(), SettingVoiceSetActivity.class);
                        intent.putExtra(SettingAlarmSetActivity.this.getString(R.string.intent_selected_voiceNo), item.getVoice2No());
                        //ボイス
                        startActivityForResult(intent, SettingAlarmSetActivity.this.getResources().getInteger(R.integer.result_code_alarm_setting));
                    }
                    else if((i == CELL_VOICE3) && (item.isVoiceRandom() == false)){
                        selectedVoiceIndex = 2;
                        final Intent intent = new Intent(SettingAlarmSetActivity.this.getApplicationContext(), SettingVoiceSetActivity.class);
                        intent.putExtra(SettingAlarmSetActivity.this.getString(R.string.intent_selected_voiceNo), item.getVoice3No());
                        //ボイス
                        startActivityForResult(intent, SettingAlarmSetActivity.this.getResources().getInteger(R.integer.result_code_alarm_setting));
                    }
                    else if(i == CELL_NO_SNOOZE){
                        // Shown without a callback set here; this screen's setSnoozeInterval and
                        // getItem are public for whatever applies the chosen value.
                        SnoozeDialog interViewDialogFragment = new SnoozeDialog();
                        interViewDialogFragment.show(SettingAlarmSetActivity.this.getSupportFragmentManager(), "test");
                    }
                    else if(i == CELL_NO_ILLUST){
                        Log.d("アイテム",String.valueOf(item.getIllustNo()));
                        // Started with its own request code, but onActivityResult branches on the
                        // result code, not the request code.
                        Intent intent = new Intent(SettingAlarmSetActivity.this.getApplicationContext(), SettingEtcWallpaperSetActivity.class);
                        intent.putExtra(SettingAlarmSetActivity.this.getString(R.string.intent_selected_illustNo), item.getIllustNo());
                        //イラスト
                        startActivityForResult(intent, SettingAlarmSetActivity.this.getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                    }
                }
            });
        }
    }

    /**
     * A value of 5 shows "5" plus the unit string and stores 5. Zero or a negative value shows the
     * no-snooze text and stores 0.
     */
    public void setSnoozeInterval(int value) {
        View view = findViewById(R.id.custom_listview_snooze_content);
        if(value > 0){
            if(view != null){
                ((TextView)view).setText(Integer.toString(value) + this.getString(R.string.setting_alarm_set_snooze_unit));
            }
            if(item != null){
                item.setSnooze(value);
            }
        }else{
            if(view != null){
                ((TextView)view).setText(this.getString(R.string.setting_alarm_set_snooze_not));
            }
            if(item != null){
                item.setSnooze(0);//スヌーズ無し
            }
        }
    }

    /**
     * Returns the live Realm row, not a copy. Writes to it need the transaction opened in onCreate
     * to be still open.
     */
    public AlarmSetting getItem() {
        return item;
    }

    /**
     * Each day setter writes only its own day flag and does nothing before the row is loaded.
     */
    public void changeMonday(boolean flag){
        if(item != null){
            item.setMonday(flag);
        }
    }

    public void changeTuesday(boolean flag){
        if(item != null){
            item.setTuesday(flag);
        }
    }

    public void changeWednesday(boolean flag){
        if(item != null){
            item.setWednesday(flag);
        }
    }

    public void changeThursday(boolean flag){
        if(item != null){
            item.setThursday(flag);
        }
    }

    public void changeFriday(boolean flag){
        if(item != null){
            item.setFriday(flag);
        }
    }

    public void changeSaturday(boolean flag){
        if(item != null){
            item.setSaturday(flag);
        }
    }

    public void changeSunday(boolean flag){
        if(item != null){
            item.setSunday(flag);
        }
    }

    /**
     * While this is true, taps on the three voice cells are ignored by onItemClick.
     */
    public void changeRandomVoice(boolean flag){
        if(item != null){
            item.setVoiceRandom(flag);
        }
    }

    public void changeVibration(boolean flag){
        if(item != null){
            item.setVibration(flag);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Writes the whole current text on every edit, so the row always holds the latest name.
        if(item != null){
            item.setName(s.toString());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(item != null){
            // Progress is scaled by 100, so progress 75 stores a volume of 0.75.
            item.setVolume((float)progress/100.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Voice 1 is previewed only when the thumb is released, not on each progress change, using
        // the same division by 100.
        final VoiceData voiceData = (VoiceData)VariableClass.getRealm(this.getApplicationContext()).where(VoiceData.class).equalTo("id",item.getVoice1No()).findFirst();
        if(this.voicePlayer != null) {
            this.voicePlayer.trialPlayVolume(voiceData, (float)seekBar.getProgress()/100.0f);//ためしに再生
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chosen by the result code the returning screen sets; data is read without a null check
        // in both branches.
        if(resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {
            // Falls back to 0 when the extra is missing. The slot is still written, but the
            // refresh below is skipped.
            final int settingVoiceNo = data.getIntExtra(getString(R.string.intent_setting_alarm), 0);
            if(this.selectedVoiceIndex == 0) {
                if (item != null) {
                    item.setVoice1No(settingVoiceNo);
                }
            }else if(this.selectedVoiceIndex == 1){
                item.setVoice2No(settingVoiceNo);
            }
            else if(this.selectedVoiceIndex == 2){
                item.setVoice3No(settingVoiceNo);
            }
            if(settingVoiceNo != 0){
                // Posted so the list refresh happens after this callback returns, and only if the
                // chosen id exists in VoiceData.
                handler.post(new Runnable(){
                    public void run(){
                        RealmResults<VoiceData> voiceArray = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id",settingVoiceNo).findAll();
                        if(voiceArray.size() > 0){
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        else if(resultCode == getResources().getInteger(R.integer.result_code_alarm_setting_illust)) {
            // Falls back to 0 when the extra is missing; the row is still written and the image
            // update below is skipped.
            final int settingIllustNo = data.getIntExtra(getString(R.string.setting_alarm_set_illust), 0);
            if (item != null) {
                item.setIllustNo(settingIllustNo);
            }

            if(settingIllustNo != 0){
                handler.post(new Runnable(){
                    public void run(){
                        //アラーム詳細ページのイラストのImageviewを変える
                        RealmResults<IllustData> illustArray = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",settingIllustNo).findAll();
                        ImageView view = (ImageView) findViewById(R.id.custom_listview_illust_content);
                        // Uses the first IllustData whose illustNo matches and decodes its file
                        // with the true flag before setting the cell image.
                        Bitmap bitmap = VariableClass.readBitmapFromIllustFile((IllustData)illustArray.get(0), true, activity);
                        if(view != null){
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Commits the edit when the screen ends without going through headerBack, then stops every
        // voice still playing from previews.
        super.onDestroy();
        if(VariableClass.getRealm(this.getApplicationContext()).isInTransaction()){
            VariableClass.getRealm(this.getApplicationContext()).commitTransaction();
        }

        if(this.voicePlayer != null){
            this.voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
            this.voicePlayer = null;
        }
    }


    //共通ヘッダーのリスナー
    @Override
    public void headerBack() {
        // Commits unconditionally, so by the time onDestroy runs no transaction is open and its
        // commit is skipped.
        VariableClass.getRealm(this.getApplicationContext()).commitTransaction();

        // finishAndRemoveTask exists only from API 21, so older versions finish normally.
        if(Build.VERSION.SDK_INT < 21){
            finish();
        } else{
            finishAndRemoveTask();
        }
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        // Only the first back press is handled; key repeats and the release fall through.
        // Returning true consumes the press so the default back handling does not also finish the
        // activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            headerBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
