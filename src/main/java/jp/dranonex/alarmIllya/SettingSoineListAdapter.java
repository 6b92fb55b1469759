/*
 * Feeds an ExpandableListView with one group row per stored SoinePattern and, under each, child
 * rows that each show one of that pattern's two voice lines. Tapping a group title or a child's
 * script hands the pattern's ID back through backActivity, and the play button asks the activity
 * to play that voice. The pattern list, the current SoineSetting and the translation list are
 * loaded once in the constructor, while each row render queries Realm again for its pattern and
 * voice. The activity passed in is cast to SettingSoineListActivity and searched for
 * setting_soine_expandableListview by the click handlers, so it must be that activity holding that
 * view.
 */
package jp.dranonex.alarmIllya;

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

import io.realm.RealmResults;

import java.util.List;

import jp.dranonex.alarmIllya.dataModel.SoinePattern;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingSoineListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group position indexes this query result directly, so the group count is its size.
	 */
	private RealmResults<SoinePattern> soinePatterns;
	private Context context;
	/**
	 * Position of the group last expanded through the arrow button, or -1 when none is; the arrow
	 * handler compares it with the tapped position to decide between opening and closing.
	 */
	private long openedGroupPosition = -1;
	private Activity activity;
	private SoineSetting soineSetting;
	/**
	 * Per-group state that only picks the arrow icon; it is sized once to the group count and
	 * changed only through setOpenedFlag, not by the arrow handler.
	 */
	private boolean openedFlag[];
	List<VariableClass.TransStructure> transList;

	public SettingSoineListAdapter(Context c, Activity a) {
		VariableClass.dbg(c);
		context = c;
		activity = a;
		soinePatterns = VariableClass.getRealm(context).where(SoinePattern.class).findAll();
		this.soineSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();
		// Must follow the soinePatterns assignment, because getGroupCount reads its size.
		this.openedFlag = new boolean[this.getGroupCount()];
		for (int i = 0; i < openedFlag.length; i++) {
			this.openedFlag[i] = false;
		}
		transList = VariableClass.getTranslateScript(c);
	}

	/**
	 * Takes effect the next time getGroupView draws that group; index must be below the group
	 * count taken at construction.
	 */
	public void setOpenedFlag(boolean value, int index) {
		openedFlag[index] = value;
	}

	@Override
	public int getGroupCount(){
		return soinePatterns.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Every group reports the same count from resources, but getChildView only tells child 0
		// (voice1) apart from any other position (voice2).
		return activity.getResources().getInteger(R.integer.soine_pattern_voice_count);
	}

	@Override
	public Object getGroup(int groupPosition){
		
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
		// A recycled row is reused as is; only a null convertView is inflated anew.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.custom_listview_content_soine_setting_title,null);
		}
		convertView.setSoundEffectsEnabled(false);

        // The listener runs later, so it keeps the position it was bound with.
        final int capturedGroupPosition = groupPosition;
        //タイトル
        TextView title = (TextView)convertView.findViewById(R.id.custom_listview_content_soine_setting_title_textview);
		title.setText(soinePatterns.get(groupPosition).getPatternName());
		title.setClickable(true);
		 title.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
				SettingSoineListActivity sa = (SettingSoineListActivity)activity;
				sa.backActivity(soinePatterns.get(capturedGroupPosition).getPatternID());
			}
		 });

		//取得したpatternの中から、現在選択されているpatternを参照＋設定を参照
		SoinePattern sp = VariableClass.getRealm(context).where(SoinePattern.class)
				.equalTo("patternName",soinePatterns.get(groupPosition).getPatternName()).findFirst();

		ImageView check = (ImageView)convertView.findViewById(R.id.custom_listview_content_soine_setting_title_check);
		check.setImageResource(R.drawable.icn_select);
		// The checkmark shows when the saved voicePattern equals this pattern's ID; the pattern is
		// looked up again by name, and findFirst takes the first match if names repeat.
		if(soineSetting.getVoicePattern() == sp.getPatternID())
			check.setVisibility(View.VISIBLE);
		else
			check.setVisibility(View.INVISIBLE);

		//タップ
		ImageButton tap = (ImageButton)convertView.findViewById(R.id.custom_listview_content_soine_setting_title_tap);
		// The icon follows openedFlag rather than the isExpanded argument.
		if(openedFlag[groupPosition])
			tap.setImageResource(R.drawable.icn_open);
		else
			tap.setImageResource(R.drawable.icn_close);

		tap.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
		tap.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {

	     		// Only one group is open at a time: everything is collapsed first, then the tapped
	     		// group is expanded unless it was the open one and still expanded, which leaves all
	     		// closed.
	     		ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.setting_soine_expandableListview);
	     		// Read before the loop, because collapsing changes it.
	     		boolean wasExpanded = lv.isGroupExpanded(capturedGroupPosition);

	     		int groupCount = soinePatterns.size();
				for (int i = 0; i < groupCount; i++) {
	     			lv.setSoundEffectsEnabled(false);
	     			lv.collapseGroup(i);
	     		}
	     		// Example: group 2 is open and expanded, tap 2 gives equal positions and
	     		// wasExpanded true, so all stay collapsed and -1 is stored; tap 3 expands 3 and
	     		// stores 3; if group 2 was collapsed some other way, wasExpanded is false and it
	     		// reopens.
	     		if (openedGroupPosition != capturedGroupPosition || !wasExpanded) {
	     			lv.expandGroup(capturedGroupPosition);
	     			openedGroupPosition = capturedGroupPosition;
	     		}else {
	     			openedGroupPosition = -1;
	     		}

	     		lv.invalidate();
	         }
		});

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		SharedPreferences data = activity.getSharedPreferences(
				activity.getResources().getString(R.string.shared_preferences_main_key),
				Context.MODE_PRIVATE);
		// Read on every child render, so a changed setting shows on the next redraw; a missing key
		// gives 0 and hides the translation.
		int translateFlag = data.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

		final int capturedChildPosition = childPosition;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.custom_listview_content_soine_setting_content,null);
		}

		VoiceData vd;
		SoinePattern sp = VariableClass.getRealm(context).where(SoinePattern.class)
				.equalTo("patternName",soinePatterns.get(groupPosition).getPatternName()).findFirst();
		// Child 0 shows voice1No; every other position shows voice2No.
		if(childPosition == 0 ){
			vd = VariableClass.getRealm(context).where(VoiceData.class)
				.equalTo("id",sp.getVoice1No()).findFirst();
		}
		else{
			vd = VariableClass.getRealm(context).where(VoiceData.class)
					.equalTo("id",sp.getVoice2No()).findFirst();
		}

		//見出し
		TextView script = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_textview);
		script.setText(vd.getScript());

		//翻訳
		TextView translate = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_textview_translate);
		// A flag of 1 shows the matching translated line, or an empty string if no entry in
		// transList has this voice number. Any other value hides the view.
		if(translateFlag == 1) {
			String honyaku = "";
			// Linear scan; the first entry with a matching voiceNo wins.
			for (int i = 0; i < transList.size(); i++) {
				if (vd.getId() == transList.get(i).voiceNo) {
					honyaku = transList.get(i).script;
					break;
				}
			}
			translate.setText(honyaku);
			translate.setVisibility(View.VISIBLE);
		}else{
			translate.setVisibility(View.GONE);
		}

		final int capturedGroupPosition = groupPosition;
		//見出しタップで選択
		script.setClickable(true);
		script.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
						SettingSoineListActivity sa = (SettingSoineListActivity)activity;
						sa.backActivity(soinePatterns.get(capturedGroupPosition).getPatternID());
					}
				 });

		//ファイル名
		vd.getFileName();
		vd.getTime();

		//再生ボタン
		final ImageButton playButton = (ImageButton)convertView.findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
		// Set on each bind so a reused row starts with the off image.
		playButton.setImageResource(R.drawable.btn_play_off);
		final SoinePattern capturedSoinePattern = sp;
		// The handler queries the VoiceData again at click time from the captured pattern and
		// child position rather than reusing the vd found while rendering.
		playButton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 VoiceData vd;
		     		if(capturedChildPosition == 0 ){
		     			vd = VariableClass.getRealm(context).where(VoiceData.class)
		     				.equalTo("id",capturedSoinePattern.getVoice1No()).findFirst();
		     		}
		     		else{
		     			vd = VariableClass.getRealm(context).where(VoiceData.class)
		     					.equalTo("id",capturedSoinePattern.getVoice2No()).findFirst();
		     		}

		        	SettingSoineListActivity sa = (SettingSoineListActivity)activity;
		        	// The button goes along so the activity can change its image during playback.
		        	sa.playSound(vd,playButton);

		         }
		 });

		convertView.setSoundEffectsEnabled(false);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Child rows are not selectable; taps are handled by the script and play button listeners
		// instead.
		return false;
	}



}
