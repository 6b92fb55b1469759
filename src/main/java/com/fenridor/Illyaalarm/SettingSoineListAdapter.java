/*
 * Feeds an expandable list in which each group is one stored SoinePattern and each group's
 * children are the voices of that pattern. The constructor loads every pattern and the first
 * SoineSetting from the Realm given by VariableClass. getGroupView and getChildView query that
 * Realm again by pattern name and voice id each time a row is bound. Tapping a title or a child's
 * script passes the pattern ID to SettingSoineListActivity.backActivity, and a child's play button
 * passes its voice to that activity's playSound. At most one group stays expanded, because the
 * toggle button collapses all groups before reopening the tapped one.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.SoinePattern;
import com.fenridor.Illyaalarm.dataModel.SoineSetting;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmResults;

/**
 * 設定_添い寝設定画面のExpandableListView用クラス
 */
public class SettingSoineListAdapter extends BaseExpandableListAdapter {

    // メンバ変数
    private Context context = null;
    private Activity activity = null;
    private RealmResults<SoinePattern> soinePatterns;
    private SoineSetting soineSetting = null;
    /**
     * One entry per group, sized in the constructor; true makes the group's toggle button show the
     * open icon and false the closed one.
     */
    private boolean[] openedFlag = null;

    /**
     * Position of the group last expanded through the toggle button, or -1 when none is; the
     * toggle handler compares against it to choose between opening a group and only collapsing.
     */
    private long openedGroupPosition = -1;

    /**
     * The position must be below the group count at construction time, because the array is sized
     * once and never resized.
     */
    public void setOpenedFlag(boolean flag, int position) {
        this.openedFlag[position] = flag;
    }

    //コンストラクタ
    public SettingSoineListAdapter(Context context, Activity activity) {
        VariableClass.dbg(context);
        this.context = context;
        this.activity = activity;
        this.soinePatterns = VariableClass.getRealm(this.context).where(SoinePattern.class).findAll();
        this.soineSetting = VariableClass.getRealm(this.context).where(SoineSetting.class).findFirst();
        // Sized from getGroupCount, so soinePatterns must already be loaded above; every group
        // starts in the closed state.
        this.openedFlag = new boolean[this.getGroupCount()];
        for (int i = 0; i < this.openedFlag.length; i++) {
            this.openedFlag[i] = false;
        }
    }

    @Override
    public int getGroupCount() {
        return this.soinePatterns.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports the same child count, read from a resource integer; getChildView
        // maps child 0 to the pattern's first voice and any other position to its second.
        return this.activity.getResources().getInteger(R.integer.soine_pattern_voice_count);
    }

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

    /*
     *
     *
     * パターン名を表示する
     *
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new title row is inflated only when the list offers no recycled view; the text, check
        // mark, toggle icon and listeners are all set again below, so a recycled row carries
        // nothing over from its previous group.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View cView = inflater.inflate(R.layout.custom_listview_content_soine_setting_title, null);
            convertView = cView;
        }

        // サウンドエフェクトをオフにする
        convertView.setSoundEffectsEnabled(false);

        TextView tv = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_title_textview);
        tv.setText(this.soinePatterns.get(groupPosition).getPatternName());
        tv.setClickable(true);

        // Tapping the pattern name selects that pattern and closes the screen through the
        // activity, which must be a SettingSoineListActivity for the cast at tap time to succeed.
        tv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // タイトル部分をタップした時
                        ((SettingSoineListActivity) activity).backActivity(soinePatterns.get(groupPosition).getPatternID());
                    }
                }
        );

        // 設定中のパターンが２重丸で表示されるようにしたい
        // 今のcellの値が、設定中の値と一致しているか
        final SoinePattern nowPattern = VariableClass.getRealm(this.context).where(SoinePattern.class).equalTo("patternName", this.soinePatterns.get(groupPosition).getPatternName()).findFirst();
        ImageView imgView = (ImageView) convertView.findViewById(R.id.custom_listview_content_soine_setting_title_check);

        // とりあえずチェックマークにしてみる
        imgView.setImageResource(R.drawable.icn_select);
        // nowPattern is the first pattern whose name matches this row, so patterns sharing a name
        // would all be compared with the first one's ID; the check mark is shown only when that ID
        // equals the voice pattern in the setting loaded at construction.
        if (this.soineSetting.getVoicePattern() == nowPattern.getPatternID()) {
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.INVISIBLE);
        }

        ImageButton tapImageButton = (ImageButton) convertView.findViewById(R.id.custom_listview_content_soine_setting_title_tap);
        // The icon follows openedFlag, which the toggle handler below does not change; it changes
        // only through setOpenedFlag.
        if (this.openedFlag[groupPosition]) {
            tapImageButton.setImageResource(R.drawable.icn_open);
        } else {
            tapImageButton.setImageResource(R.drawable.icn_close);
        }

        // ImageButtonの背景をトランスペアレントにする
        tapImageButton.setBackgroundColor(
                ContextCompat.getColor(this.context, android.R.color.transparent)
        );
        tapImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //  +をタップした時
                        final ExpandableListView elv = (ExpandableListView) activity.findViewById(R.id.setting_soine_expandableListview);
                        boolean wasExpanded = elv.isGroupExpanded(groupPosition);

                        // Collapsing every group first keeps at most one expanded. Example: with
                        // group 1 open, tapping group 3 collapses all, expands 3 and stores 3;
                        // tapping group 3 again collapses all and stores -1, so nothing stays
                        // open.
                        for (int i = 0, count = soinePatterns.size(); i < count; i++) { // for
                            // 一度親をすべて閉じる。
                            // サウンドエフェクトをオフにする
                            elv.setSoundEffectsEnabled(false);
                            elv.collapseGroup(i);
                        } // for

                        if (openedGroupPosition != groupPosition || !wasExpanded) {
                            // 別のが開かれている場合

                            // このグループを開く
                            elv.expandGroup(groupPosition);
                            openedGroupPosition = groupPosition;
                        } else {
                            // 同じ情報の場合
                            openedGroupPosition = -1;
                        }

                        elv.invalidate();
                    }
                }
        );

        return convertView;
    }

    /*
     *
     * パターン内容子要素、をとりだす
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 和訳フラグを見る
        final SharedPreferences prefs = this.activity.getSharedPreferences(this.activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // The translation flag is read from shared preferences on every child bind and is 0 when
        // unset; only the value 1 shows the Japanese text.
        int translateFlag = prefs.getInt(
                this.activity.getResources().getString(R.string.shared_preferences_translate_flag),
                0
        );

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View cView = inflater.inflate(R.layout.custom_listview_content_soine_setting_content, null);
            convertView = cView;
        }

        // The pattern is fetched again by this group's name, and its first or second voice number
        // then selects the VoiceData depending on childPosition.
        final SoinePattern pattern = VariableClass.getRealm(this.context).where(SoinePattern.class)
                .equalTo("patternName", this.soinePatterns.get(groupPosition).getPatternName())
                .findFirst();

        VoiceData voiceData;
        if (childPosition == 0) {
            voiceData = VariableClass.getRealm(this.context)
                    .where(VoiceData.class)
                    .equalTo("id", pattern.getVoice1No())
                    .findFirst();
        } else {
            voiceData = VariableClass.getRealm(this.context)
                    .where(VoiceData.class)
                    .equalTo("id", pattern.getVoice2No())
                    .findFirst();
        }

        TextView content = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_textview);
        content.setText(voiceData.getScript());

        // 和訳
        TextView translate = null;
        translate = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_textview_translate);
        // With the flag at 1 the second text view gets the Japanese line; with any other value it
        // is removed from the layout with GONE.
        if (translateFlag == 1) {
            translate.setText(voiceData.getJp());
            translate.setVisibility(View.VISIBLE);
        } else {
            translate.setVisibility(View.GONE);
        }

        content.setClickable(true);
        // Tapping the script selects the whole pattern, the same as tapping its group title.
        content.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 子をタップした時
                        ((SettingSoineListActivity) activity).backActivity(soinePatterns.get(groupPosition).getPatternID());
                    }
                });

        final String voiceFileName = voiceData.getFileName();
        final int voiceTime = voiceData.getTime();

        final ImageButton playButton = (ImageButton) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
        // Each bind resets the button to the idle image before any tap.
        playButton.setImageResource(R.drawable.btn_play_off);

        playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoiceData vData;
                        // ボタンのタップイベント
                        if (childPosition == 0) {
                            // The voice is looked up again at tap time from the pattern captured
                            // for this row, then passed together with the button to the activity's
                            // playSound.
                            vData = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", pattern.getVoice1No()).findFirst();
                        } else {
                            vData = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", pattern.getVoice2No()).findFirst();
                        }

                        ((SettingSoineListActivity) activity).playSound(vData, playButton);
                    }
                }

        );

        // サウンドエフェクトをオフにする
        convertView.setSoundEffectsEnabled(false);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;  // falseを返すことで選択不可（バックグランドが変わらない）＆サウンドも鳴らない
    }

}
