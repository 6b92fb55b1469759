/*
 * Shows the saved alarm settings as a list and lets the user add rows up to a configured maximum
 * with the floating button. A long press deletes a row once the user confirms in an OK/Cancel
 * dialog, and a tap opens the detail editor. Rows live in Realm through VariableClass.getRealm,
 * and checkNoAlarmSetting shows or hides the empty-list text after each change. When the editor
 * returns, each enabled alarm is cancelled and registered again, and the row whose id equals
 * selectedAlarmID is switched on and registered. Deletion runs in the dialog callback onOKClick,
 * which reads the alarmID stored by the long-press handler, so the long press must come first.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SettingAlarmFragment extends Fragment
                                  implements CommonDialogFragment.CommonDialogListener {
    private long alarmID;//アラーム削除用のID保持用変数
    /**
     * newInstance stores the latest instance here; dialogs are shown through the current
     * instance's activity and report back to the current instance.
     */
    private static SettingAlarmFragment settingAlarmFragment;
    ArrayList<AlarmItem> data = null;
    ListView listView = null;
    Context context = null;
    AlarmListAdapter adapter = null;
    /**
     * Created in onCreateView and used only by checkNoAlarmSetting. runnable keeps the last posted
     * check so onDestroy can remove it if it has not yet run.
     */
    Handler handler = null;
    Runnable runnable = null;
    /**
     * Captured on each row tap. selectedAlarmID is later used to find the row to switch on when
     * the editor returns.
     */
    int selectedIndex = 0;
    int selectedAlarmID = 0;
    TextView noSetTextView = null;

    /**
     * Alpha of the add button once the row count reaches the maximum; below the maximum the button
     * is set back to 1.0.
     */
    private final float floatButtonAlpha = 0.6f;

    public SettingAlarmFragment() {
    }
    private FloatingActionButton floatingActionButton = null;//アラーム追加のフローティングボタン

    public static SettingAlarmFragment newInstance() {
        settingAlarmFragment = new SettingAlarmFragment();
        return settingAlarmFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        VariableClass.dbg(this.getContext());
        final View view = inflater.inflate(R.layout.fragment_setting_alarm, container, false);
        context = view.getContext();
        handler = new Handler();
        data = new ArrayList<AlarmItem>();
        noSetTextView = (TextView)view.findViewById(R.id.setting_alarm_no_set_textview);
        ListView listView = (ListView) view.findViewById(R.id.setting_alarm_listview);
        // The adapter is given the list view as well as the row layout; it is built even when the
        // list view is missing.
        adapter = new AlarmListAdapter(getContext(),R.layout.custom_setting_alarm_cell,listView);
        if(listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
        }

        //アラーム追加ボタン
        floatingActionButton = (FloatingActionButton)view.findViewById(R.id.setting_alarm_listview_addFloatingButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row count is read from Realm on every click, so rows added or deleted
                // elsewhere are counted.
                RealmResults<AlarmSetting> settingArray = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
                // With a maximum of 5 and 3 rows, the test 5 <= 4 fails and the button stays
                // opaque. With 4 rows, 5 <= 5 dims it and the fifth row is added. The next click
                // fails 5 < 5 and shows the limit dialog instead.
                if(settingArray.size() < getResources().getInteger(R.integer.max_alarm_setting)) {
                    // Inside the branch the count is below the maximum; the row about to be added
                    // is counted so the button dims once the maximum is reached.
                    if(getResources().getInteger(R.integer.max_alarm_setting) <= settingArray.size() + 1) {
                        if(floatingActionButton != null){
                            floatingActionButton.setAlpha(floatButtonAlpha);
                        }
                    }
                    else{
                        if(floatingActionButton != null){
                            floatingActionButton.setAlpha(1.0f);
                        }
                    }
                    adapter.add();
                    checkNoAlarmSetting();
                }else{
                    // Only an OK button and no listener, so closing it changes nothing.
                    CommonDialogFragment   interViewDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_alarm_max), CommonDialogFragment.DialogType.ok_only);
                    interViewDialogFragment.show(SettingAlarmFragment.this.getActivity().getSupportFragmentManager(), "");
                    if(floatingActionButton != null){
                        floatingActionButton.setAlpha(floatButtonAlpha);
                    }
                }
            }
        });
        // Dims the button when the screen opens already at the maximum. The click handler keeps it
        // in step after that.
        RealmResults<AlarmSetting> settingArray = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
        if(getResources().getInteger(R.integer.max_alarm_setting) <= settingArray.size()) {
            if(floatingActionButton != null){
                floatingActionButton.setAlpha(floatButtonAlpha);
            }
        }

        if(listView != null)
        {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
                    // Kept in a field because the confirmation result arrives later in onOKClick,
                    // outside this handler.
                    alarmID = id;
                    CommonDialogFragment interViewDialogFragment = CommonDialogFragment.newInstance(context.getResources().getString(R.string.delete_alarm_dialog_message_content), CommonDialogFragment.DialogType.ok_cancel);
                    // The dialog reports OK and Cancel to this instance.
                    interViewDialogFragment.setListenerFragment(SettingAlarmFragment.this);
                    interViewDialogFragment.show(SettingAlarmFragment.this.getActivity().getSupportFragmentManager(), "");
                    return true;
                }
            });

            //設定したいアラーム時間を選択する
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                    // Only the position goes into the intent. The detail screen reads the row at
                    // that index of its own findAll result.
                    selectedIndex = (int)position;
                    selectedAlarmID = (int)id;
                    //インテントで詳細画面へいく
                    Intent intent = new Intent(view.getContext(), SettingAlarmSetActivity.class);
                    intent.putExtra(SettingAlarmFragment.this.getResources().getString(R.string.intent_position_int), (int)position);
                    int result_code = SettingAlarmFragment.this.getResources().getInteger(R.integer.result_code_alarm_setting);
                    // Started from the fragment, not the activity, so the result comes back to
                    // this fragment's onActivityResult with this request code.
                    startActivityForResult(intent, result_code);
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list and empty-list text are refreshed for every returning request, before the
        // request code is checked.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        checkNoAlarmSetting();

        if(requestCode == getResources().getInteger(R.integer.result_code_alarm_setting)){
            RealmResults<AlarmSetting> array = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
            //一旦前にセットされてたアラームを止める
            for(int i = 0; i < array.size(); ++i){
                // Cancelling before setting again keeps an enabled alarm from being registered
                // twice and picks up any time changed in the editor.
                final AlarmSetting alarmSetting = (AlarmSetting)array.get(i);
                if(alarmSetting.isAlarmON()){
                    VariableClass.cancelAlarmData(alarmSetting, context);
                    VariableClass.setAlarmData(alarmSetting, context);
                }
            }
            // Switching the row on is a Realm write, so it is wrapped in its own transaction. The
            // editor's transaction has already been committed by the time it returns.
            VariableClass.getRealm(getContext()).beginTransaction();
            AlarmSetting item = (AlarmSetting)VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id",selectedAlarmID).findFirst();
            item.setAlarmON(true);
            VariableClass.getRealm(getContext()).commitTransaction();
            //Flurryに送る
            VariableClass.toFlurrySetAlarm(item, context);
            //アラームに登録する
            //そのIDからアラームを登録
            VariableClass.cancelAlarmData(item,context);
            // Cancelled first so that an alarm already registered for this row, for example by the
            // loop above, is replaced rather than added twice.
            VariableClass.setAlarmData(item,context);
        }
    }

    /**
     * Posts the check to the handler, so it runs later on the main thread and needs onCreateView
     * to have created the handler. INVISIBLE keeps the text's layout space when rows exist.
     */
    public void checkNoAlarmSetting(){
        //アラームが何も設定されてないときに文言を表示する
        handler.post(runnable = new Runnable(){
            @Override
            public void run() {
                RealmResults<AlarmSetting> result = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
                if(result.size() > 0)
                {
                    if(noSetTextView != null) {
                        noSetTextView.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(noSetTextView != null) {
                        noSetTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Cancelling leaves the row and its alarm as they were.
     */
    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOKClick() {
        // After a delete the count is below the maximum again, so the add button goes back to full
        // opacity.
        if(floatingActionButton != null){
            floatingActionButton.setAlpha(1.0f);
        }
        AlarmSetting item = (AlarmSetting)VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id",alarmID).findFirst();
        // The scheduled alarm is cancelled from the row before it is deleted, because the row's
        // data is gone afterwards.
        VariableClass.cancelAlarmData(item, context);

        Realm realm = VariableClass.getRealm(getContext());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The adapter reload and the empty-text check run inside the transaction block.
                // The check is only posted, so its count query runs after the delete commits.
                realm.where(AlarmSetting.class).equalTo("id",alarmID).findAll().deleteAllFromRealm();
                if(adapter != null) {
                    adapter.reLoad();
                }
                checkNoAlarmSetting();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases view and context references and removes a still-pending empty-text check so it
        // cannot run after destruction.
        super.onDestroy();
        data = null;
        listView = null;
        context = null;
        adapter = null;
        if (handler != null) {
            if (runnable != null) {
                //登録したRunnableを削除
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }
        noSetTextView = null;
        floatingActionButton = null;
    }
}
