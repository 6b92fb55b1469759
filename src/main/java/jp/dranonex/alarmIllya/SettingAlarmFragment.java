/*
 * Lists the saved AlarmSetting rows and lets the user add, edit and delete alarms. The add button
 * inserts through AlarmListAdapter only while the Realm row count is below the max_alarm_setting
 * integer, and the button is dimmed at that limit. Tapping a row opens SettingAlarmSetActivity,
 * and long-pressing a row asks for confirmation before deleting it. When the edit screen returns,
 * every enabled alarm is cancelled and set again, then the edited row is switched on and
 * rescheduled. checkNoAlarmSetting posts an update that shows the empty-list label only when no
 * rows remain.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * Acts as the listener for the delete confirmation dialog opened by a long press.
 */
public class SettingAlarmFragment extends Fragment implements CommonDialogFragment.CommonDialogListener {


    /**
     * Static reference to the most recently created instance. The dialogs and their callbacks go
     * to the instance that shows them.
     */
    private static SettingAlarmFragment settingAlarmFragment = null;
    //特定要素で用いる透明度
    private final float floatButtonAlpha = 0.6f;




    ArrayList<AlarmItem> data = null;
    ListView listView = null;
    /**
     * Taken from the root view in onCreateView and used to schedule and cancel alarms and to read
     * strings for dialogs.
     */
    Context context = null;

    AlarmListAdapter adapter = null;


    //非同期処理用
    Handler handler = null;
    /**
     * The task most recently posted by checkNoAlarmSetting, kept so that onDestroy can remove it.
     */
    Runnable runnable =null;


    int selectedIndex = 0;

    /**
     * Row id of the tapped alarm, narrowed to int; onActivityResult looks up the edited
     * AlarmSetting by this id.
     */
    int selectedAlarmID = 0;
    TextView noSetTextView = null;
    /**
     * Row id from the last long press; onOKClick deletes the AlarmSetting with this id.
     */
    private long alarmID = 0;
    private FloatingActionButton floatingActionButton = null;

    /**
     * Each call also replaces the static reference with the newly created fragment.
     */
    public static SettingAlarmFragment newInstance() {

        settingAlarmFragment = new SettingAlarmFragment();

        return settingAlarmFragment;
    }


    /**
     * The empty public constructor lets the framework recreate the fragment, for example after a
     * configuration change.
     */
    public SettingAlarmFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
        //ラッピングビュー
        final View rootView = inflater.inflate(R.layout.fragment_setting_alarm, container, false);


        context = rootView.getContext();

        //非同期処理
        handler = new Handler();

        //アラーム情報を保持するリストを構築
        data = new ArrayList<AlarmItem>();


        //アラーム未設定表示ラベル
        noSetTextView = (TextView)rootView.findViewById(R.id.setting_alarm_no_set_textview);

        //アラームリスト
        ListView list = (ListView)rootView.findViewById(R.id.setting_alarm_listview);

        //アダプタのセットアップ
        adapter = new AlarmListAdapter(getContext(), R.layout.custom_setting_alarm_cell, list);

        if(null != list) {
            list.setAdapter(adapter);
            // Allows focusable views inside the rows to receive focus.
            list.setItemsCanFocus(true);
        }


        floatingActionButton = (FloatingActionButton)rootView.findViewById(R.id.setting_alarm_listview_addFloatingButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the saved alarms at click time, before the adapter adds a new one.
                RealmResults<AlarmSetting> alarmSettingsResult = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
                // With a limit of 10: 8 saved alarms become 9 after the add and the button stays
                // opaque; 9 become 10 and the button is dimmed; with 10 already saved, the add is
                // skipped and the else branch runs.
                if( alarmSettingsResult.size() < getResources().getInteger(R.integer.max_alarm_setting)) {
                    // The count includes the alarm added below, so the button is dimmed when this
                    // add reaches the limit and stays fully opaque otherwise.
                    if( getResources().getInteger(R.integer.max_alarm_setting) <= alarmSettingsResult.size() + 1 ){
                        if(null != floatingActionButton){
                            floatingActionButton.setAlpha(floatButtonAlpha);
                        }
                    }else{
                        if(null != floatingActionButton){
                            floatingActionButton.setAlpha(1.0f);
                        }
                    }
                    // The button's alpha reflects the count after this add, so it is dimmed
                    // right after reaching the limit.
                    adapter.add();
                    checkNoAlarmSetting();
                }else{
                    // At or above the limit nothing is added; the dialog is shown with no listener
                    // and the button is dimmed.
                    CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance("アラームは最大10個までです。",CommonDialogFragment.DialogType.ok_only);
                    commonDialogFragment.show(getActivity().getSupportFragmentManager(), "");


                    if(null != floatingActionButton){
                        floatingActionButton.setAlpha(floatButtonAlpha);
                    }
                }
            }
        });

        // Sets the button's starting alpha: it is dimmed when the saved count has already reached
        // the limit, and otherwise left as the layout defines it.
        RealmResults<AlarmSetting> alarmSettingsResult = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
        if (getResources().getInteger(R.integer.max_alarm_setting) <= alarmSettingsResult.size()){
            if(null != floatingActionButton){
                floatingActionButton.setAlpha(floatButtonAlpha);
            }
        }

        if(null != list){
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position,
                                               long id) {

                    // Stores the adapter's item id, which onOKClick then matches against the
                    // AlarmSetting id field.
                    alarmID = id;
                    CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(context.getResources().getString(R.string.delete_alarm_dialog_message_content), CommonDialogFragment.DialogType.ok_cancel);
                    commonDialogFragment.setListenerFragment(SettingAlarmFragment.this);
                    commonDialogFragment.show(getActivity().getSupportFragmentManager(), "");


                    // Returning true consumes the long press, so the tap listener does not also
                    // fire for it.
                    return true;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedIndex = position;
                    selectedAlarmID = (int)id;

                    Intent intent = new Intent(rootView.getContext(), SettingAlarmSetActivity.class);
                    // Passes the row position under the key held in the intent_position_int string
                    // resource.
                    intent.putExtra(getResources().getString(R.string.intent_position_int), position);

                    int nResultCode = getResources().getInteger(R.integer.result_code_alarm_setting);
                    // Started from the fragment, so the result is delivered to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, nResultCode);

                }
            });
        }

        return rootView;
    }



    /**
     * Every returned request refreshes the list and the empty label, but only the alarm-setting
     * request code reschedules alarms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }

        checkNoAlarmSetting();

        if(requestCode == getResources().getInteger(R.integer.result_code_alarm_setting)){

            //すべてのアラームセットを更新
            RealmResults<AlarmSetting> alarmSettings = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
            // Cancels and then sets each enabled alarm, so every scheduled alarm is rebuilt from
            // its saved row.
            for(int i=0;i<alarmSettings.size();i++){
                //アラームセット
                AlarmSetting setting = alarmSettings.get(i);
                if(setting.isAlarmON() == true) {
                    //一旦解除

                    VariableClass.cancelAlarmData(setting, context);
                    //セットアップ
                    VariableClass.setAlarmData(setting, context);
                }
            }


            //アラーム設定後にトグルをONに
            VariableClass.getRealm(getContext()).beginTransaction();
            // The id from the last tap identifies the edited row. It is switched on inside a write
            // transaction, because Realm allows changes to managed objects only within one.
            int position = selectedAlarmID;
            AlarmSetting alarmSetting = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id", position).findFirst();
            alarmSetting.setAlarmON(true);
            VariableClass.getRealm(getContext()).commitTransaction();
            //Flurryイベント
            VariableClass.toFlurrySetAlarm(alarmSetting,context);
            // As in the loop above, the alarm is cancelled before being set again.
            VariableClass.cancelAlarmData(alarmSetting, context);
            //セットアップ
            VariableClass.setAlarmData(alarmSetting, context);
        }

    }




    //アラーム未設定ラベルの表示切り替え
    public void checkNoAlarmSetting(){

        // Posted rather than run immediately, so the label updates after the current work
        // finishes; only the latest task is kept for removal in onDestroy.
        handler.post(runnable = new Runnable() {
            public void run() {
                    RealmResults<AlarmSetting> alarmSettings = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
                    if(0 < alarmSettings.size()){
                        if(null != noSetTextView){
                            // INVISIBLE hides the label but keeps the space it occupies in the
                            // layout.
                            noSetTextView.setVisibility(View.INVISIBLE);
                        }

                    }else{
                        if(null != noSetTextView){
                            noSetTextView.setVisibility(View.VISIBLE);
                        }
                    }
            }
        });

    }

    /**
     * Confirms the long-press delete. Removing an alarm frees a slot, so the add button returns to
     * full opacity. The system alarm is cancelled while its row still exists, and then every row
     * with that id is removed inside a transaction.
     */
    @Override
    public void onOKClick() {
        if(null != floatingActionButton){
            floatingActionButton.setAlpha(1.0f);
        }

        AlarmSetting alarmSetting = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id", alarmID).findFirst();

        VariableClass.cancelAlarmData(alarmSetting, context);

        VariableClass.getRealm(getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<AlarmSetting> result = realm.where(AlarmSetting.class).equalTo("id", alarmID).findAll();
                result.deleteAllFromRealm();
                if(null != adapter){
                    adapter.notifyDataSetChanged();
                }
                checkNoAlarmSetting();
            }
        });
    }

    /**
     * Cancelling leaves the alarm and the list unchanged.
     */
    @Override
    public void onCancelClick() {

    }


    /**
     * Removes the pending label update and drops the references held to views, the adapter and the
     * context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        data = null;
        listView = null;
        context = null;
        adapter = null;
        //非同期処理の解除
        if(null != handler){

            if(null != runnable){
                handler.removeCallbacks(runnable);
                runnable =null;
            }
            handler = null;
        }




        noSetTextView = null;
        floatingActionButton = null;


    }



}
