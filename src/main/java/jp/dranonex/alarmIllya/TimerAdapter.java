/*
 * Builds the four rows of the timer settings list: row 0 holds a switch that turns random voice on
 * or off, and rows 1 to 3 each show the voice chosen for one of three timer slots. The stored
 * TimerSetting record supplies the switch state and the three voice numbers. Each number is looked
 * up as a VoiceData to get its script, and a second, translated line is added when the translate
 * flag in shared preferences is 1. The randomSwitchOn field and the saved row views link the rows:
 * the switch's listener grays out or restores the voice rows already built and writes the new
 * state back to the database.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.dranonex.alarmIllya.dataModel.TimerSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

/*
 * Timer(設定)画面のリストビューアダプター
 * Timer画面で使用する
 *
 *   1.タイマーランダム
 *   2.Voice①
 *   3.Voice②
 *   4.Voice③
 *
 */

public class TimerAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private TimerSetting timerSetting;
    /**
     * Shared between rows: set when row 0 is built or its switch changes, and read by rows 1 to 3
     * to choose gray or normal colors. It starts false, so voice rows built before row 0 has been
     * drawn once get normal colors.
     */
    private boolean randomSwitchOn = false;
    /**
     * Each field holds the views of the most recently built row for its slot. getView replaces
     * them whenever it builds that row again, and the switch listener recolors whatever they hold,
     * skipping a slot that is still null because its row has not been built.
     */
    private TextView voice1TitleTextView,voice1ScriptTextView,voice2TitleTextView,voice2ScriptTextView,
            voice3TitleTextView,voice3ScriptTextView;
    /**
     * Set only when the translate layout is used, since the plain layouts have no translation
     * line; each stays null until its row is built in that mode.
     */
    private TextView voiceTextView1translate,voiceTextView2translate,voiceTextView3translate;
    /**
     * Loaded once here and applied to every script line, so getView does not load the typeface for
     * each row.
     */
    private Typeface fontHeavy;
    List<VariableClass.TransStructure> transList;

    /**
     * The context is used for resources, inflation and database access, and the activity only for
     * its shared preferences. The setting record and the translation list are both loaded here, so
     * they are ready before the list asks for any row.
     */
    public TimerAdapter(Context context, Activity activity) {
        VariableClass.dbg(context);
        this.context = context;
        this.activity = activity;
        this.fontHeavy = VariableClass.getFontHeavyTypeface(this.context);

        //TimerSettingデータの取得
        updateData();

        // Read once per adapter, so changes to the translation scripts after construction show
        // only in a new adapter.
        transList = VariableClass.getTranslateScript(this.context);
    }

    /**
     * Replaces the cached TimerSetting with the first stored record. getView reads the random flag
     * and the three voice numbers from this object, so a record must exist before the list is
     * drawn. The switch listener writes through its own query and does not call this.
     */
    public void updateData() {

        timerSetting = VariableClass.getRealm(this.context).where(TimerSetting.class).findFirst();
    }


    /**
     * Fixed at four, matching the switch row and the three voice slots that getView builds.
     */
    @Override
    public int getCount() {
        return 4; //リストビューの項目数
    }

    /**
     * Rows carry no data object; getView builds each one from the adapter's fields and the
     * database, so null is returned here and an id of 0 below for every position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A new view is built on every call. The recycled view passed in is only the starting value
     * and is replaced by a freshly inflated layout in every case. The translate flag is read again
     * on each call, so a change in preferences shows on the next redraw without a new adapter.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View alarmItem = view;
        // Mode 0 is Context.MODE_PRIVATE; the preferences file name and the key read below both
        // come from string resources.
        final SharedPreferences data = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), 0);
        // Only the value 1 selects the layouts with a translation line. The default 0, used when
        // the key is absent, and any other value select the plain layouts.
        int translateFlag = data.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag),0);

        switch (position) {
            case 0:

                //アラームランダムボイス
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With no parent given, the layout attributes on the row's root are not applied,
                // and the list gives the row default layout parameters.
                alarmItem = layoutInflater.inflate(R.layout.custom_listview_timer_random, null);

                TextView randomTitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_random_title);
                randomTitleTextView.setText(context.getString(R.string.timer_random_title));

                Switch voiceSwitch = (Switch) alarmItem.findViewById(R.id.custom_listview_timer_random_switch);
                // Row 0 is inflated fresh on every call, so the switch takes the stored setting
                // here. Rows 1 to 3 read this field to pick their colors, so it must be set before
                // they are built.
                voiceSwitch.setChecked(timerSetting.isRandomVoice());
                randomSwitchOn = voiceSwitch.isChecked();

                // The listener is attached after setChecked above, so restoring the stored state
                // does not fire it and does not write to the database. Only a later change of the
                // switch reaches this code.
                voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Rows 1 to 3 may already be on screen, so the title, script and translation
                        // views of the rows built so far are recolored here directly instead of
                        // waiting for a new getView pass.
                        randomSwitchOn = isChecked;

                        //色を灰色表示
                        if (randomSwitchOn) {

                            if (voice1TitleTextView != null) voice1TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));
                            if (voice2TitleTextView != null) voice2TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));
                            if (voice3TitleTextView != null) voice3TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));

                            if (voice1ScriptTextView != null) voice1ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));
                            if (voice2ScriptTextView != null) voice2ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));
                            if (voice3ScriptTextView != null) voice3ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));

                            if (voiceTextView1translate != null) voiceTextView1translate.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));
                            if (voiceTextView2translate != null) voiceTextView2translate.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));
                            if (voiceTextView3translate != null) voiceTextView3translate.setTextColor(ContextCompat.getColor(compoundButton.getContext(), android.R.color.darker_gray));

                        } else {

                            if (voice1TitleTextView != null) voice1TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault));
                            if (voice2TitleTextView != null) voice2TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault));
                            if (voice3TitleTextView != null) voice3TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault));

                            if (voice1ScriptTextView != null) voice1ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault));
                            if (voice2ScriptTextView != null) voice2ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault));
                            if (voice3ScriptTextView != null) voice3ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.alarmDefault));

                            // When the switch is off, translation lines go back to cancel_gray
                            // rather than alarmDefault, the same colors a voice row gets when it
                            // is first built with the switch off.
                            if (voiceTextView1translate != null) voiceTextView1translate.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.cancel_gray));
                            if (voiceTextView2translate != null) voiceTextView2translate.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.cancel_gray));
                            if (voiceTextView3translate != null) voiceTextView3translate.setTextColor(ContextCompat.getColor(compoundButton.getContext(), R.color.cancel_gray));

                        }

                        // The new state is written inside a write transaction on a freshly queried
                        // record, which shadows the cached field. Begin, query and commit each go
                        // through a separate getRealm call, and all three must reach the same
                        // Realm for the setter to run inside the open transaction.
                        VariableClass.getRealm(context).beginTransaction();
                        TimerSetting timerSetting = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
                        timerSetting.setRandomVoice(isChecked);
                        VariableClass.getRealm(context).commitTransaction();

                    }
                });

                break;

            // Slot 1 uses the first stored voice number. Slots 2 and 3 repeat these steps with
            // their own layouts, view ids, fields and voice numbers.
            case 1:
                //アラームボイス1(英文or日本語)
                if(translateFlag==1){//日本語モードの時
                    // Translate mode inflates the layout that has an extra translation line below
                    // the script.
                    LayoutInflater layoutInflater1 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    alarmItem = layoutInflater1.inflate(R.layout.custom_listview_timer_voice_translate, null);

                    voice1TitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_title);
                    voice1TitleTextView.setText(context.getString(R.string.timer_voice1));

                    // Looks up the voice whose id equals the slot's stored number. The script line
                    // below dereferences the result, so a matching VoiceData must exist.
                    VoiceData voiceData = VariableClass.getRealm(this.context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice1No()).findFirst();

                    voice1ScriptTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script);
                    voice1ScriptTextView.setText(voiceData.getScript());

                    //フォントを変更する
                    voice1ScriptTextView.setTypeface(fontHeavy);

                    //メニュー日本語を取得
                    String honyaku="";
                    // A linear scan that takes the script of the first entry whose voiceNo equals
                    // the voice id. For example, with entries numbered 3, 12 and 12 and a voice id
                    // of 12, the second entry's script is used and the scan stops. With no match,
                    // the translation line stays empty.
                    for(int i=0;i<transList.size();i++){
                        if(voiceData.getId()==transList.get(i).voiceNo){
                            honyaku=transList.get(i).script;
                            break;
                        }
                    }
                    // Kept in a field so the switch listener can recolor this line later without
                    // rebuilding the row.
                    voiceTextView1translate = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script_translate);
                    voiceTextView1translate.setText(honyaku);
                    // With the switch on, all three lines turn gray. Otherwise title and script
                    // take alarmDefault and the translation cancel_gray, the same colors the
                    // listener applies.
                    if (randomSwitchOn) {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        voiceTextView1translate.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));

                    } else {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        voiceTextView1translate.setTextColor(ContextCompat.getColor(context, R.color.cancel_gray));

                    }

                }else{//英文モードの時
                    // English mode uses the plain layout, which has no translation view, so
                    // voiceTextView1translate is left as it was.
                    LayoutInflater layoutInflater1 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    alarmItem = layoutInflater1.inflate(R.layout.custom_listview_timer_voice, null);

                    voice1TitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_title);
                    voice1TitleTextView.setText(context.getString(R.string.timer_voice1));

                    VoiceData voiceData = VariableClass.getRealm(this.context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice1No()).findFirst();

                    voice1ScriptTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script);
                    voice1ScriptTextView.setText(voiceData.getScript());

                    //フォントを変更する
                    voice1ScriptTextView.setTypeface(fontHeavy);

                    // Only title and script are colored here, since this layout has no translation
                    // line.
                    if (randomSwitchOn) {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));

                    } else {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));

                    }
                }
                break;

            case 2:
                //アラームボイス2(英文or日本語)
                if(translateFlag==1){//日本語モードの時
                    LayoutInflater layoutInflater1 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    alarmItem = layoutInflater1.inflate(R.layout.custom_listview_timer_voice_translate2, null);

                    voice2TitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_title2);
                    voice2TitleTextView.setText(context.getString(R.string.timer_voice2));

                    // Reads the second stored voice number. If it equals slot 1's number, both
                    // rows show the same script and translation.
                    VoiceData voiceData = VariableClass.getRealm(this.context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice2No()).findFirst();

                    voice2ScriptTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script2);
                    voice2ScriptTextView.setText(voiceData.getScript());

                    //フォントを変更する
                    voice2ScriptTextView.setTypeface(fontHeavy);

                    //メニュー日本語を取得
                    String honyaku="";
                    // The same first-match lookup as slot 1; an empty transList leaves the
                    // translation blank.
                    for(int i=0;i<transList.size();i++){
                        if(voiceData.getId()==transList.get(i).voiceNo){
                            honyaku=transList.get(i).script;
                            break;
                        }
                    }
                    voiceTextView2translate = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script_translate2);
                    voiceTextView2translate.setText(honyaku);

                    // Uses the same gray-or-normal rule as slot 1, keyed on randomSwitchOn as it
                    // stood when this row was built.
                    if(randomSwitchOn){
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voiceTextView2translate.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));

                    }else{
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voiceTextView2translate.setTextColor(ContextCompat.getColor(context,R.color.cancel_gray));

                    }

                }else{//英文モードの時
                    // The plain layout for slot 2; voiceTextView2translate keeps whatever it held
                    // before.
                    LayoutInflater layoutInflater1 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    alarmItem = layoutInflater1.inflate(R.layout.custom_listview_timer_voice2, null);

                    voice2TitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_title2);
                    voice2TitleTextView.setText(context.getString(R.string.timer_voice2));

                    VoiceData voiceData = VariableClass.getRealm(this.context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice2No()).findFirst();

                    voice2ScriptTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script2);
                    voice2ScriptTextView.setText(voiceData.getScript());

                    //フォントを変更する
                    voice2ScriptTextView.setTypeface(fontHeavy);

                    // Only title and script are colored, matching the views this layout provides.
                    if(randomSwitchOn){
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));

                    }else{
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));

                    }
                }

                break;

            case 3:
                //アラームボイス3(英文or日本語)
                if(translateFlag==1){//日本語モードの時

                    LayoutInflater layoutInflater1 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    alarmItem = layoutInflater1.inflate(R.layout.custom_listview_timer_voice_translate3, null);

                    voice3TitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_title3);
                    voice3TitleTextView.setText(context.getString(R.string.timer_voice3));

                    // Reads the third stored voice number, with the same need for a matching
                    // VoiceData as the other slots.
                    VoiceData voiceData = VariableClass.getRealm(this.context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice3No()).findFirst();

                    voice3ScriptTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_voice_content3);
                    voice3ScriptTextView.setText(voiceData.getScript());

                    //フォントを変更する
                    voice3ScriptTextView.setTypeface(fontHeavy);

                    //メニュー日本語を取得
                    String honyaku="";
                    // The same first-match lookup again; a voice id missing from transList gives
                    // an empty translation line.
                    for(int i=0;i<transList.size();i++){
                        if(voiceData.getId()==transList.get(i).voiceNo){
                            honyaku=transList.get(i).script;
                            break;
                        }
                    }
                    voiceTextView3translate = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_script_translate3);
                    voiceTextView3translate.setText(honyaku);

                    // The same coloring rule as the other slots, with the translation line
                    // included.
                    if(randomSwitchOn){
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voiceTextView3translate.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));

                    }else{
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voiceTextView3translate.setTextColor(ContextCompat.getColor(context,R.color.cancel_gray));

                    }

                }else{//英文モードの時

                    // The plain layout for slot 3; its script view is found under the same id as
                    // in the translate layout above.
                    LayoutInflater layoutInflater1 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    alarmItem = layoutInflater1.inflate(R.layout.custom_listview_timer_voice3, null);

                    voice3TitleTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_timer_voice_title3);
                    voice3TitleTextView.setText(context.getString(R.string.timer_voice3));

                    VoiceData voiceData = VariableClass.getRealm(this.context).where(VoiceData.class).equalTo("id", timerSetting.getTimerVoice3No()).findFirst();

                    voice3ScriptTextView = (TextView) alarmItem.findViewById(R.id.custom_listview_voice_content3);
                    voice3ScriptTextView.setText(voiceData.getScript());

                    //フォントを変更する
                    voice3ScriptTextView.setTypeface(fontHeavy);

                    // As in the other plain layouts, only title and script are colored.
                    if(randomSwitchOn){
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));

                    }else{
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));

                    }
                }


                break;

            default:
                //ヘッダのタイトル
                LayoutInflater layoutInflater3 = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                alarmItem = layoutInflater3.inflate(R.layout.custom_listview_timer_title, null);
                break;
        }

        // The list shows whatever view is returned here. Because a new one is inflated on every
        // call, scrolling a voice row back into view rebuilds it and reassigns the slot fields
        // that the switch listener recolors.
        return alarmItem;
    }

}
