/*
 * Edits one alarm record, chosen by the id passed from the alarm list, through a list of setting
 * cells. Each cell's change calls back into this activity, which writes the new value straight
 * onto the Realm AlarmSetting object held in item. Voice and illustration cells open child
 * screens. Before leaving for one, endRealm is called, and on return beginRealm runs again before
 * onActivityResult stores the chosen number and redraws the affected cell. The hardware back key
 * and the header back button both close the screen through headerBack.
 */
package eng.fenridor.Illyaalarm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import eng.fenridor.Illyaalarm.dataModel.AlarmSetting;
import eng.fenridor.Illyaalarm.dataModel.IllustData;
import eng.fenridor.Illyaalarm.dataModel.VoiceData;
import eng.fenridor.Illyaalarm.etc.VariableClass;
import eng.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Acts as listener for the name text box, the volume seek bar and the header, and as callback
 * target for the adapter's switches and the snooze dialog.
 */
public class SettingAlarmSetActivity extends AppCompatActivity implements TextWatcher, SeekBar.OnSeekBarChangeListener, CommonHeaderView.CommonHeaderViewListener {

    /**
     * リストのセル位置を定数で管理
     */
    final int CELL_NO_TIME = 3;
    final int CELL_VOICE1 = 7;
    final int CELL_VOICE2 = 8;
    final int CELL_VOICE3 = 9;
    final int CELL_NO_SNOOZE  = 11;     //スヌーズ設定のポジション
    final int CELL_NO_ILLUST = 16;      //イラスト設定のポジション
    SettingAlarmSetAdapter adapter;
    //編集中のアラーム設定
    private AlarmSetting item = null;

    /**
     * Records which of the three voice slots started the voice picker, so onActivityResult writes
     * the result into the same slot.
     */
    private int selectedVoiceIndex = 0;     //ボイス番号　0〜2

    private Handler handler = null;

    private VoicePlayer voicePlayer = null;

    /**
     * Kept so the posted illustration refresh can pass this activity to the file reader.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //アクティビティの縦固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting_alarm_set);
        VariableClass.dbg(getApplicationContext());

        //背景画像の設定
        RelativeLayout relLayout = (RelativeLayout)this.findViewById(R.id.setAlarmSetBackground);
        if (relLayout != null) {
            relLayout.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        }

        //ヘッダーの実装
        CommonHeaderView header = (CommonHeaderView) findViewById(R.id.commonHeader);
        if (header != null) {
            header.setHeaderTitle(getString(R.string.header_title_alarm));
            // The header's back button calls headerBack, the same path as the hardware back key.
            header.setBackButtonListener(this);
        }

        activity = this;

        voicePlayer = VoicePlayer.newInstance(getApplicationContext());

        //handlerの生成
        handler = new Handler();

        //Realmの開始
        beginRealm();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getInt(getString(R.string.intent_position_int));
        }

        Realm datas = VariableClass.getRealm(getApplicationContext());
        RealmResults<AlarmSetting> alarmSettings = datas.where(AlarmSetting.class).findAll();

        // Falls back to 0 when no extra was sent, in which case item stays null unless an alarm
        // has id 0.
        int selectedID = getIntent().getIntExtra(getResources().getString(R.string.intent_position_int), 0);

        //渡されたIDから編集アイテムを特定する
        for (int i = 0; i < alarmSettings.size(); i++){
            AlarmSetting nitem = alarmSettings.get(i);

            if(nitem.getId() == selectedID) {
                //編集アイテムを取得
                item = alarmSettings.get(i);
            }
        }

        //アダプターの取得と設定
        adapter = new SettingAlarmSetAdapter(
                this,
                item);
        final ListView listView = (ListView) findViewById(R.id.setting_alarm_set_listview);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);

            //ListViewがクリックされた場合（長押しを除く）
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // カスタム時間
                    if (position == CELL_NO_TIME) {
                        AlarmTimePickerDialog customTimePicker = new AlarmTimePickerDialog();

                        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                TextView tv = (TextView) findViewById(R.id.custom_listview_set_time);
                                if (tv != null) {
                                    // Hours and minutes are padded to two digits, so 7 and 5
                                    // become "07", the colon string, then "05".
                                    String setTime = String.format("%02d", hour) + getString(R.string.time_colon) + String.format("%02d", minute);
                                    tv.setText(setTime);
                                }
                                //設定時間を一旦格納
                                if (item != null) {
                                    // The new time is only stored on item here; it is scheduled
                                    // when the alarm list handles the return from this screen.
                                    item.setHour(hour);
                                    item.setMinute(minute);
                                }
                            }
                        };
                        if (customTimePicker != null) {
                            customTimePicker.setCallbackListener(listener);
                            customTimePicker.show(getSupportFragmentManager(), "timePicker");
                        }
                    }
                    //ボイス選択画面の表示（1個目）
                    else if (position == CELL_VOICE1 && !item.isVoiceRandom()) {

                        selectedVoiceIndex = 0;

                        Intent intent = new Intent(getApplicationContext(), SettingVoiceSetActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_voiceNo), item.getVoice1No());
                        startActivityForResult(intent,getResources().getInteger(R.integer.result_code_alarm_setting));
                        // Realm is closed while the child screen runs; onActivityResult and
                        // onResume call beginRealm again.
                        endRealm();
                    }
                    //ボイス選択画面の表示（2個目）
                    else if (position == CELL_VOICE2 &&!item.isVoiceRandom()) {

                        selectedVoiceIndex = 1;

                        Intent intent = new Intent(getApplicationContext(), SettingVoiceSetActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_voiceNo), item.getVoice2No());
                        startActivityForResult(intent,getResources().getInteger(R.integer.result_code_alarm_setting));

                        endRealm();
                    }
                    //ボイス選択画面の表示（3個目）
                    else if (position == CELL_VOICE3 &&!item.isVoiceRandom()) {

                        selectedVoiceIndex = 2;

                        Intent intent = new Intent(getApplicationContext(), SettingVoiceSetActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_voiceNo), item.getVoice3No());
                        startActivityForResult(intent,getResources().getInteger(R.integer.result_code_alarm_setting));
                        endRealm();
                    }
                    //スヌーズ選択ダイアログの表示
                    else if(position == CELL_NO_SNOOZE) {
                        // ダイアログの表示
                        SnoozeDialog snoozeDialog = new SnoozeDialog();

                        //新しいダイアログの開始
                        snoozeDialog.show(getSupportFragmentManager(), "test");
                    }
                    //イラスト設定の画面を表示
                    else if (position == CELL_NO_ILLUST) {

                        Log.d("アイテム", String.valueOf(item.getIllustNo()));

                        Intent intent = new Intent(getApplicationContext(), SettingEtcWallpaperSetActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_illustNo), item.getIllustNo());
                        // The illustration picker uses its own request code, and onActivityResult
                        // tells its result apart by the result code.
                        startActivityForResult(intent,getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                        endRealm();
                    }
                }
            });
        }
    }

    /**
     * リスト側からアラームのスヌーズ回数を設定させる
     * @param inputInterval
     */
    public void setSnoozeInterval(int inputInterval){

        TextView intervalsnooze = (TextView)this.findViewById(R.id.custom_listview_snooze_content);

        // A positive count shows the number with its unit and stores it. Zero or a negative count
        // shows the "no snooze" text and stores 0.
        if (inputInterval > 0) {
            //入力された回数分を入れる
            if (intervalsnooze != null){
                String disps = Integer.toString(inputInterval) + getString(R.string.setting_alarm_set_snooze_unit);
                intervalsnooze.setText(disps);
            }
            if (item != null){
                item.setSnooze(inputInterval);
            }
        }else{

            // 時間の表示関係
            if (intervalsnooze != null) {
                intervalsnooze.setText(getString(R.string.setting_alarm_set_snooze_not));
            }

            //スヌーズ回数を初期化（スヌーズなし）
            if (item != null){
                item.setSnooze(0);
            }
        }
    }

    /**
     * 編集中のアイテム情報を返す
     */
    public AlarmSetting getItem() {
        return item;
    }

    /**
     * 月曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeMonday(boolean isChecked) {
        if (item != null) {
            item.setMonday(isChecked);
        }
    }

    /**
     * 火曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeTuesday(boolean isChecked) {
        if (item != null) {
            item.setTuesday(isChecked);
        }
    }

    /**
     * 水曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeWednesday(boolean isChecked) {
        if (item != null) {
            item.setWednesday(isChecked);
        }
    }

    /**
     * 木曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeThursday(boolean isChecked) {
        if (item != null) {
            item.setThursday(isChecked);
        }
    }

    /**
     * 金曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeFriday(boolean isChecked) {
        if (item != null) {
            item.setFriday(isChecked);
        }
    }

    /**
     * 土曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeSaturday(boolean isChecked) {
        if (item != null) {
            item.setSaturday(isChecked);
        }
    }

    /**
     * 日曜日のスイッチが切り替わったときの保存
     * @param isChecked
     */
    public void changeSunday(boolean isChecked) {
        if (item != null) {
            item.setSunday(isChecked);
        }
    }

    /**
     * ボイスランダムに関してのスイッチが切り替わった時の保存
     * @param isChecked
     */
    public void changeRandomVoice(boolean isChecked) {
        if (item != null) {
            item.setVoiceRandom(isChecked);
        }
    }

    /**
     * バイブレーションに関してのスイッチが切り替わった時の保存
     * @param isChecked
     */
    public void changeVibration(boolean isChecked) {
        if (item != null) {
            item.setVibration(isChecked);
        }
    }

    /**
     * テキストボックスが変更された場合
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * テキストが変更された場合
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Every edit to the name field is written straight to item, so no separate save step is
        // needed.
        if (item != null) {
            item.setName(s.toString());
        }
    }

    /**
     * シークバーが変化した場合
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        if (item != null) {
            // The seek bar's progress is scaled down by 100 before it is stored, so 50 becomes a
            // volume of 0.5.
            float rtn = progress / 100f;
            item.setVolume(rtn);
        }
    }

    /**
     * シークバーをクリックした場合
     * @param seekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /** シーク
     * バーから手を離した場合
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // When the user lets go of the bar, the first voice slot is played at the new volume as a
        // preview.
        VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", item.getVoice1No()).findFirst();

        if (voicePlayer != null) {
            float vol = (float) seekBar.getProgress() / 100;
            voicePlayer.trialPlayVolume(voiceData, vol);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Realm is reopened first because it was closed when the child screen was started.
        beginRealm();
        //自分の画面からの遷移時のみ動作させる
        if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {

            // Defaults to 0 when the extra is missing; 0 is still stored, but no redraw is posted
            // for it.
            final int settingVoiceNo = data.getIntExtra(getString(R.string.intent_setting_alarm), 0);

            if (selectedVoiceIndex == 0) {
                if (item != null) {
                    item.setVoice1No(settingVoiceNo);
                }
            } else if (selectedVoiceIndex == 1) {
                item.setVoice2No(settingVoiceNo);
            } else if (selectedVoiceIndex == 2) {
               item.setVoice3No(settingVoiceNo);
            }

            if (settingVoiceNo != 0) {
                //Handlerを使って再読み込み
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        RealmResults voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", settingVoiceNo).findAll();
                        if (voiceData.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        //イラストの場合にも反映
        }else if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting_illust)){

            final int settingIllustNo = data.getIntExtra(getString(R.string.setting_alarm_set_illust), 0);


            // The illustration number is stored, and if it is non-zero the illustration cell's
            // image is loaded from file after this callback.
            if (item != null) {
                item.setIllustNo(settingIllustNo);
            }

            if (settingIllustNo != 0) {
                //Handlerを使って再読み込み
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // イラストの表示
                        RealmResults illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo", settingIllustNo).findAll();
                        IllustData data = (IllustData)illustDatas.get(0);

                        ImageView imageView = (ImageView)findViewById(R.id.custom_listview_illust_content);
                        byte[] illustBytes = VariableClass.readBytesFromIllustFile(data, true, activity);
                        Bitmap bmp = null;
                        // When no bytes are read, bmp stays null and the image view is cleared.
                        if (illustBytes != null){
                            bmp = BitmapFactory.decodeByteArray(illustBytes, 0, illustBytes.length);
                        }
                        if(imageView != null) imageView.setImageBitmap(bmp);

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
        super.onDestroy();

        if (voicePlayer != null){
            //全て止める
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
            voicePlayer = null;
        }
    }

    @Override
    public void headerBack() {
        // Realm is closed before the screen finishes. On API 21 and later the activity also
        // removes its task; older versions only finish.
        endRealm();

        if (Build.VERSION.SDK_INT < 21) {
            this.finish();
        } else {
            this.finishAndRemoveTask();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 戻るボタンをフックする
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            headerBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Realmの開始
     */
    void beginRealm() {
        VariableClass.beginRealm(getApplicationContext());
    }

    /**
     * Realmの終了
     */
    void endRealm() {
        VariableClass.endRealm(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens Realm each time the screen comes to the front, pairing with the endRealm calls
        // made before leaving for a picker.
        beginRealm();
    }
}
