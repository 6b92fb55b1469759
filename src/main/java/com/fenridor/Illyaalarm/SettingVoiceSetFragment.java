/*
 * Lists the voices of one voice category and preselects the voice currently in use. newInstance
 * stores the current voice id, the category type and the host activity, and also copies the first
 * two into a Bundle. onCreateView reads those arguments back, queries Realm for the matching
 * VoiceData, and hands the results to a SettingVoiceSetAdapter. When the category is not the
 * default one, it also shows or hides an overlay image depending on whether the matching pack was
 * bought. Row play buttons call back into playVoice, which forwards to the activity.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmResults;

public class SettingVoiceSetFragment extends Fragment {
	/**
	 * Read in onCreateView from the first PurchaseHistory record; only the pack branch uses it.
	 */
	private PurchaseHistory purchaseHistory = null;

	private RealmResults<VoiceData> voiceDatas;
	Context context;
	/**
	 * Id of the voice now in use, compared against VoiceData ids; it is not a list position.
	 */
	int nowSetVoiceNo;
	/**
	 * Voice category id that selects which voices are queried.
	 */
	int type;
	SettingVoiceSetActivity activity;


	private static SettingVoiceSetFragment settingVoiceSetFragment;
	/**
	 * The static field is read here but never assigned in this class, so a new fragment is created
	 * on every call. Arguments are put into fields and also kept in a Bundle for recreation.
	 */
	public static SettingVoiceSetFragment newInstance(int nowSetVoiceNo,int type,SettingVoiceSetActivity activity) {
		SettingVoiceSetFragment settingVoiceSetFragment = SettingVoiceSetFragment.settingVoiceSetFragment;
		if(settingVoiceSetFragment == null ){
			settingVoiceSetFragment 	= new SettingVoiceSetFragment();
		}

		settingVoiceSetFragment.nowSetVoiceNo = nowSetVoiceNo;
		settingVoiceSetFragment.type = type;
		settingVoiceSetFragment.activity = activity;
		// The keys written here must match the ones onCreateView reads back, or a recreated
		// fragment falls back to its field defaults.
		Bundle args = new Bundle();
		args.putInt("nowSetVoiceNo", nowSetVoiceNo);
		args.putInt("type", type);
		settingVoiceSetFragment.setArguments(args);

		return settingVoiceSetFragment;
	}

	/**
	 * 画面作成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		VariableClass.dbg(getContext());
		Bundle args = getArguments();
		if (args != null) {
			// The current field value is the fallback, so a fragment built by newInstance keeps
			// its values even if a key is absent.
			nowSetVoiceNo = args.getInt("nowSetVoiceNo", nowSetVoiceNo);
			type = args.getInt("type", type);
		}
		// After recreation the field set by newInstance is null, so the host activity is used
		// instead when it has the right type.
		if (activity == null && getActivity() instanceof SettingVoiceSetActivity) {
			activity = (SettingVoiceSetActivity) getActivity();
		}

		View rootView = inflater.inflate(R.layout.fragment_setting_voice_set, container, false);
		// Set before the queries because the Realm field name for the category is read from a
		// string resource through this context.
		context = rootView.getContext();

		purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();

		ImageView whiteView = (ImageView)rootView.findViewById(R.id.whiteView);

		// For the default category, only voices whose category id equals that default id are
		// loaded, and the overlay keeps its layout visibility.
		if(type == MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()){
			voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class)
					.equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()).findAll();
		}else{

			// A pack covers two category ids: the type itself and the pack's voiceCategoryIDPlus,
			// so the query ORs both.
			int packIndex = MasterDataManager.VoiceCategoryIDToPackIndex(type);
			voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class)
					.equalTo(context.getString(R.string.voiceData_categoryID), type).or()
					.equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetPackCategory(packIndex).realmGet$voiceCategoryIDPlus()).findAll();

			// The overlay is hidden once the pack is bought; this needs a PurchaseHistory record
			// to exist.
			if(purchaseHistory.isIfPack(packIndex)){
				whiteView.setVisibility(View.GONE);
			}else{
				whiteView.setVisibility(View.VISIBLE);
			}

		}

		SettingVoiceSetAdapter adapter = new SettingVoiceSetAdapter(
				getActivity(), this, voiceDatas, nowSetVoiceNo);

		final ListView cv = (ListView) rootView.findViewById(R.id.setting_voice_set_listview);
		cv.setAdapter(adapter);
		cv.setItemsCanFocus(true);

		// Finds the first row whose id matches the current voice, for example ids [3, 7, 9] with
		// nowSetVoiceNo 7 give 1; with no match the list starts at row 0.
		int number = 0;
		for(int i = 0 ; i < voiceDatas.size();i++){
			if(voiceDatas.get(i).getId() == nowSetVoiceNo){
				number = i;
				break;
			}
		}
		cv.setSelection(number);

		return rootView;
	}

	/**
	 * Playback is delegated to the activity passed to newInstance, or the hosting
	 * SettingVoiceSetActivity when the fragment was recreated.
	 */
	public void playVoice(VoiceData voiceData, ImageButton imageButton){
		activity.playSound(voiceData, imageButton);
	}
}
