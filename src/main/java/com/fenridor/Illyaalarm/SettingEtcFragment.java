/*
 * Hosts the miscellaneous settings list, attaches a SettingEtcAdapter to it, and turns row taps
 * into actions by position: the wallpaper picker, the volume route dialog, the help and info
 * links, and the about screen. The row constants must match the order of the adapter's getView.
 * They are read after subtracting the phone rows when isPayCn is true, and the link constants are
 * shifted up by two when translation rows are shown. A wallpaper picked in the picker is saved to
 * MainSetting in Realm, and the adapter is refreshed through a posted task that onDestroy cancels.
 */
package com.fenridor.Illyaalarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingEtcFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingEtcFragment extends Fragment {
    private static SettingEtcFragment settingEtcFragment;

    // 各種セル配置チェック用定数
    int CELL_SET_WALL = 2, CELL_CHANGE_VOLUME_ROUTE = 4, CELL_HELP = 8, CELL_INFORMATION = 9, CELL_ABOUT = 10;
    /**
     * once stops the +2 shift of the link-row constants from being applied again when onCreateView
     * runs a second time on the same instance, since those constants are instance fields that keep
     * earlier changes.
     */
    private boolean translateFlag = false, once;

    private SettingEtcAdapter adapter = null;
    private ListView listview = null;

    private Handler mHandler = new Handler();
    private Runnable runnable = null;

    public static SettingEtcFragment newInstance() {

        // Returns the held static instance if there is one, otherwise a new fragment.
        if (settingEtcFragment != null)
            return settingEtcFragment;

        SettingEtcFragment fragment = new SettingEtcFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        VariableClass.dbg(getContext());

        view = inflater.inflate(R.layout.fragment_setting_etc, container, false);
        listview = (ListView) view.findViewById(R.id.setting_etc_listview);
        adapter = new SettingEtcAdapter(getActivity());

        if(listview != null){
            listview.setAdapter(adapter);
            listview.setItemsCanFocus(true);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i is the list position; num becomes the position within the rows after the
                    // phone section.
                    int num = i;
                    MainSetting mainSetting;

                    //設定壁紙　チェック
                    Realm realm = VariableClass.getRealm(getContext());
                    // Re-read on each tap so the random-wallpaper check sees the latest value
                    // saved by the adapter's switch.
                    mainSetting = realm.where(MainSetting.class).findFirst();

                    if(MasterDataManager.isPayCn()){
                        // Example: with the phone section active, tapping position 6 gives num 4,
                        // the volume route row.
                        num=i-SettingEtcAdapter.phoneCount;
                    }

                    if (num == CELL_SET_WALL) {
                        // 画像設定ページ
                        if (!mainSetting.isRandomTopWallpaper()) {
                            // The picker opens only when random wallpaper is off, and it receives
                            // the current home illustration number as the starting selection.
                            Intent intent = new Intent(getContext(), SettingEtcWallpaperSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_illustNo), mainSetting.getHomeIllustNo());
                            // The same integer is compared against the result code in
                            // onActivityResult.
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                        }
                    } else if (num == CELL_CHANGE_VOLUME_ROUTE) {
                        // ボリュームルート設定用ダイアログ表示
                        VolumeRouteDialog dialog = new VolumeRouteDialog();

                        dialog.show(getActivity().getSupportFragmentManager(), "route");
                    } else if (num == CELL_HELP) {
                        Uri uri = Uri.parse(getString(R.string.link_help));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (num == CELL_INFORMATION) {
                        Uri uri = Uri.parse(getString(R.string.link_info));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (num == CELL_ABOUT) {
                        // アバウトページ
                        Intent intent = new Intent(getContext(), AboutActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        // 翻訳フラグ有効 ≠ 日本語
        if (!getString(R.string.translate).equals(getString(R.string.translate_jp))) {
            translateFlag = true;
        }

        // 翻訳が必要な場合はセルの数を増やす
        if (translateFlag && !once) {
            // Without translation, help, info and about sit at 8, 9 and 10; with it they move to
            // 10, 11 and 12, after the translation header and switch.
            once = true;
            CELL_HELP += 2;
            CELL_INFORMATION += 2;
            CELL_ABOUT += 2;
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, so the picker must finish with this integer as its result code;
        // requestCode is not checked.
        if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting_illust)) {
            // 戻り値変数から選択した値を取り出す
            int illustNo = data.getIntExtra(getString(R.string.setting_alarm_set_illust), 0);

            // illustNo defaults to 0 when the extra is absent; the illustration is fetched before
            // the write so it can be passed to the analytics call.
            Realm realm = VariableClass.getRealm(getContext());
            IllustData illustData = realm.where(IllustData.class)
                    .equalTo("illustNo", Integer.valueOf(illustNo))
                    .findFirst();

            // ManSetting保存
            VariableClass.getRealm(getContext()).beginTransaction();
            // The home illustration number is written inside a Realm transaction on the first
            // MainSetting, even when it is 0.
            MainSetting setting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            setting.setHomeIllustNo(illustNo);
            VariableClass.getRealm(getContext()).commitTransaction();

            // fabical用にデータ送信
            VariableClass.toFabricIllustTopWallpaper(illustData, setting.isRandomTopWallpaper());

            //Flurry用のデータを送信する
            VariableClass.toFlurrySetIllust(illustNo);

            // The list refresh runs only for a nonzero number and is posted to this thread's
            // handler; runnable remembers it so onDestroy can remove it.
            if (illustNo != 0) {
                mHandler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.updateData();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes a pending refresh; adapter is also cleared below, and the posted task checks it
        // for null.
        if (mHandler != null) {
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }

            mHandler = null;
        }

        adapter = null;
        listview = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Function Name : setVolumeRoute
    // Argument      : 通知情報
    // Return        : なし
    // Description   : ボリューム通知
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void setVolumeRoute(String route) {
        // Redraws the list so the volume route row reads the current route again.
        if (adapter != null) {
            adapter.updateData();
            adapter.notifyDataSetChanged();
        }
        // Choosing the alarm route also shows a caution dialog whose single OK button only
        // dismisses it.
        if (route.equals(getString(R.string.volume_route_alarm))) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_volume_route_alarm_caution_title)
                    .setMessage(getString(R.string.dialog_volume_route_alarm_caution_content))
                    .setPositiveButton(getString(R.string.dialog_ok_button_text), null)
                    .show();
        }
    }
}
