/*
 * Supplies the four rows of the timer settings list: row 0 is a switch for random voice playback,
 * and rows 1 to 3 each show one chosen voice line. The adapter caches the first TimerSetting
 * record from Realm. Each voice row looks up the VoiceData whose id matches that record's voice
 * number for the row. A shared preference chooses between a plain layout and one that adds the
 * getJp text under the script. The switch state in randomSwitchOn, set while row 0 is built,
 * decides whether the voice rows are drawn gray, and the switch listener recolors the voice views
 * kept in fields.
 */
package eng.fenridor.Illyaalarm;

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

import eng.fenridor.Illyaalarm.dataModel.TimerSetting;
import eng.fenridor.Illyaalarm.dataModel.VoiceData;
import eng.fenridor.Illyaalarm.etc.VariableClass;

/**
 * The list knows its rows only by position, because getItem and getItemId return fixed values
 * instead of data.
 */
public class TimerAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;

    /**
     * First TimerSetting record, read by updateData; the switch's starting state and the voice
     * number of every voice row come from it.
     */
    private TimerSetting timerSetting;
    /**
     * Mirror of the random switch. It stays false until row 0 has been built. Rows 1 to 3 read
     * this field, not timerSetting, so their color follows whatever row 0 or its listener last
     * set.
     */
    private boolean randomSwitchOn = false;

    /**
     * Views from the most recently built voice rows, kept so the listener on row 0's switch can
     * recolor them. Each field is replaced whenever its row is inflated again.
     */
    private TextView voice1ScriptTextView;
    private TextView voice2ScriptTextView;
    private TextView voice3ScriptTextView;
    private TextView voice1TitleTextView;
    private TextView voice2TitleTextView;
    private TextView voice3TitleTextView;
    private TextView voice1ScriptTranslateTextView;
    private TextView voice2ScriptTranslateTextView;
    private TextView voice3ScriptTranslateTextView;

    /**
     * Heavy font from VariableClass, applied only to the script text in the plain layouts.
     */
    private Typeface fontHeavy;

    public TimerAdapter(Context context,Activity activity){
        VariableClass.dbg(context);
        this.context=context;
        this.activity=activity;
        fontHeavy=VariableClass.getFontHeavyTypeface(context);
        updateData();
    }

    /**
     * Re-reads the record from Realm. Rows already on screen keep the text they were given until
     * getView runs for them again.
     */
    public void updateData(){

        timerSetting = VariableClass.getRealm(this.context).where(TimerSetting.class).findFirst();

    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {

        View view;

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Preference取得
        SharedPreferences pref = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // A flag of 1 selects the layouts with a translation line. Any other value, including the
        // default 0 when nothing is stored, selects the plain layouts.
        int translateFlag = pref.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        switch (position) {
            case 0:

                view = layoutInflater.inflate(R.layout.custom_listview_timer_random, null);
                TextView randomTextView = (TextView) view.findViewById(R.id.custom_listview_timer_random_title);
                randomTextView.setText(context.getString(R.string.timer_random_title));

                Switch randomSwitch = (Switch) view.findViewById(R.id.custom_listview_timer_random_switch);
                // The switch starts from the stored setting, and its state is copied into
                // randomSwitchOn before the listener is attached, so this initial setChecked does
                // not trigger a database write.
                randomSwitch.setChecked(this.timerSetting.isRandomVoice());
                randomSwitchOn = randomSwitch.isChecked();
                randomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Recolors the title, script and translation views of the voice rows built
                        // so far.
                        randomSwitchOn = isChecked;
                        if(randomSwitchOn) {
                            if (voice1TitleTextView != null) voice1TitleTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice2TitleTextView != null) voice2TitleTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice3TitleTextView != null) voice3TitleTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice1ScriptTextView != null) voice1ScriptTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice2ScriptTextView != null) voice2ScriptTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice3ScriptTextView != null) voice3ScriptTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice1ScriptTranslateTextView != null) voice1ScriptTranslateTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice2ScriptTranslateTextView != null) voice2ScriptTranslateTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            if (voice3ScriptTranslateTextView != null) voice3ScriptTranslateTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                        } else {
                            if (voice1TitleTextView != null) voice1TitleTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                            if (voice2TitleTextView != null) voice2TitleTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                            if (voice3TitleTextView != null) voice3TitleTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                            if (voice1ScriptTextView != null) voice1ScriptTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                            if (voice2ScriptTextView != null) voice2ScriptTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                            if (voice3ScriptTextView != null) voice3ScriptTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                            if (voice1ScriptTranslateTextView != null) voice1ScriptTranslateTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.cancel_gray));
                            if (voice2ScriptTranslateTextView != null) voice2ScriptTranslateTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.cancel_gray));
                            if (voice3ScriptTranslateTextView != null) voice3ScriptTranslateTextView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.cancel_gray));
                        }

                        // Realm allows writes only inside a transaction, so the record is fetched
                        // and changed between begin and commit, which saves the new switch state.
                        VariableClass.getRealm(context).beginTransaction();
                        TimerSetting editTimerSetting = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
                        editTimerSetting.setRandomVoice(isChecked);
                        VariableClass.getRealm(context).commitTransaction();
                    }
                });

                break;
            case 1:
                VoiceData voiceData;
                // Translate layout: the script is shown with the getJp text below it, and the
                // script keeps the layout's own font.
                if(translateFlag == 1) {
                    view = layoutInflater.inflate(R.layout.custom_listview_timer_voice_translate, null);
                    voice1TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title);
                    voice1TitleTextView.setText(context.getString(R.string.timer_voice1));

                    // The voice number stored in the setting is matched against the VoiceData id,
                    // and findFirst returns the matching line.
                    voiceData = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", this.timerSetting.getTimerVoice1No()).findFirst();
                    voice1ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script);
                    voice1ScriptTextView.setText(voiceData.getScript());

                    voice1ScriptTranslateTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script_translate);
                    String jpScript = voiceData.getJp();
                    voice1ScriptTranslateTextView.setText(jpScript);

                    // With random on, all three lines are gray. With random off, the title and
                    // script use alarmDefault and the translation uses cancel_gray, so it stays
                    // dimmer.
                    if (randomSwitchOn) {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                        voice1ScriptTranslateTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                    } else {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.alarmDefault));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(this.context, R.color.alarmDefault));
                        voice1ScriptTranslateTextView.setTextColor(ContextCompat.getColor(this.context, R.color.cancel_gray));
                    }

                } else {
                    // Plain layout: there is no translation line, and the script is drawn with
                    // fontHeavy.
                    view = layoutInflater.inflate(R.layout.custom_listview_timer_voice, null);
                    voice1TitleTextView= (TextView) view.findViewById(R.id.custom_listview_timer_voice_title);
                    voice1TitleTextView.setText(context.getString(R.string.timer_voice1));

                    voiceData = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", this.timerSetting.getTimerVoice1No()).findFirst();
                    voice1ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script);
                    voice1ScriptTextView.setText(voiceData.getScript());

                    voice1ScriptTextView.setTypeface(fontHeavy);

                    if (randomSwitchOn) {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                    } else {
                        voice1TitleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.alarmDefault));
                        voice1ScriptTextView.setTextColor(ContextCompat.getColor(this.context, R.color.alarmDefault));
                    }
                }
                break;
            // Same as row 1, but for the second voice number and the view ids ending in 2.
            case 2:
                VoiceData voiceData2;
                if(translateFlag == 1) {
                    view = layoutInflater.inflate(R.layout.custom_listview_timer_voice_translate2, null);
                    voice2TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title2);
                    voice2TitleTextView.setText(context.getString(R.string.timer_voice2));

                    voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", this.timerSetting.getTimerVoice2No()).findFirst();
                    voice2ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script2);
                    voice2ScriptTextView.setText(voiceData2.getScript());

                    voice2ScriptTranslateTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script_translate2);
                    String naoliSpeakTxt = voiceData2.getJp();
                    voice2ScriptTranslateTextView.setText(naoliSpeakTxt);

                    if(randomSwitchOn){
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                        voice2ScriptTranslateTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                    } else {
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                        voice2ScriptTranslateTextView.setTextColor(ContextCompat.getColor(this.context,R.color.cancel_gray));
                    }
                } else {
                    view = layoutInflater.inflate(R.layout.custom_listview_timer_voice2, null);
                    voice2TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title2);
                    voice2TitleTextView.setText(context.getString(R.string.timer_voice2));

                    voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", this.timerSetting.getTimerVoice2No()).findFirst();
                    voice2ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script2);
                    voice2ScriptTextView.setText(voiceData2.getScript());

                    voice2ScriptTextView.setTypeface(fontHeavy);

                    if(randomSwitchOn){
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                    } else {
                        voice2TitleTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                        voice2ScriptTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                    }
                }
                break;
            // Same pattern for the third voice. Here the script view id is
            // custom_listview_voice_content3 in both layouts.
            case 3:
                VoiceData voiceData3;
                if(translateFlag == 1) {
                    view = layoutInflater.inflate(R.layout.custom_listview_timer_voice_translate3, null);
                    voice3TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title3);
                    voice3TitleTextView.setText(context.getString(R.string.timer_voice3));

                    voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", this.timerSetting.getTimerVoice3No()).findFirst();
                    voice3ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_voice_content3);
                    voice3ScriptTextView.setText(voiceData3.getScript());

                    voice3ScriptTranslateTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_script_translate3);
                    String naoliSpeakTxt2 = voiceData3.getJp();
                    voice3ScriptTranslateTextView.setText(naoliSpeakTxt2);

                    if(randomSwitchOn){
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                        voice3ScriptTranslateTextView.setTextColor(ContextCompat.getColor(this.context, android.R.color.darker_gray));
                    } else {
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                        voice3ScriptTranslateTextView.setTextColor(ContextCompat.getColor(this.context,R.color.cancel_gray));
                    }
                } else {
                    view = layoutInflater.inflate(R.layout.custom_listview_timer_voice3, null);
                    voice3TitleTextView = (TextView) view.findViewById(R.id.custom_listview_timer_voice_title3);
                    voice3TitleTextView.setText(context.getString(R.string.timer_voice3));

                    voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", this.timerSetting.getTimerVoice3No()).findFirst();
                    voice3ScriptTextView = (TextView) view.findViewById(R.id.custom_listview_voice_content3);
                    voice3ScriptTextView.setText(voiceData3.getScript());

                    voice3ScriptTextView.setTypeface(fontHeavy);

                    if(randomSwitchOn){
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(this.context,android.R.color.darker_gray));
                    } else {
                        voice3TitleTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                        voice3ScriptTextView.setTextColor(ContextCompat.getColor(this.context,R.color.alarmDefault));
                    }
                }



                break;
            default:
                // Title layout used for any position outside 0 to 3.
                view = layoutInflater.inflate(R.layout.custom_listview_timer_title, null);
        }
        return view;
    }
}
