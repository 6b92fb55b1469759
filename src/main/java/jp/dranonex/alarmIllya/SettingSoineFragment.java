/*
 * Hosts the adapter's list and guards pattern selection behind the purchase record. Tapping rows
 * 1–3 (the pattern name and the two scripts) opens SettingSoineListActivity for a result, but only
 * when the first PurchaseHistory row reports soine as bought; otherwise the lock image stays
 * visible. When the picker returns a positive pattern number under the expected request code, that
 * number is written into the SoineSetting row inside a Realm transaction and logged. The adapter
 * is then told, on a later handler turn, to reload its cached objects and redraw.
 */
package jp.dranonex.alarmIllya;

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

import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.SoineSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingSoineFragment extends Fragment {
    private View rootView;
    private Handler handler;
    private static SettingSoineFragment settingSoineFragment = null;
    private SettingSoineAdapter settingSoineAdapter;

    /**
     * Adapter positions for the pattern row (1) and the two script rows (2, 3); the other
     * positions ignore taps.
     */
    private final int TOUCH_CELL1 = 1;
    private final int TOUCH_CELL2 = 2;
    private final int TOUCH_CELL3 = 3;

    public static SettingSoineFragment newInstance(){
       return new SettingSoineFragment();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VariableClass.dbg(this.getContext());
        rootView = inflater.inflate(R.layout.fragment_setting_soine, container, false);
        handler = new Handler();
        PurchaseHistory purchaseHistory = VariableClass.getRealm(this.getContext()).where(PurchaseHistory.class).findFirst();
        ImageView lockedImageView = rootView.findViewById(R.id.setteing_soine_locked);
        // Lock image is shown only while soine is not bought; onResume repeats this check.
        if(purchaseHistory.isSoine()){
            lockedImageView.setVisibility(View.GONE);
        }else{
            lockedImageView.setVisibility(View.VISIBLE);
        }

        settingSoineAdapter = new SettingSoineAdapter(this.getActivity());
        ListView list = (ListView)rootView.findViewById(R.id.setting_soine_listview);
        list.setAdapter(settingSoineAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch(i){
                    case TOUCH_CELL1:
                    case TOUCH_CELL2:
                    case TOUCH_CELL3:
                        //購入済みの場合のみ選択画面を開く
                        PurchaseHistory purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();
                        if(purchaseHistory.isSoine()){
                            Intent intent = new Intent(rootView.getContext(), SettingSoineListActivity.class);
                            // The integer resource is used as the request code; the list activity
                            // also returns it as its result code.
                            int result_code_setting_soine = getResources().getInteger(R.integer.result_code_setting_soine);
                            startActivityForResult(intent, result_code_setting_soine);
                        }
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * Redraws only, without updateData, so the cached pattern and voices stay. This is enough for
     * the translation flag, which getView reads from preferences on every call.
     */
    public void updateSoineTranslate(){
        settingSoineAdapter.notifyDataSetChanged();
    }

    /**
     * Re-evaluates the lock each time the fragment returns, so a purchase made elsewhere is
     * reflected.
     */
    public void onResume() {
        super.onResume();

        PurchaseHistory purchaseHistory = VariableClass.getRealm(this.getContext()).where(PurchaseHistory.class).findFirst();
        ImageView lockedImageView = rootView.findViewById(R.id.setteing_soine_locked);
        if (purchaseHistory.isSoine()) {
            lockedImageView.setVisibility(View.GONE);
        } else {
            lockedImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list activity sets no result intent when it closes without a selection, so data is
        // null and nothing changes.
        if(null == data) return;

        //呼び出し後に処理を呼び出す
        int result_code_setting_soine = getResources().getInteger(R.integer.result_code_setting_soine);
        if(requestCode == result_code_setting_soine){
            int selectedSoineNo = data.getIntExtra(getString(R.string.intent_selected_soineNo), 0);
            // 0 is both the default for a missing extra and the no-selection value, so only
            // positive numbers are stored.
            if(selectedSoineNo > 0){
                // The managed SoineSetting may only be modified between beginTransaction and
                // commitTransaction.
                VariableClass.getRealm(this.getContext()).beginTransaction();
                SoineSetting soineSetting = VariableClass.getRealm(this.getContext()).where(SoineSetting.class).findFirst();
                soineSetting.setVoicePattern(selectedSoineNo);
                VariableClass.getRealm(this.getContext()).commitTransaction();

                VariableClass.toFlurrySetSoineVoice(soineSetting, this.getContext());

                // Reload and redraw are posted to the handler so they run after this callback
                // returns; updateData must come first so that getView sees the new pattern.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingSoineAdapter.updateData();
                        settingSoineAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
