/*
 * Lists the voices of one category through an AlbumVoiceSetAdapter. The category id comes from
 * newInstance and is stored both in a field and in the arguments, and onCreateView reads it back
 * from the arguments. The default category's list also includes the system category. Any other
 * category's list also includes its pack's additional category, and voice_album_layout is hidden
 * when PurchaseHistory reports that pack as not bought. onResume redraws the rows so their
 * selection marks are current.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.RealmResults;

public class AlbumVoiceSetFragment extends Fragment {

	//メンバ変数
	private Context context = null;
	private int type = 0;
	private RealmResults<VoiceData> voiceDatas = null;
	private ListView listView = null;

	public AlbumVoiceSetFragment() {}

	/**
	 * The category id is also kept in arguments, so it survives if the system re-creates the
	 * fragment.
	 */
	public static AlbumVoiceSetFragment newInstance(int typeNo) {
		AlbumVoiceSetFragment fragment = new AlbumVoiceSetFragment();
		// The field is set directly as well. onCreateView prefers the argument value and falls
		// back to this field.
		fragment.type = typeNo;
		Bundle args = new Bundle();
		args.putInt("typeNo", typeNo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setting_voice_set, container, false);
		context = view.getContext();
		VariableClass.dbg(context);
		// getInt returns the current field value when the key is absent.
		if (getArguments() != null) type = getArguments().getInt("typeNo", type);

		// Only the pack branch below reads the purchase record.
		PurchaseHistory purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.voice_album_layout);

		// voiceDatas セット処理
		if (type == MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()) {																// ParCategoryがデフォルトボイスの場合
			// The field name comes from a string resource, and the query matches rows in either
			// the default or the system category.
			voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()).or().equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetCategory(ECategory._system).realmGet$voiceCategoryID()).findAll();
		}
		else {																																						// ParCategoryがデフォルトボイス以外の場合
			// Converts the voice category id into the pack index used by both GetPackCategory and
			// isIfPack below.
			int packIndex = MasterDataManager.VoiceCategoryIDToPackIndex(type);																				// カテゴリIDに対応するパックのインデックスを取得する
			int packVoiceCategoryID = MasterDataManager.GetPackCategory(packIndex).realmGet$voiceCategoryIDPlus();																						// パックの追加ボイスカテゴリIDを取得する
			voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo(context.getString(R.string.voiceData_categoryID), type).or().equalTo(context.getString(R.string.voiceData_categoryID), packVoiceCategoryID).findAll();
			// The voices are still queried and handed to the adapter; only the layout's visibility
			// depends on the purchase.
			if (!purchaseHistory.isIfPack(packIndex)) {																							// パック購入していない場合
				if(layout != null) layout.setVisibility(View.GONE);																				// レイアウト非表示
			}
		}

		//listView処理
		AlbumVoiceSetAdapter albumVoiceSetAdapter = new AlbumVoiceSetAdapter(view.getContext(), voiceDatas);
		// If the layout has no such ListView, the adapter is created but never shown.
		listView = (ListView) view.findViewById(R.id.setting_voice_set_listview);
		if(listView != null) {
			listView.setAdapter(albumVoiceSetAdapter);
			// Lets focusable children inside rows receive focus, so the text and play button in
			// each row take their own clicks.
			listView.setItemsCanFocus(true);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the visible rows so the selection marks match the selected voice id on return.
		if(listView != null) listView.invalidateViews();		// 表示更新
	}

	@Override
	public void onDestroy() {
		// Drops the references once the fragment is destroyed.
		super.onDestroy();		// ユーザオブジェクト解放処理
		context = null;
		voiceDatas = null;
		listView = null;
	}

}
