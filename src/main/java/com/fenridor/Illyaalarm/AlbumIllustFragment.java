/*
 * Shows every illustration record in a grid built by AlbumIllustGridAdapter. Tapping an unlocked
 * entry opens IllustActivity with its number. Long-pressing an unlocked entry opens an OK/cancel
 * CommonDialogFragment asking whether to use it as the home wallpaper. The long press stores the
 * number in selectedIllustNo, and onOKClick reads it back when the dialog answers, which is why
 * the dialog's listener must be this same fragment. A static field holds the instance handed out
 * by newInstance, and the constructor and finalize both reset it to null.
 */
package com.fenridor.Illyaalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;

public class AlbumIllustFragment extends Fragment implements CommonDialogFragment.CommonDialogListener{

    /**
     * Single shared instance handed out by newInstance().
     */
    private static AlbumIllustFragment albumIllustFragment = null;
    /**
     * Holds the illustNo of the last long-pressed cell for onOKClick to read; it stays 0 until the
     * first long press.
     */
    private long selectedIllustNo = 0;

    /**
     * newInstance calls this and then stores the result, so its own instance ends up held. A
     * construction by any other route, such as the system's no-argument re-creation, leaves the
     * holder null until newInstance runs again.
     */
    public AlbumIllustFragment() {
        // 生成のたびに保持中のインスタンスをクリアする
        albumIllustFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the held instance when there is one; otherwise it constructs a new one, which first
     * nulls the field, and then assigns it.
     */
    public static AlbumIllustFragment newInstance() {
        if(albumIllustFragment == null){
            albumIllustFragment = new AlbumIllustFragment();
        }
        return albumIllustFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_album_illust, container, false);

        GridView gridView = (GridView) view.findViewById(R.id.album_illust_gridview);
        // The 0 becomes the adapter's selectedIllustNo, so a cell only gets the light and check
        // marks if its illustNo is 0.
        AlbumIllustGridAdapter adapter = new AlbumIllustGridAdapter(getActivity(),getContext(),0);     //イラストGridViewの生成

        if(gridView != null){
            gridView.setAdapter(adapter);       //イラストGridView表示
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {                 //イラストGridViewクリック処理
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // The adapter's getItemId returns illustNo, so id here is the illustration
                    // number, not the grid position i.
                    IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo",id).findFirst();
                    if(illustData.isUnlockFlag()){
                        //アンロック済みの場合のみ拡大イラストActivityへ
                        Intent intent = new Intent(getContext(), IllustActivity.class);
                        // The number is passed as an int, so the long id is narrowed by the cast.
                        intent.putExtra("ACT_ILLUST_ACTIVITY", (int)id);
                        startActivity(intent);
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {         //イラストGridView長押し処理(=> ホーム壁紙設定)
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // Saved in the field because the user's answer arrives later, through
                    // onOKClick, after this listener has returned.
                    selectedIllustNo = id;
                    IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo",selectedIllustNo).findFirst();
                    if(illustData.isUnlockFlag()){
                        CommonDialogFragment dialog = CommonDialogFragment.newInstance(getString(R.string.dialog_set_home_wallpaper), CommonDialogFragment.DialogType.ok_cancel);
                        // The listener is this fragment, which holds selectedIllustNo for the
                        // OK answer.
                        dialog.setListenerFragment(AlbumIllustFragment.this);
                        dialog.show(getActivity().getSupportFragmentManager(),"");
                        // Returning true marks the long press as consumed; for locked entries
                        // false is returned and no dialog appears.
                        return true;    //アンロック済みの場合は長押しを処理済みとする
                    }
                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void onOKClick() {           //ホーム壁紙設定OK時
        // Looks the record up again by the saved number and changes settings only if it is still
        // unlocked.
        IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo",selectedIllustNo).findFirst();
        if(illustData.isUnlockFlag()){
            // Realm only allows changes to managed objects inside a write transaction, so the
            // begin and commit wrap the update.
            VariableClass.getRealm(getContext()).beginTransaction();						// トランザクション開始
            MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            // If no MainSetting row exists, the transaction commits without changing anything.
            if(mainSetting != null) mainSetting.setHomeIllustNo((int)selectedIllustNo);	// home画面イラストIDを更新
            VariableClass.getRealm(getContext()).commitTransaction();					// コミット

            // Runs only after the commit, and only for an unlocked illustration.
            VariableClass.toFlurrySetIllust((int)selectedIllustNo);
        }
    }

    /**
     * Cancel changes nothing; selectedIllustNo keeps its value until the next long press.
     */
    @Override
    public void onCancelClick() {

    }

    /**
     * Runs only once this object is unreachable, which cannot happen while the static field still
     * refers to it. It then clears the field, whichever instance the field holds at that moment.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        albumIllustFragment = null;
    }
}
