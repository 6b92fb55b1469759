/*
 * Feeds a fixed seven-row settings list for the soine voice: a title header, the chosen pattern
 * name, the scripts of the pattern's two voices, a volume header, a volume slider and a row with
 * an empty header. updateData loads the first SoineSetting from Realm, follows its voice pattern
 * ID to a SoinePattern and then its two voice IDs to VoiceData records. getView reads those cached
 * objects, so after the setting changes, updateData must be called before notifyDataSetChanged.
 * The adapter also listens to the slider, saving the value while dragging and previewing voice 1
 * at that volume when the drag ends.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.SoinePattern;
import com.fenridor.Illyaalarm.dataModel.SoineSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

/**
 * アプリ設定ソインの設定リストAdapter
 */
public class SettingSoineAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener{

    /**
     * Used for inflation, resources and preferences. finalize clears it, and the seek bar
     * callbacks check it for null.
     */
    private Activity activity;

    private SoineSetting soineSetting = null;
    private SoinePattern soinePattern = null;
    private VoiceData voice1 = null;
    private VoiceData voice2 = null;

    /**
     * Used only for the volume preview, and finalize stops all its voices.
     */
    private VoicePlayer voicePlayer = null;

    /**
     * Rows 0 to 6 each have their own case in getView.
     */
    private int CELL_COUNT = 7;

    /**
     * アプリ設定ソイン設定リストAdapter
     * @param activity
     */
    public SettingSoineAdapter(Activity activity){

        VariableClass.dbg(activity.getApplicationContext());

        voicePlayer = VoicePlayer.newInstance(activity.getApplicationContext());

        this.activity = activity;

        // データチェック
        updateData();
    }

    /**
     * ソイン設定データ準備
     */
    public void updateData(){

        // Each query depends on the one before: the setting's voice pattern selects the pattern
        // row, and that row's voice1 and voice2 numbers select the voice rows. A SoineSetting row
        // and a matching pattern must exist, because findFirst returns null when nothing matches
        // and the next getter would then throw.
        soineSetting = VariableClass.getRealm(activity.getApplicationContext()).where(SoineSetting.class).findFirst();

        soinePattern = VariableClass.getRealm(activity.getApplicationContext()).where(SoinePattern.class)
                .equalTo("patternID",soineSetting.getVoicePattern()).findFirst();

        voice1 = VariableClass.getRealm(activity.getApplicationContext()).where(VoiceData.class)
                .equalTo("id",soinePattern.getVoice1No()).findFirst();

        voice2 = VariableClass.getRealm(activity.getApplicationContext()).where(VoiceData.class)
                .equalTo("id",soinePattern.getVoice2No()).findFirst();
    }

    @Override
    public int getCount() {
        return CELL_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Items and IDs carry no data (null and 0), and the fragment's click handler works from
        // the row position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every call inflates a fresh layout and ignores the recycled view passed in, so each row can
     * use a different layout without checking what the old view was.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // SharedPreference取得
        SharedPreferences sharedPref = activity.getSharedPreferences(
                activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // Read on every call, so a change to the translate flag takes effect on the next
        // notifyDataSetChanged without reloading Realm data. Only the value 1 selects the
        // translated layouts, and any other value, including the default 0, shows the script
        // alone.
        int translateFlag = sharedPref.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag),0);

        switch (position){
            // ヘッダー
            case 0:

                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);

                TextView titleTextView = (TextView)view.findViewById(R.id.custom_listview_header_title);
                titleTextView.setText(activity.getString(R.string.setting_soine_name));

                break;
            // ソインパターン
            case 1:

                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_pattern, null);

                TextView soinePatternTextView = (TextView)view.findViewById(R.id.custom_listview_content_soine_pattern_title);
                soinePatternTextView.setText(soinePattern.getPatternName());


                ImageView imageView = (ImageView)view.findViewById(R.id.custom_listview_content_soine_pattern_arrow);
                if(imageView != null){
                    imageView.setImageResource(R.drawable.icn_arrow);
                }

                break;
            // ソインスクリプト（1）
            case 2:

                if(translateFlag == 1) {

                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script_translate, null);

                    TextView textView1 = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content);
                    if (textView1 != null)
                        textView1.setText(voice1.getScript());

                    String jpText = voice1.getJp();
                    TextView textView2 = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content_translate);
                    textView2.setText(jpText);

                } else {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script, null);

                    TextView textView1 = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content);
                    if (textView1 != null)
                        textView1.setText(voice1.getScript());

                }

                break;
            // ソインスクリプト（2）
            case 3:
                // Same as row 2, but for the pattern's second voice, using the layouts and view
                // IDs ending in 2.
                if(translateFlag == 1) {

                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script_translate2, null);

                    TextView textView1 = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content2);
                    if (textView1 != null)
                        textView1.setText(voice2.getScript());

                    String jpText = voice2.getJp();
                    TextView textView2 = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content_translate2);
                    textView2.setText(jpText);

                } else {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script2, null);

                    TextView textView1 = (TextView) view.findViewById(R.id.custom_listview_content_soine_script_content2);
                    if (textView1 != null)
                        textView1.setText(voice2.getScript());
                }


                break;
        // ソイン音量
            case 4:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);

                TextView titleTextView2 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                titleTextView2.setText(activity.getString(R.string.setting_alarm_volume_title));

                break;
            // ソイン音量調整
            case 5:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_volume_soine_set, null);

                SeekBar seekBar = (SeekBar)view.findViewById(R.id.custom_listview_volume_soine_seekbar);
                if (seekBar != null) {
                    // The slider works in percent, 0 to 100, the same scale that onProgressChanged
                    // stores.
                    seekBar.setMax(100);
                    seekBar.setOnSeekBarChangeListener(this);

                    // Here max starts as the current music-stream volume and min as the stream's
                    // maximum level. The current volume is used only if the saved percentage is
                    // negative.
                    AudioManager audioManager = (AudioManager)view.getContext().getSystemService(Context.AUDIO_SERVICE);
                    int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int min = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    int soineVolume = activity.getApplication().getSharedPreferences(
                            activity.getApplication().getString(R.string.shared_preferences_main_key),
                            Context.MODE_PRIVATE).getInt(activity.getApplication().getString(R.string.shared_preferences_soine_volume),50);

                    // 画面表示用0-100
                    max = Math.round((float)(soineVolume >= 0 ? (int)(min * (soineVolume / 100.0f)) : max) / min * 100);

                    // A programmatic setProgress reports fromUser as false, so showing the value
                    // here does not write it back to preferences.
                    seekBar.setProgress(max);

                }

                break;
            case 6:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);

                TextView titleTextView3 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                titleTextView3.setText("");

                break;

            default:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);

                TextView titleTextView4 = (TextView)view.findViewById(R.id.custom_listview_header_title);
                titleTextView4.setText("");
                break;
        }

        return view;
    }

    /**
     * Runs only when the garbage collector reclaims the adapter. It drops the Realm object
     * references and stops any preview voices still playing.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        soineSetting = null;
        soinePattern = null;
        voice1 = null;
        voice2 = null;

        if(voicePlayer != null){
            voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
            voicePlayer = null;
        }

        activity = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Saves only user drags, so the setProgress call in getView cannot overwrite the stored
        // value. apply writes asynchronously, and each step of a drag stores the latest percent.
        if(activity != null && fromUser){
            SharedPreferences.Editor editor = activity.getApplication().getSharedPreferences(
                    activity.getApplication().getString(R.string.shared_preferences_main_key),
                    Context.MODE_PRIVATE).edit();
            editor.putInt(activity.getApplication().getString(R.string.shared_preferences_soine_volume)
                    ,progress);

            editor.apply();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 選択した音量でボイス1を試聴再生

        if(activity != null){

            // Looks voice 1 up again in Realm by ID instead of using the cached voice1 field, then
            // plays it at the released position as a 0 to 1 fraction. For example, progress 47
            // plays at 0.47.
            VoiceData voice = VariableClass.getRealm(activity).where(VoiceData.class).equalTo("id",soinePattern.getVoice1No()).findFirst();

            if(voicePlayer != null){
                voicePlayer.trialPlayVolume(voice,(float)seekBar.getProgress() / 100.0f);
            }
        }


    }
}
