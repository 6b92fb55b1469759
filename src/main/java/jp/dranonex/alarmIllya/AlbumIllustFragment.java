/*
 * Shows the illustration album as a grid and lets the user open or choose an unlocked
 * illustration. onCreateView fills the grid through AlbumIllustGridAdapter, whose item IDs are
 * illustration numbers, and each handler looks up the IllustData record by that number. A tap on
 * an unlocked entry opens IllustActivity. A long press stores the entry's number and shows an
 * OK/cancel dialog; onOKClick then writes that stored number into MainSetting as the home
 * illustration. newInstance hands out one instance held in a static field.
 */
package jp.dranonex.alarmIllya;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * イラスト一覧画面のフラグメントクラス
 *
 */
public class AlbumIllustFragment extends Fragment implements CommonDialogFragment.CommonDialogListener {

    /**
     * Instance returned by newInstance; the constructor and finalize both reset it to null.
     */
    private static AlbumIllustFragment albumIllustFragment = null;
    /**
     * Number of the last long-pressed entry; onOKClick reads it after the dialog closes, so it
     * must be set before the dialog is shown.
     */
    private long selectedIllustNo = 0;

    /**
     * Any construction, including the framework re-creating the fragment through this no-arg
     * constructor, clears the static reference, so the next newInstance call builds another
     * fragment.
     */
    public AlbumIllustFragment() {
        albumIllustFragment = null;
        selectedIllustNo = 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        VariableClass.dbg(getContext());

        super.onCreate(savedInstanceState);
    }


    /**
     * 生成（GC・画面回転時はonPaurse(停止)した後にonStop,onDestroy,onCreateの順で呼ばれる）
     * @return
     */
    public static AlbumIllustFragment newInstance() {

        // Only creates a fragment when none is cached; the constructor's own reset to null runs
        // before the new object is stored here.
        if(albumIllustFragment == null){
            albumIllustFragment = new AlbumIllustFragment();
        }

        //IllustFragmentをリターン
        return albumIllustFragment;
    }

    /**
     * VIEWを生成
     * このフラグメントが表示された直後に呼ばれる。
     * @param inflater
     * @param container
     * @param savedInstanceState
     *
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // レイアウトをxmlから読み込み
        View view = inflater.inflate(R.layout.fragment_album_illust, container, false);

        //GridView取得
        GridView gridView = (GridView) view.findViewById(R.id.album_illust_gridview);

        // アルバムのグリッドビューアダプター（フラグメントアクティビティとコンテキストを渡している）
        AlbumIllustGridAdapter albumIllustGridAdapter = new AlbumIllustGridAdapter(getActivity(), getContext(), 0);

        // GridViewとアダプターをセット
        if (gridView != null) {
            // The adapter is given 0 as the home illustration number, so it marks only an entry
            // whose illustNo is 0. The listeners below get its item IDs, which are illustration
            // numbers and not grid positions.
            gridView.setAdapter(albumIllustGridAdapter);

            //クリックイベント
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Locked entries are ignored; an unlocked one opens IllustActivity with its
                // illustration number in the ACT_ILLUST_ACTIVITY extra.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //タップされたIDと同じイラストデータを取得
                    IllustData tappedIllustData = VariableClass.getRealm(getContext()).where(IllustData.class)
                            .equalTo("illustNo", id).findFirst();

                    // アンロック済みならイラスト拡大画面に遷移
                    if(tappedIllustData.isUnlockFlag()) {

                        //明示的なIntent
                        Intent illustIntent = new Intent(getContext(), IllustActivity.class);

                        //idはlong型だが、int型で渡す
                        illustIntent.putExtra("ACT_ILLUST_ACTIVITY", (int) id);

                        //次画面(IllustActivity)へ移動
                        startActivity(illustIntent);
                    }
                }
            });

            // イラストアルバムのロングタップ
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // The number is stored before the unlock check, so even a long press on a locked
                // entry overwrites selectedIllustNo.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // ロングタップされたidを記録しておく
                    selectedIllustNo = id;

                    //タップされたIDと同じイラストデータを取得
                    IllustData longTappedIllustData = VariableClass.getRealm(getContext()).where(IllustData.class)
                            .equalTo("illustNo", selectedIllustNo).findFirst();

                    // アンロック済みならダイアログ呼び出し
                    if (longTappedIllustData.isUnlockFlag()) {
                        //ダイアログによってリスナーが異なるので、ここで設定
                        CommonDialogFragment commonReplacementDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_set_home_wallpaper), CommonDialogFragment.DialogType.ok_cancel);
                        // The listener is this fragment, so onOKClick runs on the instance that
                        // owns the grid.
                        commonReplacementDialogFragment.setListenerFragment(AlbumIllustFragment.this);
                        //第二引数はタグ
                        commonReplacementDialogFragment.show(getActivity().getSupportFragmentManager(), "");
                        // Returning true marks the long press as handled; for a locked entry false
                        // is returned and no dialog appears.
                        return true;
                    } else {
                        return false;
                     }
                }
            });
        }
        // VIEWを返す
        return view;
    }

    /**
     * ダイアログの OK
     */
    public void onOKClick() {
        // タップされたIDと同じイラストデータを取得(データは main表示 に使用)
        IllustData longTappedIllustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", selectedIllustNo).findFirst();
        // アンロック済みなら
        if (longTappedIllustData.isUnlockFlag()) {
            //Realmのトランザクション開始
            VariableClass.getRealm(getContext()).beginTransaction();
            //マイセッティングテーブルのデータを取得
            MainSetting myMainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            // Realm allows changes to managed objects only inside a write transaction. With no
            // MainSetting row the setter is skipped and the transaction is still committed,
            // leaving the stored data unchanged.
            if (myMainSetting != null) {
                //テーブルのイラストNoに長タップされたIDを設定
                myMainSetting.setHomeIllustNo((int) selectedIllustNo);
            }
            //Realmのトランザクションをコミット
            VariableClass.getRealm(getContext()).commitTransaction();
            // Flurry にイラストを設定した情報を送信
            VariableClass.toFlurrySetIllust((int) selectedIllustNo);
        }
    }
    /**
     * ダイアログの CANCEL
     */
    public void onCancelClick() {
    }


    /**
     * Clears the static reference whenever any instance of this class is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        //ローカルインスタンスを初期化
        albumIllustFragment = null;
    }
}
