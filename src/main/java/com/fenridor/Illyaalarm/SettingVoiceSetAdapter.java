/*
 * Shows the VoiceData results as list rows and lets the user pick or preview a voice. getView
 * fills each row with the script text, a marker image on the row whose id equals nowSetVoiceNo,
 * and two click handlers. Tapping the title sends the row's id to
 * SettingVoiceSetActivity.backActivity. Tapping the play button hands the VoiceData and the button
 * to the owning fragment's playVoice, then reports the play through
 * VariableClass.toFlurryTrialPlay.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SettingVoiceSetAdapter extends BaseAdapter {

	private Activity activity = null;
	private SettingVoiceSetFragment fragment = null;
	private int nowSetVoiceNo = 0;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Live query results supplied by the fragment; getCount, getItem and getItemId all index into
	 * this list.
	 */
	private RealmResults<VoiceData> voiceDatas;
	private Typeface fontHeavy;

	/**
	 * nowSetVoiceNo is compared with VoiceData ids, not list positions, when deciding which row
	 * shows the marker image.
	 */
	public SettingVoiceSetAdapter(Activity activity, SettingVoiceSetFragment fragment, RealmResults<VoiceData> voiceDatas,int nowSetVoiceNo) {
		VariableClass.dbg(activity.getApplicationContext());

		this.activity = activity;
		this.fragment = fragment;
		this.voiceDatas = voiceDatas;
		this.nowSetVoiceNo = nowSetVoiceNo;
		fontHeavy = VariableClass.getFontHeavyTypeface(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return voiceDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return voiceDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the VoiceData's own id rather than the position, so the id matches what
		// backActivity receives.
		return voiceDatas.get(position).getId();
	}

	@Override public View getView(final int position, View convertView,
								  ViewGroup parent) {
		// Rows are recycled, so everything below is set again on every call and no state from an
		// earlier position carries over.
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater()
					.inflate(R.layout.custom_listview_content_voice_select, null);
		}

		TextView title = (TextView)convertView.findViewById(R.id.custom_listview_voice_select_title);
		if(title != null){
			title.setText(voiceDatas.get(position).getScriptSB(convertView.getContext()));
		}
		title.setClickable(true);
		// The listener is replaced on each bind, so a recycled row always reports the id at its
		// current position; the cast requires the adapter's activity to be a
		// SettingVoiceSetActivity.
		title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((SettingVoiceSetActivity)activity).backActivity(voiceDatas.get(position).getId());
			}
		});
		title.setTypeface(fontHeavy);

		ImageView titleImage = (ImageView)convertView.findViewById(R.id.custom_listview_voice_select_image);
		// Both branches are needed because a recycled row may still show the marker from its old
		// position; INVISIBLE keeps the image's space so row layouts stay aligned.
		if(voiceDatas.get(position).getId() == nowSetVoiceNo){
			titleImage.setVisibility(View.VISIBLE);
		}else{
			titleImage.setVisibility(View.INVISIBLE);
		}
		final ImageButton playImageButton = (ImageButton)convertView.findViewById(R.id.custom_listview_voice_select_image_button);
		playImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				fragment.playVoice(voiceDatas.get(position),playImageButton);
        VariableClass.toFlurryTrialPlay(voiceDatas.get(position).getScript(),voiceDatas.get(position).getId());

			}
		});

		return convertView;
	}



}
