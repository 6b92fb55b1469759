/*
 * Shows a selectable list of voice entries for one voice category and scrolls to the voice that is
 * currently set. newInstance stores the current voice number, the category type and the host
 * activity. onCreateView reads the number and type back from the arguments, queries Realm for the
 * matching VoiceData and hands the results to SettingVoiceSetAdapter. For the default category,
 * voices from each purchased pack are added to the list. For any other category only that category
 * is listed, and an overlay image is shown or hidden by whether its pack has been bought. Rows ask
 * for playback through playVoice, which passes the request on to the host activity.
 */
package jp.dranonex.alarmIllya;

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

import io.realm.RealmQuery;
import io.realm.RealmResults;

import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingVoiceSetFragment extends Fragment {


    private static SettingVoiceSetFragment settingVoiceSetFragment = null ;

    /**
     * Id of the voice currently set; it is passed to the adapter and used to choose the row that
     * starts selected.
     */
    int nowSetVoiceNo;
    /**
     * Voice category ID whose voices are listed; onCreateView compares it with the default
     * category to pick the query.
     */
    int type;
    Context context;
    SettingVoiceSetActivity activity;

    private PurchaseHistory purchaseHistory = null;
    private RealmResults<VoiceData> voiceDatas;

    private static final String ARG_NOW_SET_VOICE_NO = "nowSetVoiceNo";
    private static final String ARG_TYPE = "type";


    public static SettingVoiceSetFragment newInstance(int nowSetVoiceNo, int type, SettingVoiceSetActivity activity) {
        // The static field is never assigned in this class, so in practice a new fragment is
        // created each call; the arguments are also kept in a Bundle so they survive if the system
        // recreates the fragment.
        SettingVoiceSetFragment fragment = settingVoiceSetFragment;
        if( fragment == null) {
            fragment = new SettingVoiceSetFragment();
        }
        fragment.nowSetVoiceNo = nowSetVoiceNo;
        fragment.type = type;
        fragment.activity = activity;
        Bundle args = new Bundle();
        args.putInt(ARG_NOW_SET_VOICE_NO, nowSetVoiceNo);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initialise views here
        Bundle args = getArguments();
        if (args != null) {
            // If a key is missing, the value set by newInstance is kept, so a fresh fragment and a
            // recreated one end up with the same values.
            nowSetVoiceNo = args.getInt(ARG_NOW_SET_VOICE_NO, nowSetVoiceNo);
            type = args.getInt(ARG_TYPE, type);
        }
        VariableClass.dbg(getContext());
        View rootView = inflater.inflate(R.layout.fragment_setting_voice_set, container, false);
        context = rootView.getContext();

        purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();

        ImageView whiteView = (ImageView)rootView.findViewById(R.id.whiteView);


        // Default category: the query starts with the default category's voices and adds one OR
        // clause for each purchased pack from 1 to 7, using that pack's extra voice category. For
        // example, if only packs 2 and 5 are bought, the query matches three category IDs.
        if (type == MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID()) {
            RealmQuery<VoiceData> q = VariableClass.getRealm(getContext()).where(VoiceData.class)
                    .equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID());
            for (int i = 1; i <= 7; i++) {
                if (purchaseHistory.isIfPack(i)) {
                    q = q.or().equalTo(context.getString(R.string.voiceData_categoryID), MasterDataManager.GetPackCategory(i).realmGet$voiceCategoryIDPlus());
                }
            }

            voiceDatas = q.findAll();

        } else {
            voiceDatas = VariableClass.getRealm(getContext()).where(VoiceData.class)
                    .equalTo(context.getString(R.string.voiceData_categoryID), type)
                    .findAll();

            // The pack index is derived from the category ID; the overlay is visible only when
            // that pack is purchased and gone otherwise.
            if (!purchaseHistory.isIfPack(MasterDataManager.VoiceCategoryIDToPackIndex(type))) {
                whiteView.setVisibility(View.GONE);
            } else {
                whiteView.setVisibility(View.VISIBLE);
            }
        }



        SettingVoiceSetAdapter settingVoiceSetAdapter = new SettingVoiceSetAdapter(getActivity(), this, voiceDatas, nowSetVoiceNo);
        ListView listView = (ListView) rootView.findViewById(R.id.setting_voice_set_listview);
        listView.setAdapter(settingVoiceSetAdapter);
        listView.setItemsCanFocus(true);

        // Linear search for the row whose id equals the set voice. For example, ids 3, 5 and 9
        // with nowSetVoiceNo 5 give index 1. If no row matches, or the result is empty, the list
        // starts at row 0.
        int selectedIndex = 0;
        for (int i =0;i< voiceDatas.size();i++) {
            if (voiceDatas.get(i).getId() == nowSetVoiceNo) {
                selectedIndex =i;
                break;
            }
        }

        listView.setSelection(selectedIndex);

        return rootView;
    }
    /**
     * Forwards playback to the hosting activity passed in newInstance, or to the attached
     * activity if the fragment was recreated by the system.
     */
    public void playVoice(VoiceData voiceData, ImageButton imageButton) {
        if (activity == null && getActivity() instanceof SettingVoiceSetActivity) {
            activity = (SettingVoiceSetActivity) getActivity();
        }
        activity.playSound(voiceData,imageButton);
    }

}
