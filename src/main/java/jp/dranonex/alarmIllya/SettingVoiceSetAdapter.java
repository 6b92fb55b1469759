/*
 * Supplies the rows of one voice list: each row shows a VoiceData script, optionally followed by
 * its translation, a check mark on the currently set voice, and a play button. Tapping the script
 * returns that voice through SettingVoiceSetActivity.backActivity, and the play button goes to the
 * owning SettingVoiceSetFragment.playVoice. The activity passed in must therefore be a
 * SettingVoiceSetActivity, or the cast on click throws ClassCastException.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingVoiceSetAdapter extends BaseAdapter {

    private Activity activity = null;
    private SettingVoiceSetFragment fragment = null;
    private RealmResults<VoiceData> voiceDatas;
    private int nowSetVoiceNo = 0;
    private List<View> viewList = new ArrayList<View>();
    private Typeface fontHeavy;

    /**
     * Translations are loaded once in the constructor and matched to rows by voiceNo.
     */
    List<VariableClass.TransStructure> transList;

    public SettingVoiceSetAdapter(Activity activity, SettingVoiceSetFragment fragment, RealmResults<VoiceData> voiceDatas, int nowSetVoiceNo){
        VariableClass.dbg(activity.getApplicationContext());

        this.activity = activity;
        this.fragment = fragment;
        this.voiceDatas = voiceDatas;
        this.nowSetVoiceNo = nowSetVoiceNo;

        this.fontHeavy = VariableClass.getFontHeavyTypeface(activity.getApplicationContext());
        transList = VariableClass.getTranslateScript(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return this.voiceDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.voiceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.voiceDatas.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view and listener below is set again on each call,
        // replacing the previous row's state.
        View view = convertView;
        if(view == null){
            //一覧に表示するレイアウトをセット
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_select,null);
        }

        //ここでオブジェクトを取得
        TextView titleTextView = (TextView) view.findViewById(R.id.custom_listview_voice_select_title);

        SharedPreferences data = view.getContext().getSharedPreferences(view.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // The flag is read on every call, so a changed setting shows as rows are redrawn. A value
        // of 1 turns translations on; any other value shows the script only.
        int translateFlag = data.getInt( view.getResources().getString(R.string.shared_preferences_translate_flag), 0 );

        SpannableStringBuilder script = new SpannableStringBuilder();
        if( translateFlag == 1 ){
            SpannableStringBuilder honyaku = new SpannableStringBuilder();
            // Takes the first translation whose voiceNo equals this voice's id; if none matches,
            // the brackets stay empty.
            for( int i = 0; i < transList.size(); i++ ){
                if( this.voiceDatas.get(position).getId() == transList.get(i).voiceNo ){
                    honyaku.append( transList.get( i ).script );
                    break;
                }
            }

            // Script "abc" with translation "xy" gives "abc(xy)". Characters 0 to 3 keep full
            // size, and 3 to 7, the bracketed part, are drawn at 0.9 size in cancel_gray.
            script.append( this.voiceDatas.get(position).getScript() + "(" + honyaku + ")" );
            script.setSpan( new RelativeSizeSpan(1f), 0, this.voiceDatas.get(position).getScript().length(), 0 );
            script.setSpan( new RelativeSizeSpan(0.9f), this.voiceDatas.get(position).getScript().length(), script.length(), 0 ); // 0.9倍にしてみる
            script.setSpan( new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.cancel_gray)), this.voiceDatas.get(position).getScript().length(), script.length(), 0 ); // 色を変えてみる
        }else{
            script.append( this.voiceDatas.get(position).getScript() );
        }
        if( titleTextView != null ){
            titleTextView.setText(script);
        }

        titleTextView.setClickable(true);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingVoiceSetActivity settingVoiceSetActivity = (SettingVoiceSetActivity)activity;
                settingVoiceSetActivity.backActivity( voiceDatas.get(position).getId() );
            }
        });
        titleTextView.setTypeface( this.fontHeavy );

        ImageView checkImageView = (ImageView)view.findViewById(R.id.custom_listview_voice_select_image);
        // INVISIBLE rather than GONE keeps the check mark's space in every row.
        if( this.voiceDatas.get(position).getId() == this.nowSetVoiceNo ){
            checkImageView.setVisibility( View.VISIBLE );
        }else{
            checkImageView.setVisibility( View.INVISIBLE );
        }

        //再生ボタンにリスナを登録
        final ImageButton playImageButton = (ImageButton) view.findViewById(R.id.custom_listview_voice_select_image_button);
        playImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final position, so it plays the voice of the row it
                // was last bound to.
                fragment.playVoice( voiceDatas.get(position), playImageButton );

                VariableClass.toFlurryTrialPlay( voiceDatas.get(position).getScript(), voiceDatas.get(position).getId() );
            }
        });

        return view;
    }

}
