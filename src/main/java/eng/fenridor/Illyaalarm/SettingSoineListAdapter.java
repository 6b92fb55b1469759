/*
 * Shows one expandable group per SoinePattern row in Realm, with child rows for that pattern's
 * voices, and hands user choices back to the hosting SettingSoineListActivity. Each group row
 * shows the pattern name, a check mark when the pattern's ID equals the saved SoineSetting's voice
 * pattern, and a toggle that collapses every group and then expands only the tapped one. Child
 * rows show the voice script, an optional translation controlled by a shared preference, and a
 * play button that passes the voice and button to the activity. Tapping the text in either kind of
 * row returns the pattern ID through backActivity. The Activity given to the constructor must be a
 * SettingSoineListActivity, because every click casts it.
 */
package eng.fenridor.Illyaalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eng.fenridor.Illyaalarm.dataModel.SoinePattern;
import eng.fenridor.Illyaalarm.dataModel.SoineSetting;
import eng.fenridor.Illyaalarm.dataModel.VoiceData;
import eng.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmResults;

/**
 * 添い寝パターン設定のデータソース提供クラス
 */
public class SettingSoineListAdapter extends BaseExpandableListAdapter {

    // 親ラインで開いている項目を管理
    private long openedGroupPosition = -1;
    /**
     * Live result of all patterns; every group position is used directly as an index into it.
     */
    private RealmResults<SoinePattern> soinePatterns;
    /**
     * First SoineSetting row; its voice pattern decides which group shows the check mark.
     */
    private SoineSetting soineSetting;

    // Groupが展開中か管理するboolean
    private boolean [] openedFlag;

    private Context context;
    private Activity activity;

    public SettingSoineListAdapter(final Context context, Activity activity) {
        VariableClass.dbg(context);

        this.context = context;
        this.activity = activity;
        soinePatterns = VariableClass.getRealm(context).where(SoinePattern.class).findAll ();
        soineSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();
        // Sized to the pattern count at construction, and indexed by group position in
        // setOpenedFlag and getGroupView.
        openedFlag = new boolean[getGroupCount()];

        // Booleanで管理
        for(int i = 0; i < openedFlag.length; i++){
            // Every group starts closed, so each toggle first shows the closed icon.
            openedFlag[i] = false;
        }
    }

    /**
     * 外からイベントでgrouppositionを閉じたときに起動されるイベント
     * @param openedFlag
     * @param groupPosition
     */
    public void setOpenedFlag(boolean openedFlag, int groupPosition){
        // groupPosition must lie within 0 and the pattern count at construction minus one, or the
        // array access throws.
        this.openedFlag[groupPosition] = openedFlag;
    }

    @Override
    public int getGroupCount() {
        return soinePatterns.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has the same child count, read from a resource; getChildView maps child 0 to
        // the first voice and every other position to the second.
        return activity.getResources().getInteger(R.integer.soine_pattern_voice_count);
    }

    /**
     * Rows are looked up by position inside the view methods, so group and child objects are null,
     * all ids are 0 and hasStableIds is false.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_listview_content_soine_setting_title, null);
        }
        // Turns off the click sound for the recycled or new row.
        view.setSoundEffectsEnabled(false);

        // グループ項目部分を描画
        final TextView titleTextView = (TextView)view.findViewById(R.id.custom_listview_content_soine_setting_title_textview);
        titleTextView.setText(soinePatterns.get(groupPosition).getPatternName());
        titleTextView.setClickable(true);
        // Tapping the pattern name hands that pattern's ID to the activity, which returns it and
        // closes the screen.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択したパターンを返して画面を閉じる
                ((SettingSoineListActivity)activity).backActivity(soinePatterns.get(groupPosition).getPatternID());
            }
        });

        // チェックマークを設定
        SoinePattern patternId = VariableClass.getRealm(this.context).where(SoinePattern.class)
                .equalTo("patternName", soinePatterns.get(groupPosition).getPatternName())
                .findFirst();

        // patternId is the first pattern whose name equals this row's name, so if names repeat,
        // the check mark follows the first match's ID.
        ImageView imageView = (ImageView)view.findViewById(R.id.custom_listview_content_soine_setting_title_check);
        imageView.setImageResource(R.drawable.icn_select);
        if(soineSetting.getVoicePattern() == patternId.getPatternID()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        // トグルボタン
        final ImageButton button = (ImageButton)view.findViewById(R.id.custom_listview_content_soine_setting_title_tap);
        // The icon follows openedFlag, which only setOpenedFlag changes; the toggle click below
        // tracks openedGroupPosition instead.
        if(openedFlag[groupPosition]) {
            button.setImageResource(R.drawable.icn_open);
        } else {
            button.setImageResource(R.drawable.icn_close);
        }
        button.setBackgroundColor(ContextCompat.getColor(this.context, android.R.color.transparent));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandableListView listView = (ExpandableListView) activity.findViewById(R.id.setting_soine_expandableListview);
                boolean wasExpanded = listView.isGroupExpanded(groupPosition);

                int max = soinePatterns.size();
                // Collapses every group first, so at most one group is open afterwards.
                for (int counter = 0; counter < max; counter++) {
                    listView.setSoundEffectsEnabled(false);
                    listView.collapseGroup(counter);
                }

                // Example: group 2 is open and group 2 is tapped again, so all groups stay
                // collapsed and the position becomes -1; tapping group 3 instead expands 3 and
                // stores 3.
                if (openedGroupPosition != groupPosition || !wasExpanded) {
                    listView.expandGroup(groupPosition);
                    openedGroupPosition = groupPosition;
                } else {
                    openedGroupPosition = -1;
                }

                listView.invalidate();
            }
        });

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 翻訳ぼたん
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // Defaults to 0 when the preference is unset; only the value 1 shows the translation line.
        int translateFlag = sharedPref.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_listview_content_soine_setting_content, null);
        }

        // 子項目部分を描画
        final SoinePattern pattern = VariableClass.getRealm(this.context).where(SoinePattern.class)
                .equalTo("patternName", this.soinePatterns.get(groupPosition).getPatternName())
                .findFirst();

        VoiceData voiceData;
        if (childPosition == 0) {
            // Child 0 reads the pattern's first voice by id, and any other child reads the second.
            voiceData = VariableClass.getRealm(this.context).where(VoiceData.class)
                    .equalTo("id", pattern.getVoice1No())
                    .findFirst();
        } else {
            voiceData = VariableClass.getRealm(this.context).where(VoiceData.class)
                    .equalTo("id", pattern.getVoice2No())
                    .findFirst();
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.custom_listview_content_soine_setting_content_textview);
        titleTextView.setText(voiceData.getScript());

        // 翻訳ボタンチェック
        TextView translateTextView = (TextView)view.findViewById(R.id.custom_listview_content_soine_setting_content_textview_translate);
        if(translateFlag == 1)
        {
            translateTextView.setText(voiceData.getJp());
            translateTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hidden without keeping its space in the row.
            translateTextView.setVisibility(View.GONE);
        }

        // セリフをタップしたときの挙動
        titleTextView.setClickable(true);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択したパターンを返して画面を閉じる
                ((SettingSoineListActivity)activity).backActivity(soinePatterns.get(groupPosition).getPatternID());
            }
        });

        final String fileName = voiceData.getFileName();
        int time = voiceData.getTime();
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
        // Resets the icon to off, because a recycled view may come from a row that was playing.
        imageButton.setImageResource(R.drawable.btn_play_off);
        // Looks up the voice again at tap time, then lets the activity play it and switch this
        // button's icon.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceData voiceData;
                if (childPosition == 0) {
                    voiceData = VariableClass.getRealm(SettingSoineListAdapter.this.context).where(VoiceData.class)
                            .equalTo("id", pattern.getVoice1No())
                            .findFirst();
                } else {
                    voiceData = VariableClass.getRealm(SettingSoineListAdapter.this.context).where(VoiceData.class)
                            .equalTo("id", pattern.getVoice2No())
                            .findFirst();
                }

                // 再生するボイスデータとボタンを渡す
                ((SettingSoineListActivity) activity).playSound(voiceData, imageButton);
            }
        });
        // 効果音をオフにセット
        view.setSoundEffectsEnabled(false);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled only by the listeners on the text and the
        // play button.
        return false;
    }
}
