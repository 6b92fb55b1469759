/*
 * Builds the 18 rows of the alarm edit list from one AlarmSetting, and picks each row's layout by
 * its position alone. Positions 0, 2, 5, 10, 12 and 15 are section headers and 17 is a blank
 * spacer. The rows between them edit the name, time, weekdays, random voice, three voice slots,
 * snooze, vibration, volume and illustration. Stored alarm values fill each control, but user
 * changes do not modify the alarm here. They go to the hosting SettingAlarmSetActivity, which is
 * also the name field's text watcher and the volume bar's listener. Voice scripts come from Realm
 * VoiceData rows matched by id, and the picture from IllustData matched by illust number. A saved
 * translate flag switches the voice rows to layouts with an extra line taken from the translation
 * list loaded at construction. The six title and voice TextView fields carry state between getView
 * calls: the voice-slot rows store their views there, and the random-voice switch later recolors
 * them.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.realm.RealmResults;

import java.util.List;

import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * 【１】アラームセットの追加・修正のadapter
 */
public class SettingAlarmSetAdapter extends BaseAdapter {

    //セッティング画面のアラームセットのcellの数
    private final int CELL_COUNT = 18;

    //SettingAlarmSetActivity
    private Activity activity = null;

    //アラーム内容
    AlarmSetting item;

    /**
     * Typeface fetched once in the constructor and applied to the script text of each voice-slot
     * row, so every getView call reuses this one object instead of loading the font again.
     */
    private Typeface fontHeavy;

    /**
     * Translation entries fetched once at construction. In translate mode, rows 7 to 9 scan this
     * list for the entry whose voiceNo equals that slot's voice id and show its script as a second
     * line.
     */
    List<VariableClass.TransStructure> transList;

    /**
     * Runs when the adapter is garbage collected. It drops the references to the activity, the
     * alarm, the font and the six row views shared between getView and the random-voice listener.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        titleTextView1 = null;
        titleTextView2 = null;
        titleTextView3 = null;
        voiceTextView1 = null;
        voiceTextView2 = null;
        voiceTextView3 = null;
        activity = null;
        item = null;
        fontHeavy = null;
    }

    //コンストラクタ
    public SettingAlarmSetAdapter(Activity activity, AlarmSetting item) {
        // The activity and alarm are kept for every later getView call. The activity must be a
        // SettingAlarmSetActivity, because getView casts it to that type on each call and wires
        // its change methods into the row listeners.
        Log.d("listチェック", "コンストラクタ");
        VariableClass.dbg(activity.getApplicationContext());
        this.activity = activity;
        this.item = item;
        // Font and translation list are looked up through the application context only here and
        // held in fields, so the per-row work in getView does not repeat these lookups.
        fontHeavy = VariableClass.getFontHeavyTypeface(activity.getApplicationContext());
        transList = VariableClass.getTranslateScript(activity.getApplicationContext());
    }

    //表示するcellの数を返す
    @Override
    public int getCount() {
        // Fixed count: the list always has positions 0 to 17, whatever the alarm holds. This must
        // match the numbered cases in getView, so adding or removing a row means changing both.
        return CELL_COUNT;
    }

    //返すオブジェクト(cellの数)
    @Override
    public Object getItem(int position) {
        // Every position yields the same boxed value, 18. Which row is which comes only from the
        // position that getView receives, not from this method.
        return CELL_COUNT;
    }

    //アラームのIDを返す
    @Override
    public long getItemId(int position) {
        // Every row reports the alarm's id, so the id names the alarm being edited rather than a
        // single row. The alarm must be non-null when the list asks for ids.
        return item.getId();
    }

    //実装したいlistviewの中身をここに設定
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The cast is needed because the toggles, switches, name field and volume bar all report
        // to this activity's methods. A host activity of any other type makes this line throw
        // ClassCastException before any row is built.
        final SettingAlarmSetActivity settingAlarmSetActivity = (SettingAlarmSetActivity) activity;

        // Stays null until a case inflates a layout. Every numbered case assigns it, and the
        // default branch depends on it still being null when it is reached.
        View view = null;

        //翻訳モードはSharedPreferencesにより判断する
        SharedPreferences data = activity.getSharedPreferences(
                activity.getResources().getString(R.string.shared_preferences_main_key),
                Context.MODE_PRIVATE
        );

        //翻訳モードの取得
        int translateFlag = data.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        // Row kind follows position only, in the order of the settings screen. Moving a row means
        // renumbering the cases below and keeping CELL_COUNT in step, because no other table maps
        // positions to rows.
        switch (position) {

            case 0:
                //アラーム名項目
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                // Each section header uses the same custom_listview_header layout and differs only
                // in the string placed in its title view.
                TextView header_title = (TextView)view.findViewById(R.id.custom_listview_header_title);
                header_title.setText(activity.getString(R.string.setting_alarm_set_name));
                break;

            case 1:
                //アラーム名
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_alarm_name, null);
                // The name row's label lives in a view whose id is shared with the illustration
                // row's title; each layout is inflated on its own, so the two don't clash.
                TextView alarm_name_header = (TextView) view.findViewById(R.id.custom_listview_illust_title);
                alarm_name_header.setText(activity.getString(R.string.setting_alarm_set_name2));

                EditText editTitle = (EditText)view.findViewById(R.id.custom_listview_alarm_title_edit);
                if(editTitle != null){
                    editTitle.setText(item.getName());
                }
                // The stored name is placed in the field before the watcher is attached, so
                // filling in the initial text is not reported to the activity as an edit by the
                // user.
                if(settingAlarmSetActivity != null){
                    // Every later keystroke goes to the activity's TextWatcher methods. Each time
                    // this row is built, a new EditText is registered with the same activity.
                    editTitle.addTextChangedListener(settingAlarmSetActivity);
                }

                break;

            case 2:
                //時間と繰り返し項目
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title2 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                header_title2.setText(activity.getString(R.string.setting_alarm_set_time_and_repeat));
                break;

            case 3:
                //時間リスト
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_time_and_repeat, null);
                TextView title = (TextView) view.findViewById(R.id.custom_listview_voice_random_title);
                title.setText(activity.getString(R.string.setting_alarm_set_time_title));
                TextView set_time_text = (TextView) view.findViewById(R.id.custom_listview_set_time);
                if(set_time_text != null){
                    // Hour and minute are each zero-padded to two digits on either side of the
                    // colon string. For example, hour 7 and minute 5 show as 07, colon, 05, and 23
                    // and 45 show unchanged.
                    set_time_text.setText(new StringBuilder().
                            append(String.format("%02d", item.getHour())).
                            append(activity.getString(R.string.time_colon)).
                            append(String.format("%02d", item.getMinute())).
                            toString());
                }
                break;

            case 4:
                //曜日ボタン
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_repeat_week, null);

                // All seven day toggles follow one pattern: a red frame when the day is set and
                // gray otherwise, the checked state from the alarm, and then a listener that
                // recolors the frame and reports the new state to the activity's change method for
                // that day.
                ToggleButton set_sun = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_sun);
                if(set_sun != null)  {

                    if(item.isSunday()){
                        // The initial frame comes from the alarm's saved day flag, and the
                        // toggle's checked state below is set from the same flag.
                        set_sun.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_sun.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    // The checked state is set from the stored alarm before the listener is
                    // attached, so only later user taps reach changeSunday.
                    set_sun.setChecked(item.isSunday());
                    set_sun.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Taps recolor with setBackground while the first draw uses
                            // setBackgroundDrawable. Both install the same two rounded frame
                            // shapes, so the button looks the same before and after interaction.
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }
                            // The adapter itself leaves item unchanged; only the activity learns
                            // of the new Sunday state, through changeSunday.
                            settingAlarmSetActivity.changeSunday(isChecked);
                        }
                    });
                }

                ToggleButton set_mon = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_mon);
                if(set_mon != null)  {

                    // Monday repeats the Sunday steps, keyed on isMonday for the frame and checked
                    // state and reporting taps through changeMonday.
                    if(item.isMonday()){
                        set_mon.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_mon.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    // The state is set before the listener is attached, so filling in the stored
                    // Monday flag does not call changeMonday.
                    set_mon.setChecked(item.isMonday());
                    set_mon.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }
                            settingAlarmSetActivity.changeMonday(isChecked);
                        }
                    });
                }

                ToggleButton set_tue = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_tue);
                if(set_tue != null)  {

                    // Tuesday uses the same frame, checked-state and listener steps, reading
                    // isTuesday and reporting through changeTuesday.
                    if(item.isTuesday()){
                        set_tue.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_tue.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    set_tue.setChecked(item.isTuesday());
                    set_tue.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }
                            settingAlarmSetActivity.changeTuesday(isChecked);
                        }
                    });
                }

                ToggleButton set_wed = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_wed);
                if(set_wed != null)  {

                    // Wednesday uses the same steps with isWednesday and changeWednesday.
                    if(item.isWednesday()){
                        set_wed.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_wed.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    set_wed.setChecked(item.isWednesday());
                    set_wed.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }

                            settingAlarmSetActivity.changeWednesday(isChecked);
                        }
                    });
                }

                ToggleButton set_thur = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_thur);
                if(set_thur != null)  {

                    // Thursday uses the same steps with isThursday and changeThursday.
                    if(item.isThursday()){
                        set_thur.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_thur.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    set_thur.setChecked(item.isThursday());
                    set_thur.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }

                            settingAlarmSetActivity.changeThursday(isChecked);
                        }
                    });
                }

                ToggleButton set_fri = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_fri);
                if(set_fri != null)  {

                    // Friday uses the same steps with isFriday and changeFriday.
                    if(item.isFriday()){
                        set_fri.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_fri.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    set_fri.setChecked(item.isFriday());
                    set_fri.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }

                            settingAlarmSetActivity.changeFriday(isChecked);
                        }
                    });
                }

                ToggleButton set_sat = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_sat);
                if(set_sat != null)  {

                    // Saturday uses the same steps with isSaturday and changeSaturday, and it is
                    // the last toggle this row looks up.
                    if(item.isSaturday()){
                        set_sat.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }
                    else{
                        set_sat.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }

                    set_sat.setChecked(item.isSaturday());
                    set_sat.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                //オンの時の処理
                                //ボタンの枠を赤にする
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }
                            else {
                                //オフの時の処理
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

                            }

                            settingAlarmSetActivity.changeSaturday(isChecked);
                        }
                    });
                }
                break;

            case 5:
                //音声設定項目
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title3 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                header_title3.setText(activity.getString(R.string.setting_alarm_set_voice_title));
                break;

            case 6:
                //音声ランダム
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_random, null);
                TextView voice_random_title = (TextView) view.findViewById(R.id.custom_listview_switch_voice_random_title);
                voice_random_title.setText(activity.getString(R.string.setting_alarm_set_voice_random_title));

                Switch set_voice_random = (Switch) view.findViewById(R.id.custom_listview_switch_voice_random);
                if(set_voice_random != null){

                    // The switch starts from isVoiceRandom and its listener is attached only
                    // afterwards, so the initial state is not reported to changeRandomVoice.
                    if( item.isVoiceRandom()){
                        set_voice_random.setChecked(true);
                    }
                    else{
                        set_voice_random.setChecked(false);
                    }

                    set_voice_random.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The switch recolors whichever slot title and script views rows 7 to
                            // 9 last stored in the fields. A slot row that has not been built yet
                            // leaves its field null and is skipped here. That row gets its color
                            // from item.isVoiceRandom when getView later builds it.
                            if (isChecked) {
                                //オンの時の処理
                                //グレーアウト表示
                                if(titleTextView1 != null){
                                    titleTextView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                }

                                if(titleTextView2 != null){
                                    titleTextView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                }

                                if(titleTextView3 != null){
                                    titleTextView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                }

                                if(voiceTextView1 != null){
                                    voiceTextView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                }

                                if(voiceTextView2 != null){
                                    voiceTextView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                }

                                if(voiceTextView3 != null){
                                    voiceTextView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                }
                            }
                            else {
                                //オフの時の処理（デフォルトに戻す）
                                if(titleTextView1 != null){
                                    // Turning random play off restores alarmDefault, the same
                                    // color the slot rows use when the alarm's random flag is
                                    // false. The translation lines are locals of their rows, not
                                    // fields, so this listener never touches them; they stay
                                    // darker_gray in both states.
                                    titleTextView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                }

                                if(titleTextView2 != null){
                                    titleTextView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                }

                                if(titleTextView3 != null){
                                    titleTextView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                }

                                if(voiceTextView1 != null){
                                    voiceTextView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                }

                                if(voiceTextView2 != null){
                                    voiceTextView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                }

                                if(voiceTextView3 != null){
                                    voiceTextView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                }

                            }
                            // The activity is told after the recoloring finishes. As with the day
                            // toggles, item itself is not modified here.
                            settingAlarmSetActivity.changeRandomVoice(isChecked);
                        }
                    });
                }
                break;

            case 7:
                // Only the exact value 1 selects translate mode. The default 0, used when the key
                // is missing, and any other stored value both give the plain slot layout.
                if( translateFlag == 1 ) {
                    //音声の数(1)翻訳モード
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate, null);
                    // Kept in the shared field so the random-voice switch in row 6 can recolor
                    // this slot's title after the row is built.
                    titleTextView1 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title);
                    titleTextView1.setText(activity.getString(R.string.setting_alarm_set_voice_set_title1));

                    String honyaku = "";

                    // Linear search that stops at the first translation entry with this slot's
                    // voice number. For example, with voice1No 5 and entries numbered 3, 5 and 5,
                    // it stops at the second entry. With no match, the translation line stays
                    // empty.
                    for( int i = 0 ; i < transList.size() ; ++i){
                        if( item.getVoice1No() == transList.get(i).voiceNo ){
                            honyaku = transList.get(i).script;
                            break;
                        }
                    }

                    voiceTextView1 = (TextView) view.findViewById(R.id.custom_listview_voice_content);
                    TextView voiceTextView1translate = (TextView) view.findViewById(R.id.custom_listview_voice_content_translate);
                    voiceTextView1translate.setText(honyaku);

                    // The script shown is the VoiceData row whose id equals voice1No. The first
                    // match supplies both the text and the tag, so the stored id must exist in
                    // Realm for this row to be built.
                    RealmResults<VoiceData> result1 = VariableClass.getRealm(view.getContext()).
                            where(VoiceData.class).equalTo("id", item.getVoice1No()).findAll();

                    voiceTextView1.setTypeface(fontHeavy);
                    voiceTextView1.setText(result1.get(0).getScript());
                    // The tag stores the VoiceData id of the script shown, so code holding this
                    // view can tell which voice it displays without querying again.
                    voiceTextView1.setTag(result1.get(0).getId());

                    // Colors follow the stored random flag: the title and script are darker_gray
                    // while random play is on and alarmDefault otherwise.
                    if( item != null) {
                        if (item.isVoiceRandom()) {
                            //ランダム再生ＯＮの場合にグレーアウト
                            titleTextView1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView1translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                        } else {
                            //デフォルト色に戻す
                            titleTextView1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            voiceTextView1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            // The translation line is darker_gray in both branches, so only the
                            // title and script change color with the random flag.
                            voiceTextView1translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        }
                    }
                }
                else {
                    //音声の数(1)
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set, null);
                    // Plain mode builds the same slot without the translation line. The title and
                    // script go into the shared fields, and the text and tag come from the
                    // VoiceData match on voice1No.
                    titleTextView1 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title);
                    titleTextView1.setText(activity.getString(R.string.setting_alarm_set_voice_set_title1));

                    voiceTextView1 = (TextView) view.findViewById(R.id.custom_listview_voice_content);

                    RealmResults<VoiceData> result1 = VariableClass.getRealm(view.getContext()).
                            where(VoiceData.class).equalTo("id", item.getVoice1No()).findAll();

                    voiceTextView1.setTypeface(fontHeavy);
                    voiceTextView1.setText(result1.get(0).getScript());
                    voiceTextView1.setTag(result1.get(0).getId());

                    if( item != null) {
                        if (item.isVoiceRandom()) {
                            //ランダム再生ＯＮの場合にグレーアウト
                            titleTextView1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                        } else {
                            //デフォルト色に戻す
                            titleTextView1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            voiceTextView1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));

                        }
                    }
                }
                break;

            case 8:
                // Slot 2 follows slot 1 with voice2No, the layout ids ending in 2, and the
                // titleTextView2 and voiceTextView2 fields.
                if( translateFlag == 1 ) {
                    //音声の数(2)翻訳
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate2, null);
                    titleTextView2 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title2);
                    titleTextView2.setText(activity.getString(R.string.setting_alarm_set_voice_set_title2));

                    String honyaku = "";

                    for( int i = 0 ; i < transList.size() ; ++i){
                        // Same first-match search as slot 1, keyed on voice2No; the script is
                        // empty if nothing matches.
                        if( item.getVoice2No() == transList.get(i).voiceNo ){
                            honyaku = transList.get(i).script;
                            break;
                        }
                    }

                    voiceTextView2 = (TextView) view.findViewById(R.id.custom_listview_voice_content2);
                    TextView voiceTextView2translate = (TextView) view.findViewById(R.id.custom_listview_voice_content_translate2);
                    voiceTextView2translate.setText(honyaku);

                    // The second slot's script and tag come from the first VoiceData row with id
                    // voice2No, so that id has to exist in Realm.
                    RealmResults<VoiceData> result2 = VariableClass.getRealm(view.getContext()).
                            where(VoiceData.class).equalTo("id", item.getVoice2No()).findAll();

                    voiceTextView2.setTypeface(fontHeavy);
                    voiceTextView2.setText(result2.get(0).getScript());
                    voiceTextView2.setTag(result2.get(0).getId());

                    if( item != null) {
                        if (item.isVoiceRandom()) {
                            //ランダム再生ＯＮの場合にグレーアウト
                            titleTextView2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView2translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                        } else {
                            //デフォルト色に戻す
                            titleTextView2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            voiceTextView2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            // As in slot 1, the translation line keeps darker_gray whether or not
                            // random play is on.
                            voiceTextView2translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        }
                    }
                }
                else {
                    //音声の数(2)
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set2, null);
                    titleTextView2 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title2);
                    // Here the slot is filled only when the layout provides the title view.
                    // Otherwise the inflated row is returned with nothing filled in, and
                    // voiceTextView2 keeps whatever view it held before.
                    if (titleTextView2 != null) {
                        titleTextView2.setText(activity.getString(R.string.setting_alarm_set_voice_set_title2));

                        voiceTextView2 = (TextView) view.findViewById(R.id.custom_listview_voice_content2);
                        RealmResults<VoiceData> result2 = VariableClass.getRealm(view.getContext()).
                                where(VoiceData.class).equalTo("id", item.getVoice2No()).findAll();

                        voiceTextView2.setTypeface(fontHeavy);
                        voiceTextView2.setText(result2.get(0).getScript());
                        voiceTextView2.setTag(result2.get(0).getId());

                        if (item != null) {
                            if (item.isVoiceRandom()) {
                                //ランダム再生ＯＮの場合にグレーアウト
                                titleTextView2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                                voiceTextView2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                            } else {
                                //デフォルト色に戻す
                                titleTextView2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                                voiceTextView2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            }
                        }
                    }
                }
                break;

            case 9:
                // Slot 3 follows slot 1 with voice3No, the layout ids ending in 3, and the
                // titleTextView3 and voiceTextView3 fields.
                if( translateFlag == 1 ) {
                    //音声の数(3)翻訳
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate3, null);
                    titleTextView3 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title3);
                    titleTextView3.setText(activity.getString(R.string.setting_alarm_set_voice_set_title3));

                    String honyaku = "";

                    for( int i = 0 ; i < transList.size() ; ++i){
                        // First-match lookup of slot 3's translation by voice3No; an empty string
                        // remains when no entry matches.
                        if( item.getVoice3No() == transList.get(i).voiceNo ){
                            honyaku = transList.get(i).script;
                            break;
                        }
                    }

                    voiceTextView3 = (TextView) view.findViewById(R.id.custom_listview_voice_content3);
                    TextView voiceTextView3translate = (TextView) view.findViewById(R.id.custom_listview_voice_content_translate3);
                    voiceTextView3translate.setText(honyaku);

                    // Script and tag come from the first VoiceData row with id voice3No, which
                    // must exist in Realm.
                    RealmResults<VoiceData> result3 = VariableClass.getRealm(view.getContext()).
                            where(VoiceData.class).equalTo("id", item.getVoice3No()).findAll();

                    voiceTextView3.setTypeface(fontHeavy);
                    voiceTextView3.setText(result3.get(0).getScript());
                    voiceTextView3.setTag(result3.get(0).getId());

                    if (item != null) {
                        if (item.isVoiceRandom()) {
                            //ランダム再生ＯＮの場合にグレーアウト
                            titleTextView3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            voiceTextView3translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                        } else {
                            //デフォルト色に戻す
                            titleTextView3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            voiceTextView3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            // The translation line keeps darker_gray in both branches, just as in
                            // slots 1 and 2.
                            voiceTextView3translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        }
                    }

                }
                else{
                    //音声の数(3)非翻訳
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set3, null);
                    titleTextView3 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title3);
                    // As in slot 2's plain layout, nothing is filled unless the title view is
                    // present. In that case voiceTextView3 keeps its earlier value.
                    if(titleTextView3 != null){
                        titleTextView3.setText(activity.getString(R.string.setting_alarm_set_voice_set_title3));

                        voiceTextView3 = (TextView) view.findViewById(R.id.custom_listview_voice_content3);

                        RealmResults<VoiceData> result3 = VariableClass.getRealm(view.getContext()).
                                where(VoiceData.class).equalTo("id", item.getVoice3No()).findAll();

                        voiceTextView3.setTypeface(fontHeavy);
                        voiceTextView3.setText(result3.get(0).getScript());
                        voiceTextView3.setTag(result3.get(0).getId());

                        if( item != null) {
                            if (item.isVoiceRandom()) {
                                //ランダム再生ＯＮの場合にグレーアウト
                                titleTextView3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                                voiceTextView3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                            } else {
                                //デフォルト色に戻す
                                titleTextView3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                                voiceTextView3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            }
                        }
                    }
                }
                break;
            case 10:
                //スヌーズ見出し
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                // The snooze header and the row label below it both use
                // setting_alarm_set_snooze_title.
                TextView header_title4 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                header_title4.setText(activity.getString(R.string.setting_alarm_set_snooze_title));
                break;

            case 11:
                //スヌーズ
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_snooze, null);
                TextView snooze_title = (TextView) view.findViewById(R.id.custom_listview_snooze_title);
                snooze_title.setText(activity.getString(R.string.setting_alarm_set_snooze_title));

                // The value is read once and drives only the displayed text; changing snooze is
                // not handled inside this adapter.
                int snoozeTime = item.getSnooze();

                // Zero or a negative value shows the no-snooze string. A positive value shows the
                // number followed by the unit string, so 10 appears as 10 with that unit after it.
                if(snoozeTime <= 0){
                    ((TextView) view.findViewById(R.id.custom_listview_snooze_content)).setText(activity.getString(R.string.setting_alarm_set_snooze_not));
                }
                else{
                    ((TextView) view.findViewById(R.id.custom_listview_snooze_content)).setText(Integer.toString(snoozeTime) + activity.getString(R.string.setting_alarm_set_snooze_unit));
                }

                break;

            case 12:
                //ボリューム見出し
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title5 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                // The volume header heads the vibration and volume rows, 13 and 14.
                header_title5.setText(activity.getString(R.string.setting_alarm_volume_title));
                break;

            case 13:
                //バイブレーション
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_switch_vibration, null);
                TextView vibration_title = (TextView) view.findViewById(R.id.custom_listview_switch_title);
                vibration_title.setText(activity.getString(R.string.setting_alarm_set_vibration_title));

                Switch set_vibration = (Switch) view.findViewById(R.id.custom_listview_switch_vibration);
                // The switch is filled and wired only when both the alarm and the switch view
                // exist. Otherwise the row shows the layout's default state and reports nothing.
                if((item != null) && (set_vibration != null)){

                    if( item.isVibration()){
                        set_vibration.setChecked(true);
                    }
                    else{
                        set_vibration.setChecked(false);
                    }

                    // Vibration changes only reach the activity through changeVibration. No other
                    // view in the list depends on this switch, so nothing is recolored.
                    set_vibration.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settingAlarmSetActivity.changeVibration(isChecked);
                        }
                    });
                }
                break;

            case 14:
                //ボリューム
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_volume_set, null);

                TextView volume_title = (TextView) view.findViewById(R.id.custom_listview_volume_set_title);
                volume_title.setText(activity.getString(R.string.setting_alarm_set_volume_title));

                SeekBar volumeBar = (SeekBar)view.findViewById(R.id.custom_listview_volume_seekbar);
                if(volumeBar != null) {
                    // The bar runs from 0 to 100, so the stored volume is scaled by 100 and
                    // rounded. A volume of 0.456 shows as 46, and 0.5 shows as 50.
                    volumeBar.setMax(100);
                    // The activity is attached before setProgress, so loading the stored value can
                    // reach its onProgressChanged with fromUser false whenever it differs from the
                    // bar's current progress.
                    volumeBar.setOnSeekBarChangeListener(settingAlarmSetActivity);
                    if(item != null) {
                        volumeBar.setProgress(Math.round(item.getVolume() * 100));
                    }
                }
                break;

            case 15:
                //イラスト見出し
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title6 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                header_title6.setText(activity.getString(R.string.setting_alarm_set_illust_title));
                break;

            case 16:
                //イラスト
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_illust, null);
                TextView illust_title = (TextView) view.findViewById(R.id.custom_listview_illust_title);
                illust_title.setText(activity.getString(R.string.setting_alarm_set_illust_set_title));

                Bitmap bmp = null;

                // The illustration is looked up by the alarm's illustNo. When no row matches, the
                // image view keeps whatever the layout defines.
                RealmResults<IllustData> illust_result = VariableClass.getRealm(view.getContext()).where(IllustData.class).equalTo("illustNo", item.getIllustNo()).findAll();

                if(illust_result.size() > 0){

                    ImageView  image_faceNormal = (ImageView) view.findViewById(R.id.custom_listview_illust_content);
                    // Raw image bytes are read for the first matching illustration; the image view
                    // is looked up first so it can be filled after decoding.
                    byte[] imgBuffer = VariableClass.readBytesFromIllustFile(illust_result.get(0),false,view.getContext());

                    if(imgBuffer != null) {
                        // decodeByteArray returns null for bytes it cannot decode, and bmp also
                        // stays null when the read returns null. In either case setImageBitmap
                        // receives null and the view shows no bitmap.
                        bmp = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length);
                    }

                    if( image_faceNormal != null) {
                        image_faceNormal.setImageBitmap(bmp);
                    }

                }
                break;

            case 17:
                //イラスト以下の余白
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                ((TextView) view.findViewById(R.id.custom_listview_header_title)).setText("");
                break;

            default:
                // Positions outside 0 to 17 fall through to here. Since view is still null, they
                // get the same blank header as row 17 rather than a null view.
                if(view == null){
                    //該当なし残り
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                    ((TextView) view.findViewById(R.id.custom_listview_header_title)).setText("");
                }
                break;
        }

        // 設定済みのレイアウトを返却

        return view;
    }

    //クラス変数
    TextView titleTextView1 = null;
    /**
     * Each title field holds the title view of the most recently built voice-slot row. Rows 7 to 9
     * assign them and the row 6 listener reads them, which is why that listener checks each one
     * for null.
     */
    TextView titleTextView2 = null;
    TextView titleTextView3 = null;
    /**
     * Script views of the three voice slots, set by rows 7 to 9. Each one's tag holds the
     * VoiceData id of the script it shows, and the random-voice listener recolors them along with
     * the titles.
     */
    TextView voiceTextView1 = null;
    TextView voiceTextView2 = null;
    TextView voiceTextView3 = null;
}
