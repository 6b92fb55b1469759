/*
 * Builds the settings screen for one alarm as a fixed list of 18 rows, one view per position.
 * Every getView call inflates a fresh layout, fills it from the AlarmSetting held in item, and
 * sends user edits straight to the hosting activity, which must be a SettingAlarmSetActivity. The
 * activity receives them through its text watcher, its seek bar listener and its per-setting
 * change methods. Rows 7 to 9 look up the chosen voices in Realm and switch to translation layouts
 * when the shared preference flag is 1. Row 16 loads the illustration bitmap. The six TextView
 * fields keep the voice rows' views so that the random-voice switch in row 6 can recolor them
 * after they have been built.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Adapter for the alarm settings list. Row content comes from item, not from getItem, and every
 * listener it installs calls back into the activity passed to the constructor.
 */
public class SettingAlarmSetAdapter extends BaseAdapter {

    // セル数定義
    private final int CELL_COUNT=18;

    /**
     * Used for inflating rows, reading strings and shared preferences, and, after the cast in
     * getView, as the target of every row listener.
     */
    private Activity activity = null;

    /**
     * The alarm whose stored values fill every row. getView only reads it and never writes to it:
     * each change goes to the activity through the listeners, so a rebuilt row shows whatever this
     * object holds at that moment.
     */
    AlarmSetting item;

    /**
     * Loaded once in the constructor and applied only to the voice script text in the untranslated
     * layouts of rows 7 to 9.
     */
    private Typeface fontHeavy;


    // レイアウト用View
    TextView titleTextView1;
    /**
     * With titleTextView1, these hold the title views from the most recent build of voice rows 7,
     * 8 and 9. They stay null until those rows are created, which is why the row 6 switch listener
     * checks each one before recoloring it.
     */
    TextView titleTextView2;
    TextView titleTextView3;

    /**
     * Script text views of voice rows 7 to 9, kept for the same recoloring. Each one carries the
     * matching VoiceData id as its tag.
     */
    TextView voiceTextView1;
    TextView voiceTextView2;
    TextView voiceTextView3;

    /**
     * コンストラクタ
     *
     * @param activity
     */
    public SettingAlarmSetAdapter(Activity activity, AlarmSetting item) {
        Log.d("listチェック","コンストラクタ");
        VariableClass.dbg(activity.getApplicationContext());
        // The voice view references start empty. Only getView for positions 7 to 9 fills them.
        titleTextView1 = null;
        titleTextView2 = null;
        titleTextView3 = null;
        voiceTextView1 = null;
        voiceTextView2 = null;
        voiceTextView3 = null;

        this.activity = activity;
        this.item = item;

        // The typeface is fetched here once rather than in getView, because the voice rows are
        // re-inflated on every getView call.
        fontHeavy = VariableClass.getFontHeavyTypeface(activity.getApplicationContext());
    }

    /**
     * Drops the adapter's view, activity, alarm and typeface references when the object is
     * finalized, after the superclass finalizer has run.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        titleTextView1 = null;
        titleTextView2 = null;
        titleTextView3 = null;
        voiceTextView1 = null;
        voiceTextView2 = null;
        voiceTextView3 = null;

        activity = null;
        this.item = null;

        fontHeavy = null;
    }

    /**
     * 項目数を返す
     */
    @Override
    public int getCount() {
        // Always 18, whatever alarm is shown. The row structure does not depend on the data.
        return CELL_COUNT;
    }

    /**
     * 指定場所のオブジェクトを返す
     * ここでは使用していない
     */
    @Override
    public Object getItem(int position) {
        // Returns the row count constant for every position, so callers get no per-row object from
        // this method.
        return CELL_COUNT;
    }

    /**
     * 指定場所のオブジェクトのIDを返す
     * @param position
     * @return ID
     */
    @Override
    public long getItemId(int position) {
        // Every position reports the id of the single alarm being edited, so all 18 rows share one
        // ID. Requires item to be non-null.
        return item.getId();
    }

    /**
     * 指定場所のViewを返す
     * ListViewから参照されます
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SettingAlarmSetActivity set;

        // getView depends on this cast: an activity of any other type throws ClassCastException
        // here. The reference is captured by every anonymous listener below, so changes reach the
        // activity that built the row.
        set = (SettingAlarmSetActivity) activity;

        // 翻訳フラグの取得
        SharedPreferences pref = activity.getSharedPreferences(
                activity.getResources().getString(R.string.shared_preferences_main_key),
                Context.MODE_PRIVATE);
        // Reads the translation flag, which is 0 when the key has never been stored. Only the
        // value 1 selects the translation layouts in rows 7 to 9. Any other value uses the plain
        // layouts.
        int tflg = pref.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        // Each case inflates a new view and overwrites convertView, so a recycled row is never
        // reused. This means a listener attached in an earlier call can never fire on a row built
        // for a different position, at the cost of one inflation per call.
        switch (position) {
            case 0:{
                // 単独タイトル
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                // Positions 0, 2, 5, 10, 12, 15 and 17 all use this same header layout and differ
                // only in the string shown.
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText(activity.getString(R.string.setting_alarm_set_name));
                break;
            }
            case 1:{
                // アラーム名
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_alarm_name, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_illust_title);
                tx.setText(activity.getString(R.string.setting_alarm_set_name2));

                // The alarm name starts from item.getName(). The text is set before the activity's
                // watcher is attached, so this initial fill is not reported to the activity as an
                // edit.
                EditText alarmTitle = convertView.findViewById(R.id.custom_listview_alarm_title_edit);
                if(alarmTitle != null) {

                    alarmTitle.setText(item.getName());
                }
                // The activity is registered as the TextWatcher, so each keystroke in the name
                // field reaches it directly. The adapter keeps no copy of the typed name.
                if(set != null) alarmTitle.addTextChangedListener(set);

                break;
            }
            case 2:{
                // 単独タイトル
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText(activity.getString(R.string.setting_alarm_set_time_and_repeat));
                break;
            }
            case 3:{
                // 時刻設定のテキスト
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_time_and_repeat, null);
                TextView t = convertView.findViewById(R.id.custom_listview_voice_random_title);
                t.setText(activity.getString(R.string.setting_alarm_set_time_title));

                TextView setTimeEdit = (TextView)convertView.findViewById(R.id.custom_listview_set_time);
                if(setTimeEdit != null) {
                    // Pads both parts to two digits around the colon string. For example, hour 7
                    // and minute 5 become "07", the colon text, then "05". The values are shown as
                    // stored, with no range check.
                    setTimeEdit.setText(String.format("%02d",item.getHour())+
                            activity.getString(R.string.time_colon)+
                            String.format("%02d",item.getMinute()));
                }

                break;
            }
            case 4:{
                // 曜日リピート周り
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_repeat_week, null);

                ToggleButton tbs = convertView.findViewById(R.id.custom_listview_repeat_toggle_sun);
                if(tbs != null) {
                    // The checked state and the background show the stored weekday here: red means
                    // the day repeats and gray means it does not. The listener below keeps the background in step
                    // with the checked state and passes each change to the activity.
                    if(item.isSunday()) tbs.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbs.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    // The checked state is set before the listener is attached. This keeps the
                    // stored value from being echoed back to set.changeSunday while the row is
                    // being built, so only real user taps are reported.
                    tbs.setChecked(item.isSunday());
                    tbs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            // The adapter forwards the new value but does not update item itself.
                            // A later rebuild of this row shows Sunday from item as it stands
                            // then.
                            set.changeSunday(b);
                        }
                    });
                }
                // Monday through Saturday repeat the Sunday pattern, each with its own view id,
                // item getter and activity change method. A missing button in the layout only
                // skips that one day.
                ToggleButton tbm = convertView.findViewById(R.id.custom_listview_repeat_toggle_mon);
                if(tbm != null) {
                    if(item.isMonday()) tbm.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbm.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    tbm.setChecked(item.isMonday());
                    tbm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            set.changeMonday(b);
                        }
                    });
                }
                ToggleButton tbt = convertView.findViewById(R.id.custom_listview_repeat_toggle_tue);
                if(tbt != null) {
                    if(item.isTuesday()) tbt.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbt.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    tbt.setChecked(item.isTuesday());
                    tbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            set.changeTuesday(b);
                        }
                    });
                }
                ToggleButton tbw = convertView.findViewById(R.id.custom_listview_repeat_toggle_wed);
                if(tbw != null) {
                    if(item.isWednesday()) tbw.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbw.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    tbw.setChecked(item.isWednesday());
                    tbw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            set.changeWednesday(b);
                        }
                    });
                }
                ToggleButton tbth = convertView.findViewById(R.id.custom_listview_repeat_toggle_thur);
                if(tbth != null) {
                    if(item.isThursday()) tbth.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbth.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    tbth.setChecked(item.isThursday());
                    tbth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            set.changeThursday(b);
                        }
                    });
                }
                ToggleButton tbf = convertView.findViewById(R.id.custom_listview_repeat_toggle_fri);
                if(tbf != null) {
                    if(item.isFriday()) tbf.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbf.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    tbf.setChecked(item.isFriday());
                    tbf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            set.changeFriday(b);
                        }
                    });
                }
                ToggleButton tbsa = convertView.findViewById(R.id.custom_listview_repeat_toggle_sat);
                if(tbsa != null) {
                    if(item.isSaturday()) tbsa.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    else tbsa.setBackgroundDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    tbsa.setChecked(item.isSaturday());
                    tbsa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b) compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            else compoundButton.setBackground(ContextCompat.getDrawable(compoundButton.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            set.changeSaturday(b);
                        }
                    });
                }

                break;
            }
            case 5:{
                // 単独タイトル
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText(activity.getString(R.string.setting_alarm_set_voice_title));
                break;
            }
            case 6:{
                // ランダムボイス等のテキスト / ランダムON-OFFスイッチ
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_random, null);
                TextView t = convertView.findViewById(R.id.custom_listview_switch_voice_random_title);
                t.setText(activity.getString(R.string.setting_alarm_set_voice_random_title));

                Switch s = convertView.findViewById(R.id.custom_listview_switch_voice_random);
                if(s != null) {

                    // The switch takes the stored random-voice state before its listener is
                    // attached, so building the row neither recolors the voice rows nor calls
                    // changeRandomVoice.
                    if (item.isVoiceRandom()) s.setChecked(true);
                    else s.setChecked(false);

                    s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Recolors only the voice-row views that already exist. Random on
                            // grays the three titles and scripts, and random off restores
                            // alarmDefault. The translation text views are not kept in fields, so
                            // they keep the gray set in getView, which is the same color in both
                            // states.
                            int setColor;
                            if(b){
                                setColor = ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray);
                                if(titleTextView1 != null) titleTextView1.setTextColor(setColor);
                                if(titleTextView2 != null) titleTextView2.setTextColor(setColor);
                                if(titleTextView3 != null) titleTextView3.setTextColor(setColor);
                                if(voiceTextView1 != null) voiceTextView1.setTextColor(setColor);
                                if(voiceTextView2 != null) voiceTextView2.setTextColor(setColor);
                                if(voiceTextView3 != null) voiceTextView3.setTextColor(setColor);
                            }
                            else{
                                setColor = ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault);
                                if(titleTextView1 != null) titleTextView1.setTextColor(setColor);
                                if(titleTextView2 != null) titleTextView2.setTextColor(setColor);
                                if(titleTextView3 != null) titleTextView3.setTextColor(setColor);
                                if(voiceTextView1 != null) voiceTextView1.setTextColor(setColor);
                                if(voiceTextView2 != null) voiceTextView2.setTextColor(setColor);
                                if(voiceTextView3 != null) voiceTextView3.setTextColor(setColor);
                            }
                            // The activity is told about the change after the visible rows have
                            // been recolored.
                            set.changeRandomVoice(b);
                        }
                    });

                }
                break;
            }
            case 7:{
                // ボイス用リスト個別コンテント(VOICE_DATAテーブル参照)
                if(tflg == 1) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate, null);
                    Realm realm=VariableClass.getRealm(convertView.getContext());

                    VoiceData dt = realm.where(VoiceData.class)
                            .equalTo("id",item.getVoice1No())
                            .findFirst();
                    titleTextView1 = (TextView)convertView.findViewById(R.id.custom_listview_voice_set_title);
                    titleTextView1.setText(activity.getString(R.string.setting_alarm_set_voice_set_title1));
                    String jsctext = dt.getJp();
                    voiceTextView1 = (TextView)convertView.findViewById(R.id.custom_listview_voice_content);
                    TextView trans = (TextView) convertView.findViewById(R.id.custom_listview_voice_content_translate);  // 翻訳テキスト
                    trans.setText(jsctext);
                    voiceTextView1.setText(dt.getScript());
                    voiceTextView1.setTag(dt.getId());  // ボイスのIDを保持
                    // Random voice grays the title and the script. Otherwise both use
                    // alarmDefault. The translation line is gray in both branches, so only the
                    // title and script signal the random state.
                    if (item != null) {
                        if (item.isVoiceRandom()) {
                            titleTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            voiceTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            trans.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        } else {
                            titleTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            voiceTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            trans.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        }
                    }
                }else {
                    // Plain mode for voice 1, which uses the heavy typeface and no translation
                    // line. The layout's title view is assumed to exist here, unlike the
                    // null-checked plain layouts of rows 8 and 9.
                    convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set, null);
                    titleTextView1 = (TextView)convertView.findViewById(R.id.custom_listview_voice_set_title);
                    titleTextView1.setText(activity.getString(R.string.setting_alarm_set_voice_set_title1));
                    voiceTextView1 = (TextView)convertView.findViewById(R.id.custom_listview_voice_content);

                    Realm realm=VariableClass.getRealm(convertView.getContext());

                    RealmResults<VoiceData> result;
                    result = realm.where(VoiceData.class)
                            .equalTo("id",item.getVoice1No())
                            .findAll();

                    voiceTextView1.setTypeface(fontHeavy);
                    // The query must match at least one VoiceData, because get(0) on an empty
                    // result throws. If several records share the id, the first in result order is
                    // shown and tagged.
                    voiceTextView1.setText(result.get(0).getScript());
                    voiceTextView1.setTag(result.get(0).getId());  // ボイスのIDを保持
                    if (item != null) {
                        if (item.isVoiceRandom()) {
                            titleTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            voiceTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        } else {
                            titleTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            voiceTextView1.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                        }
                    }

                }

                break;
            }
            case 8:{
                // ボイス用リスト個別コンテント(VOICE_DATAテーブル参照)
                if(tflg == 1) {
                    // Row 8 mirrors row 7 in translation mode, using voice2No and the view ids
                    // ending in 2. It stores its views in titleTextView2 and voiceTextView2 for
                    // the row 6 switch.
                    convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate2, null);
                    Realm realm=VariableClass.getRealm(convertView.getContext());
                    VoiceData dt = realm.where(VoiceData.class)
                            .equalTo("id",item.getVoice2No())
                            .findFirst();
                    titleTextView2 = (TextView)convertView.findViewById(R.id.custom_listview_voice_set_title2);
                    titleTextView2.setText(activity.getString(R.string.setting_alarm_set_voice_set_title2));
                    String jsctext = dt.getJp();
                    voiceTextView2 = (TextView) convertView.findViewById(R.id.custom_listview_voice_content2);
                    TextView trans = (TextView) convertView.findViewById(R.id.custom_listview_voice_content_translate2);  // 翻訳テキスト
                    trans.setText(jsctext);
                    voiceTextView2.setText(dt.getScript());
                    voiceTextView2.setTag(dt.getId());  // ボイスのIDを保持
                    if (item != null) {
                        if (item.isVoiceRandom()) {
                            titleTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            voiceTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            trans.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        } else {
                            titleTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            voiceTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            trans.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        }
                    }
                }else {
                    convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set2, null);
                    titleTextView2 = (TextView)convertView.findViewById(R.id.custom_listview_voice_set_title2);
                    // In plain mode, rows 8 and 9 fill the row only when the title view is found.
                    // Without it, the row is left as inflated and the voice field keeps whatever
                    // view it held before.
                    if(titleTextView2 != null){
                        titleTextView2.setText(activity.getString(R.string.setting_alarm_set_voice_set_title2));
                        voiceTextView2 = (TextView)convertView.findViewById(R.id.custom_listview_voice_content2);

                        Realm realm=VariableClass.getRealm(convertView.getContext());
                        RealmResults<VoiceData> result;
                        result = realm.where(VoiceData.class)
                                .equalTo("id",item.getVoice2No())
                                .findAll();

                        voiceTextView2.setTypeface(fontHeavy);
                        // As in row 7, the first matching VoiceData supplies both the script text
                        // and the id kept in the tag, so a match for voice2No must exist.
                        voiceTextView2.setText(result.get(0).getScript());

                        voiceTextView2.setTag(result.get(0).getId());  // ボイスのIDを保持
                        if(item != null) {
                            if (item.isVoiceRandom()){
                                titleTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                                voiceTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            }else{
                                titleTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                                voiceTextView2.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            }
                        }
                    }

                }

                break;
            }
            case 9:{
                // ボイス用リスト個別コンテント(VOICE_DATAテーブル参照)
                if(tflg == 1) {
                    // Row 9 mirrors row 7 in translation mode, using voice3No and the view ids
                    // ending in 3. It keeps titleTextView3 and voiceTextView3 for later
                    // recoloring.
                    convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate3, null);
                    Realm realm=VariableClass.getRealm(convertView.getContext());
                    VoiceData dt = realm.where(VoiceData.class)
                            .equalTo("id",item.getVoice3No())
                            .findFirst();
                    titleTextView3 = (TextView)convertView.findViewById(R.id.custom_listview_voice_set_title3);
                    titleTextView3.setText(activity.getString(R.string.setting_alarm_set_voice_set_title3));
                    String jsctext = dt.getJp();
                    voiceTextView3 = (TextView)convertView.findViewById(R.id.custom_listview_voice_content3);
                    TextView trans = (TextView) convertView.findViewById(R.id.custom_listview_voice_content_translate3);  // 翻訳テキスト
                    trans.setText(jsctext);
                    voiceTextView3.setText(dt.getScript());
                    voiceTextView3.setTag(dt.getId());  // ボイスのIDを保持
                    if(item != null) {
                        if (item.isVoiceRandom()){
                            titleTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            voiceTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            trans.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        }else{
                            titleTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            voiceTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            trans.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                        }
                    }
                }else {
                    convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set3, null);
                    titleTextView3 = (TextView)convertView.findViewById(R.id.custom_listview_voice_set_title3);
                    if(titleTextView3 != null){
                        titleTextView3.setText(activity.getString(R.string.setting_alarm_set_voice_set_title3));
                        voiceTextView3 = (TextView)convertView.findViewById(R.id.custom_listview_voice_content3);
                        Realm realm=VariableClass.getRealm(convertView.getContext());

                        RealmResults<VoiceData> result;
                        result = realm.where(VoiceData.class)
                                .equalTo("id",item.getVoice3No())
                                .findAll();

                        // Plain mode for voice 3 applies the same heavy typeface and the same
                        // first-match lookup as rows 7 and 8.
                        voiceTextView3.setTypeface(fontHeavy);
                        voiceTextView3.setText(result.get(0).getScript());

                        voiceTextView3.setTag(result.get(0).getId());  // ボイスのIDを保持
                        if(item != null) {
                            if (item.isVoiceRandom()){
                                titleTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                                voiceTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),android.R.color.darker_gray));
                            }else{
                                titleTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                                voiceTextView3.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.alarmDefault));
                            }
                        }
                    }

                }

                break;
            }
            case 10:{
                // 単独タイトル
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText(activity.getString(R.string.setting_alarm_set_snooze_title));
                break;
            }
            case 11:{
                // スヌーズ用コンテント
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_snooze, null);
                TextView t = convertView.findViewById(R.id.custom_listview_snooze_title);
                t.setText(activity.getString(R.string.setting_alarm_set_snooze_title));

                // Snooze is shown as a count followed by a unit string. Zero or any negative value
                // shows the "not set" text instead. For example, 5 becomes "5" followed by the
                // unit, and 0 or -1 show the not-set text.
                int setData = item.getSnooze();

                if(setData<=0) {
                    TextView s = convertView.findViewById(R.id.custom_listview_snooze_content);
                    s.setText(activity.getString(R.string.setting_alarm_set_snooze_not));
                } else {
                    TextView s = convertView.findViewById(R.id.custom_listview_snooze_content);
                    s.setText(Integer.toString(setData)+activity.getString(R.string.setting_alarm_set_snooze_unit));
                }

                break;
            }
            case 12:{
                // 単独タイトル
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText(activity.getString(R.string.setting_alarm_volume_title));
                break;
            }
            case 13:{
                // バイブレーション用スイッチ
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_switch_vibration, null);
                TextView t = convertView.findViewById(R.id.custom_listview_switch_title);
                t.setText(activity.getString(R.string.setting_alarm_set_vibration_title));
                Switch swtch = convertView.findViewById(R.id.custom_listview_switch_vibration);

                if(item != null && swtch != null) {
                    if(item.isVibration()) swtch.setChecked(true);
                    else swtch.setChecked(false);
                    swtch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            set.changeVibration(b);
                        }
                    });
                }
                break;
            }
            case 14:{
                // ボリューム用コンテント / シークバー
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_volume_set, null);
                TextView t = convertView.findViewById(R.id.custom_listview_volume_set_title);
                t.setText(activity.getString(R.string.setting_alarm_set_volume_title));
                SeekBar bar = convertView.findViewById(R.id.custom_listview_volume_seekbar);
                if(bar != null){
                    // The bar runs from 0 to 100, while the stored volume is a float scaled to
                    // that range. For example, 0.75 gives 75, and 0.333 rounds to 33.
                    bar.setMax(100);
                    // Unlike the toggles and switches, the listener is attached before the
                    // progress is set. The activity's onProgressChanged can therefore see the
                    // initial value being applied, with fromUser set to false.
                    bar.setOnSeekBarChangeListener(set);
                    if(item != null) {
                        bar.setProgress(Math.round(item.getVolume() * 100.f));
                    }
                }
                break;
            }
            case 15:{
                // 単独タイトル
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText(activity.getString(R.string.setting_alarm_set_illust_title));
                break;
            }
            case 16:{
                // イラスト用コンテント
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_illust, null);
                TextView t = convertView.findViewById(R.id.custom_listview_illust_title);
                t.setText(activity.getString(R.string.setting_alarm_set_illust_set_title)); // コンテントタイトル用文章のセット
                Realm realm=VariableClass.getRealm(convertView.getContext());

                RealmResults<IllustData> result;
                // The illustration is looked up by illustNo rather than by id. When nothing
                // matches, the image view keeps whatever the layout defines, and no bitmap is
                // read.
                result = realm.where(IllustData.class)
                        .equalTo("illustNo",item.getIllustNo())
                        .findAll();

                if(result.size() > 0) {
                    ImageView v = convertView.findViewById(R.id.custom_listview_illust_content);

                    IllustData dt = result.get(0);
                    // The bitmap is read through VariableClass for the first matching record. It
                    // is attached only if the layout contains the image view.
                    Bitmap resizeBitmap = VariableClass.readBitmapFromIllustFile(dt,false,activity);
                    if(v != null) v.setImageBitmap(resizeBitmap);  // Bitmapのセット
                }

                break;
            }
            // Position 17, and any position outside 0 to 16, becomes an empty header that serves
            // as spacing at the end of the list.
            case 17:
            default:{
                // 余白ヘッダー
                convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView tx = convertView.findViewById(R.id.custom_listview_header_title);
                tx.setText("");
                break;
            }
        }

        // Always a newly inflated view for the requested position. The recycled view passed in is
        // never returned.
        return convertView;
    }
}
