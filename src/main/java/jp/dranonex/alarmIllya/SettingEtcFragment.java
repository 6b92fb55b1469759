/*
 * Shows the miscellaneous settings list through SettingEtcAdapter and turns row taps into actions:
 * the wallpaper picker, the volume route dialog, the help and information links, or the about
 * screen. The CELL_ fields mirror the adapter's row positions and are shifted when the translation
 * rows are present. The picker's result updates MainSetting and then refreshes the adapter through
 * a posted task. setVolumeRoute refreshes the adapter after a route change and warns when the
 * alarm route is chosen.
 */
package jp.dranonex.alarmIllya;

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

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingEtcFragment extends Fragment {
    private static SettingEtcFragment settingEtcFragment = null;

    /**
     * Row positions that respond to taps, matching SettingEtcAdapter.getView. The last three hold
     * the values for the layout without translation rows.
     */
    int CELL_SET_WALL = 2;
    int CELL_CHANGE_VOLUME_ROUTE = 4;
    int CELL_HELP = 8;
    int CELL_INFORMATION = 9;
    int CELL_ABOUT = 10;

    private boolean translateFlag = false;

    private SettingEtcAdapter adapter = null;
    private ListView listview = null;

    private Handler mHandler = new Handler();
    private Runnable runnable = null;

    /**
     * Returns the static instance when one is held, otherwise a new fragment.
     */
    public static SettingEtcFragment newInstance() {
        return settingEtcFragment != null ? settingEtcFragment : new SettingEtcFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
        View rootView = inflater.inflate(R.layout.fragment_setting_etc,container,false);
        listview = (ListView)rootView.findViewById(R.id.setting_etc_listview);
        adapter = new SettingEtcAdapter(getActivity());
        if(listview != null){
            listview.setAdapter(adapter);
            listview.setItemsCanFocus(true);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();

                    // The wallpaper row opens the picker only while random wallpaper is off, which
                    // matches the grayed row in the adapter. The current home illustration number
                    // is passed to the picker.
                    if(position == CELL_SET_WALL && !mainSetting.isRandomTopWallpaper()){
                        Intent intent = new Intent(getContext(),SettingEtcWallpaperSetActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_illustNo),mainSetting.getHomeIllustNo());
                        // The result code integer is also used as the request code.
                        // onActivityResult checks the resultCode, which the picker sets to the
                        // same value.
                        startActivityForResult(intent,getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                    }else if(position == CELL_CHANGE_VOLUME_ROUTE){
                        VolumeRouteDialog dialog = new VolumeRouteDialog();
                        dialog.show(getActivity().getSupportFragmentManager(),"route");
                    }else if(position == CELL_HELP){
                        Uri uri = Uri.parse(getString(R.string.link_help));
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }else if(position == CELL_INFORMATION){
                        Uri uri = Uri.parse(getString(R.string.link_info));
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }else if(position == CELL_ABOUT){
                        Intent intent = new Intent(getContext(),AboutActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        String translateString = getString(R.string.translate);
        // onCreateView can run again on the same instance while translateFlag keeps its value, so
        // alreadyShifted keeps the positions from moving twice. Example: CELL_HELP goes from 8 to
        // 10 once, matching the adapter's help row, and stays 10 on later calls.
        boolean alreadyShifted = translateFlag;
        if(!translateString.equals(getString(R.string.translate_jp))){
            translateFlag = true;
        }
        if(translateFlag && !alreadyShifted){
            CELL_HELP = CELL_HELP + 2;
            CELL_INFORMATION = CELL_INFORMATION + 2;
            CELL_ABOUT = CELL_ABOUT + 2;
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //イラスト選択
        if(resultCode==getResources().getInteger(R.integer.result_code_alarm_setting_illust)){
            // The chosen illustration number arrives under setting_alarm_set_illust and defaults
            // to 0 when the extra is absent.
            int sound = data.getIntExtra(getString(R.string.setting_alarm_set_illust),0);
            IllustData illustData;
            illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo",sound).findFirst();

            // The home illustration number is written inside a Realm write transaction. The choice
            // is then reported through the VariableClass helpers.
            VariableClass.getRealm(getContext()).beginTransaction();
            MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            mainSetting.setHomeIllustNo(sound);
            VariableClass.getRealm(getContext()).commitTransaction();

            VariableClass.toFabricIllustTopWallpaper(illustData,mainSetting.isRandomTopWallpaper());

            VariableClass.toFlurrySetIllust(sound);

            // A number of 0 skips the refresh. Otherwise the adapter reloads MainSetting and
            // redraws, so the preview shows the new illustration. The task is kept so onDestroy
            // can remove it if it is still queued.
            if(sound != 0){
                mHandler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null){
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
        // Removes a pending refresh before dropping the handler and the views. The refresh task
        // also checks adapter for null before using it.
        if(mHandler != null){
            if(runnable != null){
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }
            mHandler = null;
        }
        this.adapter = null;
        this.listview = null;
    }

    /**
     * Reloads the adapter so the volume route row shows the new label. A caution dialog is shown
     * only when route equals the alarm route string, and its OK button has no listener, so it only
     * closes the dialog.
     */
    public void setVolumeRoute(String route){
        if(adapter != null){
            adapter.updateData();
            adapter.notifyDataSetChanged();
        }

        //AlertDialog
        if(route.equals(getString(R.string.volume_route_alarm))){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_volume_route_alarm_caution_title)
                    .setMessage(getString(R.string.dialog_volume_route_alarm_caution_content))
                    .setPositiveButton(getString(R.string.dialog_ok_button_text),null)
                    .show();
        }
    }
}
