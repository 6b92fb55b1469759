/*
 * Builds the list of voices for one voice category and shows it in a ListView through an
 * AlbumVoiceSetAdapter. The category ID comes from the arguments bundle, and onCreateView queries
 * the VoiceData records from Realm. For the default category, the query also takes in the system
 * category and each pack category from 1 to 7 that the first PurchaseHistory record marks as
 * owned. For any other category, the album layout is hidden when its pack is not owned. onResume
 * redraws the rows and onDestroy drops the held references.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class AlbumVoiceSetFragment  extends Fragment {
    private Context context;
    /**
     * Voice category ID to show. newInstance sets it, and onCreateView reloads it from the
     * arguments, keeping the field value as the fallback when the key is absent.
     */
    private int type;
    private RealmResults<VoiceData> voiceDatas;

    private ListView listView;

    /**
     * The system needs a public no-argument constructor to recreate the fragment. Fields stay
     * empty until onCreateView fills them.
     */
    public AlbumVoiceSetFragment(){
        context = null;
        type = 0;
        voiceDatas = null;
        listView = null;
    }

    /**
     * type must be set before onCreateView runs; it is also kept in the arguments bundle, so a
     * fragment recreated by the system keeps its type.
     */
    public static AlbumVoiceSetFragment newInstance(int index){
        AlbumVoiceSetFragment fragment = new AlbumVoiceSetFragment();
        fragment.type = index;
        Bundle args = new Bundle();
        args.putInt("type", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_voice_set, container, false);
        if (getArguments() != null) {
            type = getArguments().getInt("type", type);
        }

        context = rootView.getContext();
        VariableClass.dbg(context);
        // Only the first PurchaseHistory record is read. Its pack flags decide which pack
        // categories join the query below and whether the album layout stays visible.
        PurchaseHistory ph = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();
        RelativeLayout voice_album_layout = (RelativeLayout) rootView.findViewById(R.id.voice_album_layout);

        // This branch runs only when the fragment shows the default category, whose ID also
        // appears as the first clause of the query.
        if (type == MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()) {
            RealmQuery<VoiceData> query = VariableClass.getRealm(getContext()).where(VoiceData.class)
                    .equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()).or()
                    .equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetCategory(ECategory._system).realmGet$voiceCategoryID());
            // Packs are numbered 1 through 7, and each owned pack adds one or() clause on its
            // voiceCategoryIDPlus. With packs 2 and 5 owned, the query matches default, system,
            // pack 2 and pack 5 voices.
            for (int n = 1; n <= 7; n++) {
                if (ph.isIfPack(n)) {
                    query = query.or().equalTo(context.getString(R.string.voiceData_categoryID),MasterDataManager.GetPackCategory(n).realmGet$voiceCategoryIDPlus());
                }
            }
            voiceDatas = query.findAll();
        }else {
            voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo(context.getString(R.string.voiceData_categoryID), type).findAll();
            // VoiceCategoryIDToPackIndex maps this category to its pack number. When that pack is
            // not owned, GONE removes the album layout so it takes no space.
            if(!ph.isIfPack(MasterDataManager.VoiceCategoryIDToPackIndex(type))) {
                if(voice_album_layout != null){
                    voice_album_layout.setVisibility(View.GONE);
                }
            }
        }

        final AlbumVoiceSetAdapter settingVoiceSetAdapter = new AlbumVoiceSetAdapter(rootView.getContext(), voiceDatas);

        listView = (ListView) rootView.findViewById(R.id.setting_voice_set_listview);
        if(listView != null) {
            listView.setAdapter(settingVoiceSetAdapter);
            // ListView内のButton等にFocusを持たせる
            listView.setItemsCanFocus(true);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //再描画
        if(listView != null) {
            // Redraws every visible row on return, without rebuilding the adapter or rerunning the
            // query.
            listView.invalidateViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These references are set again in onCreateView if the view is created again.
        context = null;
        voiceDatas = null;

        listView = null;
    }

}
