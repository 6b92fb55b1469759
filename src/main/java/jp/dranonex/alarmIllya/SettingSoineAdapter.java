/*
 * Feeds a fixed seven-row settings list: a section header, the chosen pattern's name, the scripts
 * of that pattern's two voices (each optionally paired with a text from the translation list), a
 * volume header, a volume slider and a blank spacer. The constructor loads the current
 * SoineSetting, its SoinePattern and the pattern's two VoiceData rows from Realm through
 * updateData. getView reads only those cached objects, so whoever changes the pattern must call
 * updateData before notifyDataSetChanged. The slider stores its 0–100 position in shared
 * preferences on every change, and releasing it plays the pattern's first voice at that level as a
 * preview.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import jp.dranonex.alarmIllya.dataModel.SoinePattern;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * The adapter is also the seek bar listener; getView registers it on the volume row's slider.
 */
public class SettingSoineAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener{
    /**
     * Cached Realm objects that updateData fills; getView and onStopTrackingTouch read them
     * without querying again.
     */
    private SoineSetting soineSetting;
    private SoinePattern soinePattern;
    private VoiceData voice1;
    private VoiceData voice2;
    private VoicePlayer voicePlayer;
    private Activity activity;

    /**
     * Row count; getView has a case for each of positions 0–6, and any position above that falls
     * to the blank default row.
     */
    private int CELL_COUNT = 7;
    /**
     * Translation entries, searched linearly by voiceNo in getView for rows 2 and 3.
     */
    List<VariableClass.TransStructure> transList;

    public SettingSoineAdapter(Activity activity){
        VariableClass.dbg(activity.getApplicationContext());
        soineSetting = null;
        soinePattern = null;
        voice1 = null;
        voice2 = null;

        voicePlayer = VoicePlayer.newInstance(activity.getApplicationContext());

        this.activity = activity;
        // activity must be assigned before this call, because updateData reaches Realm through
        // this.activity.
        updateData();

        transList = VariableClass.getTranslateScript(activity.getApplicationContext());
    }

    /**
     * Each query depends on the one before it: the first SoineSetting gives the pattern number,
     * the pattern with that patternID gives two voice numbers, and each voice is looked up by id.
     */
    public void updateData(){
        soineSetting = VariableClass.getRealm(activity.getApplicationContext()).where(SoineSetting.class).findFirst();
        soinePattern = VariableClass.getRealm(activity.getApplicationContext()).where(SoinePattern.class).equalTo("patternID",soineSetting.getVoicePattern()).findFirst();

        voice1 = VariableClass.getRealm(activity.getApplicationContext()).where(VoiceData.class).equalTo("id",soinePattern.getVoice1No()).findFirst();
        voice2 = VariableClass.getRealm(activity.getApplicationContext()).where(VoiceData.class).equalTo("id",soinePattern.getVoice2No()).findFirst();
    }

    /**
     * Fixed at CELL_COUNT whatever the data holds; rows are told apart only by position.
     */
    @Override
    public int getCount() {
        return CELL_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id; the fragment's click listener switches on the position
        // alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedPreferences data = this.activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // Only the value 1 selects the translation layouts for rows 2 and 3; any other value,
        // including the default 0 when the key is unset, selects the plain layouts.
        int translateFlag = data.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        View view;
        switch (position) {
            case 0:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView headerTextView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                headerTextView.setText(activity.getString(R.string.setting_soine_name));
                break;
            case 1:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_pattern, null);
                TextView patternTextView = (TextView) view.findViewById(R.id.custom_listview_content_soine_pattern_title);
                // Shows the cached pattern, so it stays stale until updateData runs again.
                patternTextView.setText(soinePattern.getPatternName());
                ImageView arrowImage = (ImageView) view.findViewById(R.id.custom_listview_content_soine_pattern_arrow);
                if (arrowImage != null) arrowImage.setImageResource(R.drawable.icn_arrow);
                break;
            case 2:
                if(translateFlag == 1){
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script_translate, null);
                    TextView script1TextView = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content);
                    if (script1TextView != null) script1TextView.setText(voice1.getScript());

                    // Remains empty when no translation entry matches voice 1, leaving the
                    // translation line blank.
                    String honyaku1 = "";
                    // First entry whose voiceNo equals voice 1's id wins; later duplicates are
                    // ignored.
                    for(int i = 0; i < transList.size(); i++){
                        if(voice1.getId() == transList.get(i).voiceNo){
                            honyaku1 = transList.get(i).script;
                            break;
                        }
                    }
                    TextView script1TextViewTranslate = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content_translate);
                    script1TextViewTranslate.setText(honyaku1);
                }else {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script, null);
                    TextView script1TextView = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content);
                    if (script1TextView != null) script1TextView.setText(voice1.getScript());
                }
                break;
            case 3:
                if(translateFlag == 1){
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script_translate2, null);
                    TextView script1TextView = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content2);
                    if (script1TextView != null) script1TextView.setText(voice2.getScript());

                    // Same lookup as row 2, for voice 2.
                    String honyaku2 = "";
                    for(int i = 0; i < transList.size(); i++){
                        if(voice2.getId() == transList.get(i).voiceNo){
                            honyaku2 = transList.get(i).script;
                            break;
                        }
                    }
                    TextView script2TextViewTranslate = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content_translate2);
                    script2TextViewTranslate.setText(honyaku2);
                }else{
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script2, null);
                    TextView script2TextView = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content2);
                    if(script2TextView != null) script2TextView.setText(voice2.getScript());
                }
                break;
            case 4:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView alarm_header_title = (TextView) view.findViewById(R.id.custom_listview_header_title);
                alarm_header_title.setText(activity.getString(R.string.setting_alarm_volume_title));
                break;
            case 5:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_volume_soine_set, null);

                SeekBar volumeSeekBar = (SeekBar) view.findViewById(R.id.custom_listview_volume_soine_seekbar);
                if(volumeSeekBar != null){
                    volumeSeekBar.setMax(100);
                    // The listener is attached before setProgress below, so when setProgress
                    // changes the value it notifies onProgressChanged, which saves only changes
                    // made by the user.
                    volumeSeekBar.setOnSeekBarChangeListener(this);

                    AudioManager am = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
                    int nowVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    SharedPreferences sharedPreferences = this.activity.getApplication().getSharedPreferences(this.activity.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
                    int tempVolume = sharedPreferences.getInt(this.activity.getApplication().getString(R.string.shared_preferences_soine_volume), -1);
                    // A saved percentage (default -1 means none saved) replaces the system music
                    // volume. With maxVolume 15 and a saved 50, nowVolume becomes (int)(15 × 0.5)
                    // = 7.
                    if(tempVolume >= 0)   nowVolume = (int)(maxVolume * ((float)tempVolume / 100));

                    // Converts back to a percentage: 7 of 15 gives round(46.67) = 47, so a saved
                    // 50 can come back as 47 because of the truncation above.
                    volumeSeekBar.setProgress(Math.round(((float)nowVolume / (float)maxVolume) * 100));
                }
                break;
            case 6:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView spaceCellTextView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                // Position 6 is a spacer built from the header layout with empty text.
                spaceCellTextView.setText("");
                break;
            // Reached only if CELL_COUNT is raised without adding a case.
            default:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView freeTextView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                freeTextView.setText("");
                break;
        }

        return view;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        soineSetting = null;
        soinePattern = null;
        voice1 = null;
        voice2 = null;
        if(voicePlayer != null) {
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.TRIAL);
            voicePlayer = null;
        }
        activity = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(this.activity != null && fromUser) {
            SharedPreferences sharedPreferences = this.activity.getApplication().getSharedPreferences(this.activity.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(this.activity.getApplication().getString(R.string.shared_preferences_soine_volume), progress);
            editor.apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(this.activity != null) {
            VoiceData voiceData = VariableClass.getRealm(this.activity).where(VoiceData.class).equalTo("id", soinePattern.getVoice1No()).findFirst();

            if(voicePlayer != null) {
                voicePlayer.trialPlayVolume(voiceData, ((float)seekBar.getProgress() / 100));
            }
        }
    }
}
