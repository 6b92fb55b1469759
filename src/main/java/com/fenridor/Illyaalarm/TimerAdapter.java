/*
 * Feeds a four-row list for the timer voice screen. Row 0 is a switch that turns random voice
 * selection on or off, and rows 1 to 3 show the title and script of the three voices named in the
 * stored TimerSetting, with a translation line when the translate preference is 1. The
 * TimerSetting is loaded from Realm at construction and again by updateData, and each getView call
 * inflates a new row. Row 0 records the switch state in randomSwitchOn, which rows 1 to 3 read to
 * choose gray or normal colors. Its listener recolors the voice views kept from the last binding
 * and writes the new state back to Realm.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.TimerSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;

public class TimerAdapter extends BaseAdapter {
    private Context context = null;
    private Typeface fontHeavy = null;
    /**
     * Each voiceN field holds the view from the most recent binding of row N, so the switch
     * listener can recolor that row in place. The fields stay null until their row is first bound,
     * which is why the listener checks each one for null. The Jp translation fields are set only
     * when a row is bound with the translation layout.
     */
    private TextView voice1TitleTextView;
    private TextView voice2TitleTextView;
    private TextView voice3TitleTextView;
    private TextView voice1ScriptTextView;
    private TextView voice2ScriptTextView;
    private TextView voice3ScriptTextView;
    private TextView voice1JpScriptTextView;
    private TextView voice2JpScriptTextView;
    private TextView voice3JpScriptTextView;
    /**
     * Mirrors the random-voice switch. It is set when row 0 is bound and again on each toggle, and
     * rows 1 to 3 read it when they are bound. A voice row bound before row 0 therefore sees the
     * initial false and is drawn in the normal colors.
     */
    private boolean randomSwitchOn = false;
    private Activity activity = null;

    /**
     * Fixed at four rows: the switch row plus the three voice rows, matching cases 0 to 3 in
     * getView.
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Rows are built from the fields and from Realm, not from item objects. Callers get null from
     * getItem and 0 from getItemId for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * First TimerSetting row in Realm. getView reads the random flag and the three voice numbers
     * from it, so a TimerSetting must exist before any row is bound.
     */
    private TimerSetting timerSetting;

    /**
     * The Context is used for inflating, resources and Realm. The Activity is used only to open
     * shared preferences in getView. The setting is loaded here, so getView can be called right
     * after construction.
     */
    public TimerAdapter(Context context,Activity activity){
        VariableClass.dbg(context);
        this.context = context;
        this.activity = activity;
        this.fontHeavy = VariableClass.getFontHeavyTypeface(context);
        updateData();
    }

    /**
     * Re-queries the first TimerSetting. Rows bound after this call use whatever setting is stored
     * at that moment.
     */
    public void updateData(){
        timerSetting = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
    }

    /**
     * Builds the row for index from scratch on every call instead of reusing convertView. As a
     * side effect, it stores the voice views in fields so later switch toggles can reach them.
     */
    public View getView(int index, View convertView, ViewGroup parent){
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE
        );
        // A stored value of 1 selects the layouts with a translation line under each script. A
        // missing key yields 0, and 0 or any other value selects the plain layouts, where the
        // script is set in the heavy font.
        int translateFlag = preferences.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag),0);
        View view;
        switch (index){
            case 0:
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root, so the layout's root layout parameters are not
                // resolved against the list.
                view = inflater.inflate(R.layout.custom_listview_timer_random,null);
                TextView randomTitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_random_title);
                randomTitleTextView.setText(context.getString(R.string.timer_random_title));
                Switch randomSwitch = (Switch) view.findViewById(R.id.custom_listview_timer_random_switch);
                // The switch starts from the stored flag, and randomSwitchOn is copied from it
                // before the listener is attached. Because of that order, this setChecked does not
                // trigger the listener or write back to Realm.
                randomSwitch.setChecked(timerSetting.isRandomVoice());
                randomSwitchOn = randomSwitch.isChecked();
                randomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // This recolors the voice rows, translation lines included, that are already
                        // bound; rows drawn later pick their colors from randomSwitchOn when they
                        // are bound.
                        randomSwitchOn = b;
                        if(randomSwitchOn){
                            if(voice1TitleTextView != null) voice1TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice2TitleTextView != null) voice2TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice3TitleTextView != null) voice3TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));

                            if(voice1ScriptTextView != null) voice1ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice2ScriptTextView != null) voice2ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice3ScriptTextView != null) voice3ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice1JpScriptTextView != null) voice1JpScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice2JpScriptTextView != null) voice2JpScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                            if(voice3JpScriptTextView != null) voice3JpScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),android.R.color.darker_gray));
                        } else {
                            if(voice1TitleTextView != null) voice1TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.alarmDefault));
                            if(voice2TitleTextView != null) voice2TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.alarmDefault));
                            if(voice3TitleTextView != null) voice3TitleTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.alarmDefault));

                            if(voice1ScriptTextView != null) voice1ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.alarmDefault));
                            if(voice2ScriptTextView != null) voice2ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.alarmDefault));
                            if(voice3ScriptTextView != null) voice3ScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.alarmDefault));
                            if(voice1JpScriptTextView != null) voice1JpScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.cancel_gray));
                            if(voice2JpScriptTextView != null) voice2JpScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.cancel_gray));
                            if(voice3JpScriptTextView != null) voice3JpScriptTextView.setTextColor(ContextCompat.getColor(compoundButton.getContext(),R.color.cancel_gray));
                        }
                        // Each toggle writes the new flag to the stored TimerSetting inside a
                        // Realm write transaction, re-fetching the object after beginTransaction.
                        // Realm rejects changes to a managed object made outside a transaction, so
                        // the begin and commit calls must surround the setter.
                        VariableClass.getRealm(context).beginTransaction();
                        TimerSetting timerSetting = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
                        timerSetting.setRandomVoice(b);
                        VariableClass.getRealm(context).commitTransaction();
                    }
                });
                break;
            case 1:
                // Translation layout for voice 1. With random on, the title, script and
                // translation line all turn darker gray. With random off, the title and script
                // take alarmDefault and the translation line takes cancel_gray, the same colors
                // the switch listener applies.
                if(translateFlag == 1) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.custom_listview_timer_voice_translate,null);
                    voice1TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title);
                    voice1TitleTextView.setText(context.getString(R.string.timer_voice1));
                    // Finds the VoiceData whose id equals the setting's first voice number.
                    // Realm's findFirst returns null when no row matches, so the number must name
                    // a stored voice or the getScript call below throws.
                    VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class)
                            .equalTo("id",timerSetting.getTimerVoice1No())
                            .findFirst();
                    voice1ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script);
                    voice1ScriptTextView.setText(voiceData.getScript());
                    String jp = voiceData.getJp();
                    voice1JpScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script_translate);
                    voice1JpScriptTextView.setText(jp);

                    if(randomSwitchOn){
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice1JpScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                    }else {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice1JpScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.cancel_gray));
                    }
                }else{
                    // Plain layout for voice 1. Only the title and script are bound, and the
                    // script alone gets the heavy typeface, which the translation branch does not
                    // apply.
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.custom_listview_timer_voice,null);
                    voice1TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title);
                    voice1TitleTextView.setText(context.getString(R.string.timer_voice1));
                    VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class)
                            .equalTo("id",timerSetting.getTimerVoice1No())
                            .findFirst();
                    voice1ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script);
                    voice1ScriptTextView.setText(voiceData.getScript());
                    voice1ScriptTextView.setTypeface(fontHeavy);
                    if(randomSwitchOn){
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                    }else {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                    }
                }
                break;
            // Second voice row. It follows the same two branches as row 1, using the layouts and
            // view ids ending in 2 and getTimerVoice2No.
            case 2:
                if(translateFlag == 1) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.custom_listview_timer_voice_translate2,null);
                    voice2TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title2);
                    voice2TitleTextView.setText(context.getString(R.string.timer_voice2));
                    VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class)
                            .equalTo("id",timerSetting.getTimerVoice2No())
                            .findFirst();
                    voice2ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script2);
                    voice2ScriptTextView.setText(voiceData.getScript());
                    String jp = voiceData.getJp();
                    voice2JpScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script_translate2);
                    voice2JpScriptTextView.setText(jp);

                    if(randomSwitchOn){
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice2JpScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                    }else {
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice2JpScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.cancel_gray));
                    }
                }else{
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.custom_listview_timer_voice2,null);
                    voice2TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title2);
                    voice2TitleTextView.setText(context.getString(R.string.timer_voice2));
                    VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class)
                            .equalTo("id",timerSetting.getTimerVoice2No())
                            .findFirst();
                    voice2ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script2);
                    voice2ScriptTextView.setText(voiceData.getScript());
                    voice2ScriptTextView.setTypeface(fontHeavy);
                    if(randomSwitchOn){
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                    }else {
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                    }
                }
                break;
            // Third voice row, with the same two branches as rows 1 and 2 using getTimerVoice3No.
            // Its script view id is custom_listview_voice_content3 in both layouts, not a _script3
            // id.
            case 3:
                if(translateFlag == 1) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.custom_listview_timer_voice_translate3,null);
                    voice3TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title3);
                    voice3TitleTextView.setText(context.getString(R.string.timer_voice3));
                    VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class)
                            .equalTo("id",timerSetting.getTimerVoice3No())
                            .findFirst();
                    voice3ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_voice_content3);
                    voice3ScriptTextView.setText(voiceData.getScript());
                    String jp = voiceData.getJp();
                    voice3JpScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script_translate3);
                    voice3JpScriptTextView.setText(jp);

                    if(randomSwitchOn){
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice3JpScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                    }else {
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice3JpScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.cancel_gray));
                    }
                }else{
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.custom_listview_timer_voice3,null);
                    voice3TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title3);
                    voice3TitleTextView.setText(context.getString(R.string.timer_voice3));
                    VoiceData voiceData = VariableClass.getRealm(context).where(VoiceData.class)
                            .equalTo("id",timerSetting.getTimerVoice3No())
                            .findFirst();
                    voice3ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_voice_content3);
                    voice3ScriptTextView.setText(voiceData.getScript());
                    voice3ScriptTextView.setTypeface(fontHeavy);
                    if(randomSwitchOn){
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray));
                    }else {
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(context,R.color.alarmDefault));
                    }
                }
                break;
            // getCount reports four rows, so the list does not request this index through the
            // adapter. A direct call with any other index gets the title layout with nothing
            // bound.
            default:
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.custom_listview_timer_title,null);
                break;

        }
        return view;
    }
}
