/*
 * Edits one stored alarm setting, chosen by a list position passed in the starting intent, and
 * writes every change straight onto that Realm object. onCreate opens a Realm write transaction,
 * loads the setting and hands it to a list adapter. Row clicks open a time picker, a snooze
 * dialog, or the voice and wallpaper picker screens. Text, seek bar and toggle callbacks change
 * the same object. Results from the picker screens come back through onActivityResult and the
 * shared selectedVoiceIndex. Changes are committed only when the screen is left, through
 * headerBack or onDestroy.
 */
package jp.dranonex.alarmIllya;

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

import com.google.firebase.crash.FirebaseCrash;

import io.realm.RealmResults;

import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * アラーム設定画面
 *      ・ListViewのセルをカスタムViewを使って定義
 */
public class SettingAlarmSetActivity extends AppCompatActivity
        implements TextWatcher, SeekBar.OnSeekBarChangeListener ,CommonHeaderView.CommonHeaderViewListener {

    /**     ListView制御用　アダプタ    */
    SettingAlarmSetAdapter adapter;

    // 各アイテムのIDを設定
    final int CELL_NO_TIME = 3;
    /**
     * These values are compared with the clicked row position in onItemClick, so each one is a row
     * index in the list, not an id of the setting.
     */
    final int CELL_VOICE1 = 7;
    final int CELL_VOICE2 = 8;
    final int CELL_VOICE3 = 9;
    final int CELL_NO_SNOOZE = 11;
    final int CELL_NO_ILLUST = 16;

    /**     アラーム管理用オブジェクト  */
    private AlarmSetting item = null;
    /**     何番目のボイスを変更しているかのIndex  */
    private int selectedVoiceIndex = 0;

    /**     処理に使うHandler  */
    private Handler handler = null;

    /**     音声再生用クラス    */
    private VoicePlayer voicePlayer = null;


    /**
     * The header, player and handler are set up before the transaction opens. The item is loaded
     * inside it, because the adapter and all listeners change item while the transaction is open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 画面固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_alarm_set);

        VariableClass.dbg(getApplicationContext());

        // ヘッダ共通画面へ渡すbackGround設定
        RelativeLayout backGround = (RelativeLayout) findViewById(R.id.setAlarmSetBackground);
        if (backGround != null) {
            backGround.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));
        }

        // ヘッダタイトル設定
        CommonHeaderView headerView = (CommonHeaderView) findViewById(R.id.commonHeader);
        if (headerView != null) {
            headerView.setHeaderTitle(getString(R.string.header_title_alarm));
            headerView.setBackButtonListener(this);
        }

        voicePlayer = VoicePlayer.newInstance(getApplicationContext());
        handler = new Handler();

        // A Realm write transaction is opened here and stays open for the whole screen; every
        // setter on item below relies on it, and it is committed in headerBack, or in onDestroy
        // when the screen is destroyed any other way.
        VariableClass.getRealm(getApplicationContext()).beginTransaction();
        // Without extras the position stays 0, so after the error report the first stored setting
        // is edited. For example, extras holding 2 select the third element of findAll.
        Bundle pos = getIntent().getExtras();
        int positionVal = 0;

        if (pos != null) {
            positionVal = pos.getInt(getString(R.string.intent_position_int));
        } else {
            // アラーム周りが正しく動いていない可能性があるので、
            // エラーログを送信する。（できるかどうかは謎）
            Exception exception = new Exception("アラーム設定詳細画面で、どのindex(position)の情報を取れば良いかわからない。(positionが不明）");
            // Only reports and logs the missing position; execution continues with position 0.
            FirebaseCrash.report(exception);
            FirebaseCrash.logcat(Log.ERROR,"アラーム詳細、position不明","アラーム設定詳細画面で、どのindex(position)の情報を取れば良いかわからない。(positionが不明）");
        }
        // アラーム設定をRealmから取得
        RealmResults<AlarmSetting> alarmSettings = VariableClass
                .getRealm(getApplicationContext()).where(AlarmSetting.class).findAll();

        // item comes from the query results, so each setter call below changes the stored record
        // inside the open transaction rather than a detached copy.
        item = alarmSettings.get(positionVal);

        // アダプタセット
        adapter = new SettingAlarmSetAdapter(this,item);

        // アダプタをリストビューに設定を行う。
        ListView listView = (ListView) findViewById(R.id.setting_alarm_set_listview);
        if (listView != null) {
            listView.setAdapter(adapter);
            // Lets focusable child views inside rows, such as a text field, receive focus instead
            // of the whole row taking it.
            listView.setItemsCanFocus(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Dispatches on the row index. The three voice rows react only while random voice
                // is off. A click on any row not listed here does nothing.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 各項目押下時のイベント
                    if (position == CELL_NO_TIME) {
                        // 時間設定
                        AlarmTimePickerDialog timeSet = new AlarmTimePickerDialog();
                        // dialogを表示してみる
                        TimePickerDialog.OnTimeSetListener timeListener =
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hour, int minute) {
                                        // 時間
                                        TextView listViewTime = (TextView) findViewById((R.id.custom_listview_set_time));
                                        if (listViewTime != null) {
                                            // Zero-pads both parts. For example, hour 7 and minute
                                            // 5 give "07", the colon string, then "05".
                                            listViewTime.setText(String.format("%02d", hour) + getString(R.string.time_colon) + String.format("%02d", minute));
                                        }

                                        // The chosen time is held only on item until the
                                        // transaction is committed when the screen is left.
                                        if (item != null) {
                                            item.setHour(hour);
                                            item.setMinute(minute);
                                        }
                                    }
                                };
                        if (timeSet != null) {
                            timeSet.setCallbackListener(timeListener);
                            timeSet.show(getSupportFragmentManager(), "timePicker");
                        }


                    } else if ((position == CELL_VOICE1) && (item.isVoiceRandom() == false)) {
                        // Voice1
                        selectedVoiceIndex = 0;
                        // selectedVoiceIndex is set before launching, because onActivityResult
                        // uses it to decide which of the three voice slots receives the returned
                        // id. The current voice number is sent so the picker can start from it.
                        Intent nextIntent = new Intent(getApplicationContext(),
                                SettingVoiceSetActivity.class);
                        nextIntent.putExtra(getString(R.string.intent_selected_voiceNo), item.getVoice1No());
                        // onActivityResult branches on the returned result code, not on this
                        // request code.
                        startActivityForResult(nextIntent, getResources().getInteger(R.integer.result_code_alarm_setting));
                    } else if ((position == CELL_VOICE2) && (item.isVoiceRandom() == false)) {
                        // Voice2
                        selectedVoiceIndex = 1;
                        Intent nextIntent = new Intent(getApplicationContext(),
                                SettingVoiceSetActivity.class);
                        nextIntent.putExtra(getString(R.string.intent_selected_voiceNo), item.getVoice2No());
                        startActivityForResult(nextIntent, getResources().getInteger(R.integer.result_code_alarm_setting));
                    } else if ((position == CELL_VOICE3) && (item.isVoiceRandom() == false)) {
                        // Voice3
                        selectedVoiceIndex = 2;
                        Intent nextIntent = new Intent(getApplicationContext(),
                                SettingVoiceSetActivity.class);
                        nextIntent.putExtra(getString(R.string.intent_selected_voiceNo), item.getVoice3No());
                        startActivityForResult(nextIntent, getResources().getInteger(R.integer.result_code_alarm_setting));
                    } else if (position == CELL_NO_SNOOZE) {
                        // スヌーズ
                        SnoozeDialog dialog = new SnoozeDialog();
                        dialog.show(getSupportFragmentManager(), "test");
                    } else if (position == CELL_NO_ILLUST) {
                        // 壁紙選択
                        // 共通設定とアラームの設定の出力の壁紙は同じ選択画面を使う。
                        Log.d("アイテム", String.valueOf(item.getIllustNo()));
                        // The wallpaper picker gets the current illustration number and a separate
                        // code, so its result is told apart from a voice result.
                        Intent nextIntent = new Intent(getApplicationContext(),
                                SettingEtcWallpaperSetActivity.class);
                        nextIntent.putExtra(getString(R.string.intent_selected_illustNo), item.getIllustNo());
                        startActivityForResult(nextIntent, getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                    }
                }
            });
        }

    }

    /**
     * スヌーズ設定
     * @param val  0なら未設定。それ以外なら、設定時間（分）
     */
    public void setSnoozeInterval(int val) {
        // A positive value, for example 5, shows "5" plus the unit text and stores 5. Zero or a
        // negative value shows the not-set text and stores 0, so a negative snooze is never
        // stored.
        TextView snoozeAll = (TextView) findViewById(R.id.custom_listview_snooze_content);


        if (val > 0) {
            // スヌーズ設定されている場合
            if (snoozeAll != null) {
                // 設定値を見やすい感じにリストビューにセット
                snoozeAll.setText(Integer.toString(val) + getString(R.string.setting_alarm_set_snooze_unit));
            }
            if (item != null) {
                item.setSnooze(val);
            }
        } else {
            // スヌーズ設定されていない場合
            if (snoozeAll != null) {
                // スヌーズなし
                snoozeAll.setText(getString(R.string.setting_alarm_set_snooze_not));
            }
            if (item != null) {
                item.setSnooze(0);
            }
        }
    }

    /**
     * アラームの設定を返す
     * @return アラーム設定
     */
    public AlarmSetting getItem() {
        // Returns the shared instance itself, so changes made through it are also written inside
        // the open transaction.
        return item;
    }

    /**
     * 月曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeMonday (boolean flg) {
        // Each day toggle writes its flag only when a setting was loaded. Nothing is persisted
        // until the transaction is committed.
        if (item != null) {
            item.setMonday(flg);
        }
    }

    /**
     * 火曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeTuesday (boolean flg) {
        if (item != null) {
            item.setTuesday(flg);
        }
    }

    /**
     * 水曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeWednesday (boolean flg) {
        if (item != null) {
            item.setWednesday(flg);
        }
    }

    /**
     * 木曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeThursday (boolean flg) {
        if (item != null) {
            item.setThursday(flg);
        }
    }

    /**
     * 金曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeFriday (boolean flg) {
        if (item != null) {
            item.setFriday(flg);
        }
    }

    /**
     * 土曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeSaturday (boolean flg) {
        if (item != null) {
            item.setSaturday(flg);
        }
    }

    /**
     * 日曜日が有効か無効かを切り替える
     * @param flg
     */
    public void changeSunday (boolean flg) {
        if (item != null) {
            item.setSunday(flg);
        }
    }

    /**
     * ランダム再生をするかどうかを設定する
     * @param flg
     */
    public void changeRandomVoice (boolean flg) {
        // This flag also decides whether the three voice rows open the voice picker in
        // onItemClick.
        if (item != null) {
            item.setVoiceRandom(flg);
        }
    }

    /**
     * 振動を設定する
     * @param flg
     */
    public void changeVibration (boolean flg) {
        if (item != null) {
            item.setVibration(flg);
        }
    }

    /**
     * 文字入力時のイベント
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * 文字入力時のイベント
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * 文字入力時のイベント
     * 名前の文字を取得し、実際の名前にセットする
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the stored name is replaced with the full current text on each
        // keystroke.
        if (item != null) {
            // アラーム名設定
            item.setName(s.toString());
        }
    }



    /**
     * Seekbarでアラームの音を変えたときのイベント
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (item != null) {
            // Converts progress into a volume fraction. For example, a progress of 75 stores 0.75.
            item.setVolume(progress/100.0f);
        }
    }

    /**
     * Seekbarのつまみに触れたときのイベント。
     * @param seekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // いらない
    }

    /**
     * Seekbarのつまみを離したときのイベント。音量を設定してサンプル再生する。
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 原則1が再生されるアラーム設定なので、それの音量で設定をする。
        VoiceData SamplePlay = VariableClass
                .getRealm(getApplicationContext()).where(VoiceData.class)
                .equalTo("id", item.getVoice1No())
                .findFirst();

        // Plays voice 1 as a sample, looked up by its id, at the volume where the thumb was
        // released, using the same divide-by-100 scale as the stored volume.
        if (voicePlayer != null) {
            voicePlayer.trialPlayVolume(SamplePlay, seekBar.getProgress() / 100.0f);
        }
    }

    /**
     * 次の画面のActivityからこの画面へ処理を返された時に起動する関数
     * @param requestCode リクエストコード
     * @param resultCode    リザルトコード
     * @param data  次の画面からのインテントとして帰ってくる値。選択されたボイス番号またはイラスト番号が帰ってくる
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode selects the branch: the voice picker returns result_code_alarm_setting, and
        // the wallpaper picker returns result_code_alarm_setting_illust.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {
            // ボイス情報の場合
            // （ボイス選択からの処理の場合）

            int ID = data.getIntExtra(getString(R.string.intent_setting_alarm), 0);
            // アラームの設定を変更
            if (selectedVoiceIndex == 0) {
                // 1ボイス目の選択の場合
                if (item != null) {
                    // The returned id goes into the slot recorded by selectedVoiceIndex when the
                    // picker was launched. An id of 0 is the default when the extra is missing,
                    // and it is stored as it is.
                    item.setVoice1No(ID);
                }
            } else if (selectedVoiceIndex == 1) {
                // 2ボイス目の選択の場合
                item.setVoice2No(ID);
            } else if (selectedVoiceIndex == 2) {
                // 3ボイス目の選択の場合
                item.setVoice3No(ID);
            }
            // 0ではない・・・すなわちIDがある場合
            if (ID != 0) {
                // The refresh is posted to the handler, so it runs on the main looper after this
                // callback returns. The list is redrawn only when a voice with that id exists.
                final int settingVoiceNo = ID;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RealmResults<VoiceData> voiceDatas = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class)
                                .equalTo("id", settingVoiceNo)
                                .findAll();
                        if (voiceDatas.size() > 0) {
                            // Rebuilds the visible rows from item, so the voice row text shows the
                            // new number.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting_illust)){
            // イラストが選択された場合
            int ID = data.getIntExtra(getString(R.string.setting_alarm_set_illust), 0);
            // アラームの設定を変更
            if (item != null) {
                // The number is stored even when it is 0, but the preview below is only refreshed
                // for a non-zero number.
                item.setIllustNo(ID);
            }

            if (ID != 0) {
                final int settingIllustNo = ID;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted like the voice refresh. It reads the bytes of the first
                        // illustration with the chosen number and decodes them. If no bytes come
                        // back, bmp stays null and the preview image is cleared.
                        Bitmap bmp = null;
                        RealmResults<IllustData> illustDatas = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                                .equalTo("illustNo", settingIllustNo).findAll();

                        ImageView imageView = (ImageView)findViewById(R.id.custom_listview_illust_content);
                        // Bitmapを取得する
                        byte [] tmp = VariableClass.readBytesFromIllustFile(illustDatas.get(0), true, getApplicationContext());

                        if (tmp != null) {
                            bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
                        }
                        if (imageView != null) {
                            imageView.setImageBitmap(bmp);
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
        super.onDestroy();
        // After headerBack has already committed, no transaction is open, so this check stops a
        // second commit. Leaving any other way commits here.
        if (VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
            VariableClass.getRealm(getApplicationContext()).commitTransaction();
        }
        if (voicePlayer != null) {
            // Stops any voice still playing, such as the volume sample, before the player
            // reference is dropped.
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
            voicePlayer = null;
        }
    }

    /**
     * Single exit point of the screen: commits the transaction opened in onCreate, so edits to
     * item are saved when leaving through here.
     */
    @Override
    public void headerBack() {
        // Realmへsave
        VariableClass.getRealm(getApplicationContext()).commitTransaction();

        // finishAndRemoveTask exists only from API 21. It also removes the task from the
        // recent-apps list, so older versions fall back to finish.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of Back is consumed and sent to headerBack, so the default
        // back handling never finishes the screen without the commit. Other keys, key repeats and
        // key-up events go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // 戻るが押された場合
                    headerBack();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
