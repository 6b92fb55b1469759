/*
 * Hosts the soine settings list and opens the pattern chooser when the pattern row or one of the
 * script rows is tapped. onCreateView and onResume both show a lock image unless the first
 * PurchaseHistory record marks soine as bought, and until then taps on rows 1 to 3 are ignored.
 * The chooser returns a pattern number through onActivityResult. That method writes the number to
 * the SoineSetting row in a Realm transaction, then uses the main-thread handler to make the
 * adapter reload its Realm objects and redraw.
 */
package com.fenridor.Illyaalarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.SoineSetting;
import com.fenridor.Illyaalarm.etc.VariableClass;

/**
 * アプリ設定ソイン設定Fragment
 */
public class SettingSoineFragment extends Fragment {


    /**
     * Holds the most recent instance made by newInstance, and each call replaces it.
     */
    private static SettingSoineFragment settingSoineFragment = null;

    /**
     * Positions of the pattern row and the two script rows in the adapter. Header and volume rows
     * do not open the chooser.
     */
    private final int TOUCH_CELL1 = 1;
    private final int TOUCH_CELL2 = 2;
    private final int TOUCH_CELL3 = 3;

    private SettingSoineAdapter settingSoineAdapter = null;
    private Handler handler = null;


    private View rootView;

    /**
     * コンストラクタ
     */
    public SettingSoineFragment() {
    }

    /**
     * インスタンス生成
     * @return
     */
    public static SettingSoineFragment newInstance() {

        settingSoineFragment = new SettingSoineFragment();

        return settingSoineFragment;
    }

    /**
     * onCreateView
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        VariableClass.dbg(getContext());

        rootView = inflater.inflate(R.layout.fragment_setting_soine, container, false);

        // Created on the main thread, so runnables posted in onActivityResult run there.
        handler = new Handler();
        // ロック画像
        PurchaseHistory purchaseHistory
                = VariableClass.getRealm(getContext()).where(PurchaseHistory.class)
                .findFirst();

        ImageView soineLocked = (ImageView)rootView.findViewById(R.id.setteing_soine_locked);
        // Requires a PurchaseHistory row to exist, because findFirst returns null otherwise.
        if (purchaseHistory.isSoine()){
            soineLocked.setVisibility(View.GONE);
        } else {
            soineLocked.setVisibility(View.VISIBLE);
        }

        // リストビュー生成
        settingSoineAdapter = new SettingSoineAdapter(getActivity());
        ListView soineListView = (ListView)rootView.findViewById(R.id.setting_soine_listview);

        soineListView.setAdapter(settingSoineAdapter);
        soineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                switch(position){
                    case TOUCH_CELL1:
                    case TOUCH_CELL2:
                    case TOUCH_CELL3:

                        // 購入完了しているか判定
                        PurchaseHistory purchaseHistory
                                = VariableClass.getRealm(getContext()).where(PurchaseHistory.class)
                                .findFirst();

                        // Checked again at tap time rather than cached, so a purchase made in the
                        // meantime unlocks the rows at once.
                        boolean tapEnableFlag = purchaseHistory.isSoine();

                        if (!tapEnableFlag){
                            return;
                        }

                        Intent intent = new Intent(rootView.getContext(),SettingSoineListActivity.class);

                        // The same integer resource is the request code here and the result code
                        // the chooser sets, and onActivityResult matches on it.
                        int requestCode = getResources().getInteger(R.integer.result_code_setting_soine);
                        startActivityForResult(intent,requestCode);
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * ソイン設定翻訳フラグ更新
     */
    public void updateSoineTranslate(){
        // getView rereads the translate flag from preferences on every call, so a redraw is enough
        // and no Realm reload is needed.
        settingSoineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ロック画像
        PurchaseHistory purchaseHistory
                = VariableClass.getRealm(getContext()).where(PurchaseHistory.class)
                .findFirst();
        ImageView soineLocked = (ImageView)rootView.findViewById(R.id.setteing_soine_locked);
        // Repeats the lock check from onCreateView so the image is updated on return from other
        // screens, for example after a purchase.
        if (purchaseHistory.isSoine()) {
            soineLocked.setVisibility(View.GONE);
        } else {
            soineLocked.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A back press in the chooser sets no result, so data is null and nothing changes.
        if(data == null)
            return;

        if(requestCode == getResources().getInteger(R.integer.result_code_setting_soine)){


            final int soineNo = data.getIntExtra(getString(R.string.intent_selected_soineNo),0);
            // Zero means no pattern was chosen: it is both the default of getIntExtra and the
            // value backActivity treats as no selection.
            if(soineNo > 0){

                // Realm allows changes to managed objects only inside a transaction, so the setter
                // must sit between begin and commit.
                VariableClass.getRealm(getContext()).beginTransaction();

                SoineSetting soineSetting = VariableClass.getRealm(getContext()).where(SoineSetting.class).findFirst();

                soineSetting.setVoicePattern(soineNo);

                VariableClass.getRealm(getContext()).commitTransaction();

                VariableClass.toFlurrySetSoineVoice(soineSetting,getContext());

                // Posted so the refresh runs after this callback returns. updateData must come
                // first so that notifyDataSetChanged draws the new pattern and voices instead of
                // the cached old ones.
                handler.post(new Runnable() {
                      @Override
                      public void run() {

                          // リフレッシュ
                          settingSoineAdapter.updateData();
                          settingSoineAdapter.notifyDataSetChanged();

                      }
                });
            }
        }
    }
}
