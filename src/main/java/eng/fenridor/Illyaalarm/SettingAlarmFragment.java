/*
 * Shows the list of saved alarms, lets the user add, delete or open one for editing, and keeps the
 * phone's scheduled alarms in step with the Realm records. The add button checks the stored alarm
 * count against the configured maximum and dims itself at the limit. A long press saves the row id
 * in alarmID, and the confirmation dialog's OK callback deletes that record. A tap opens the edit
 * screen with the row id, and onActivityResult then re-registers every alarm that is ON.
 * checkNoAlarmSetting runs after each change to show or hide the notice for an empty list.
 */
package eng.fenridor.Illyaalarm;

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

import eng.fenridor.Illyaalarm.dataModel.AlarmSetting;
import eng.fenridor.Illyaalarm.etc.CommonDialogFragment;
import eng.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SettingAlarmFragment extends Fragment implements CommonDialogFragment.CommonDialogListener {

    /**
     * Set by newInstance. The dialogs are shown through the activity of the instance that opens
     * them and report back to that instance.
     */
    private static SettingAlarmFragment settingAlarmFragment;
    /**
     * Id of the long-pressed row, written by the long-click listener and read by onOKClick once
     * deletion is confirmed.
     */
    private long alarmID ;
    /**
     * Stops a second "limit reached" dialog from opening while one is already showing; the
     * dialog's OK and Cancel callbacks reset it.
     */
    boolean isOpenPopup ;           //ポップアップが開いているかどうか
    ArrayList<AlarmItem>  data = null;
    ListView listView = null;
    Context context = null;
    AlarmListAdapter adapter = null;
    Handler handler = null;
    Runnable runnable = null;
    /**
     * Position and id of the tapped row; onActivityResult uses the id to find the alarm that was
     * just edited.
     */
    int selectedIndex = 0;
    int selectedAlarmID = 0;

    /**
     * Opacity of the add button when no more alarms can be added; full opacity (1.0) means adding
     * is possible.
     */
    private final float floatButtonAlpha = 0.6f;     //　FloatbottonのAlpha値制御用変数

    TextView noSetTextView = null;

    private FloatingActionButton floatingActionButton = null;



    public SettingAlarmFragment() {
        //Required empty contructor
    }

    /**
     * アラーム設定一覧画面を作る
     */
    public static SettingAlarmFragment newInstance(){
        settingAlarmFragment = new SettingAlarmFragment();
        return settingAlarmFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        VariableClass.dbg(getContext());

        View rootView = inflater.inflate(R.layout.fragment_setting_alarm, container, false);

        // Kept so that later callbacks such as onOKClick can reach resources and the alarm
        // scheduler.
        context = rootView.getContext();
        //handlerの生成
        handler = new Handler();

        data = new ArrayList<>();

        //お知らせ文の読み込み
        noSetTextView = (TextView) rootView.findViewById(R.id.setting_alarm_no_set_textview);

        //一覧の読み込み
        final ListView listView =   (ListView) rootView.findViewById(R.id.setting_alarm_listview);
        adapter = new AlarmListAdapter(
                getContext(),
                R.layout.custom_setting_alarm_cell,
                listView);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
        }


        //Floatingのボタン
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.setting_alarm_listview_addFloatingButton);

        //追加ボタンが押された場合
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //設定数の上限を越えていないかどうかをチェックし、越えている場合は不可視化する
                Realm realm = VariableClass.getRealm(getContext());
                RealmResults checkDatas = realm.where(AlarmSetting.class).findAll();

                // Adding is allowed only below the limit, for example 4 alarms with a maximum of
                // 5; with 5 stored, the else branch shows the dialog instead.
                if (checkDatas.size() < getResources().getInteger(R.integer.max_alarm_setting)){
                    //問題無い場合は不可視から可視化.
                    if (getResources().getInteger(R.integer.max_alarm_setting) <= checkDatas.size() + 1){
                        if (floatingActionButton != null){floatingActionButton.setAlpha(floatButtonAlpha);}
                    }else{
                        if (floatingActionButton != null){floatingActionButton.setAlpha(1.0f);}
                    }

                    // The button dims when this add reaches the limit, and the new row comes from
                    // the adapter's add.
                    adapter.add();

                    //設定無しの実装
                    checkNoAlarmSetting();
                }
                else {
                    if (!isOpenPopup) {
                        //ポップアップを表示
                        CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(
                                getString(R.string.dialog_alarm_max),
                                CommonDialogFragment.DialogType.ok_only);
                        // The limit dialog has its own listener that only clears isOpenPopup, so
                        // it never reaches this fragment's onOKClick delete path.
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "");
                        isOpenPopup = true;

                        dialogFragment.setListenerFragment(new CommonDialogFragment.CommonDialogListener() {
                            @Override
                            public void onOKClick() {
                                isOpenPopup = false;
                            }

                            @Override
                            public void onCancelClick() {
                                isOpenPopup = false;
                            }
                        });
                        if (floatingActionButton != null) {
                            floatingActionButton.setAlpha(floatButtonAlpha);
                        }
                    }
                }
            }
        });
        //追加可能かどうかでAlpha値を制御
        //設定数の上限を越えていないかどうかをチェックし、越えている場合は不可視化する
        Realm realm = VariableClass.getRealm(getContext());
        RealmResults checkDatas = realm.where(AlarmSetting.class).findAll();
        // Uses <= so the button starts dimmed when the list is already full, for example 5 of 5.
        if (getResources().getInteger(R.integer.max_alarm_setting) <= checkDatas.size()){
            if (floatingActionButton != null){
                floatingActionButton.setAlpha(floatButtonAlpha);
            }
        }

        //長押しで削除ダイアログを表示
        if (listView != null) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                    //選択された行のエントリーIDを取得
                    alarmID = id;

                    CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(
                            context.getResources().getString(R.string.delete_alarm_dialog_message_content),
                            CommonDialogFragment.DialogType.ok_cancel);
                    // The fragment itself handles the result: OK deletes the alarm stored in
                    // alarmID, and Cancel does nothing.
                    dialogFragment.setListenerFragment(SettingAlarmFragment.this);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "");
                    // Returning true consumes the long press, so the normal item-click listener
                    // does not also open the edit screen.
                    return true;
                }
            });

            //ListViewがクリックされた場合（長押しを除く）
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                    selectedAlarmID = (int)id;
                    //選択されたアイテムのIDを渡して画面遷移
                    Intent intent = new Intent(rootView.getContext(), SettingAlarmSetActivity.class);
                    // The row id goes to the edit screen under the intent_position_int key, and
                    // SettingAlarmSetActivity looks up the alarm by it.
                    intent.putExtra(getResources().getString(R.string.intent_position_int), selectedAlarmID);
                    int resultCode = getResources().getInteger(R.integer.result_code_alarm_setting);
                    startActivityForResult(intent, resultCode);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning screen may have changed the records, so the list and the empty-list notice
        // are refreshed before the request code is checked.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        //設定無しの実装
        checkNoAlarmSetting();

        if (requestCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {

            //ONになっているアラームをOSから一度クリアし、再度登録し直す
            Realm realm = VariableClass.getRealm(getContext());
            RealmResults reloadDatas = realm.where(AlarmSetting.class).findAll();

            // Every alarm that is ON is cancelled and then set again, so each system alarm matches
            // the current stored values.
            for (int i = 0; i< reloadDatas.size(); i++){
                AlarmSetting item = (AlarmSetting)reloadDatas.get(i);

                //ONのアラームを一旦クリアして再セット
                if (item.isAlarmON()){
                    VariableClass.cancelAlarmData(item, context);
                    VariableClass.setAlarmData(item, context);
                }
            }

            // 編集したアラームをONにして更新をかける
            VariableClass.getRealm(getContext()).beginTransaction();
            // The edited alarm is switched ON inside a write transaction, because saving a setting
            // implies the user wants it active.
            AlarmSetting alarmResult = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id", selectedAlarmID).findFirst();
            alarmResult.setAlarmON(true);
            VariableClass.getRealm(getContext()).commitTransaction();

            // Flurryの実装（アラームをセットした）
            VariableClass.toFlurrySetAlarm(alarmResult, context);

            //編集したアラームの設定を一旦キャンセルする
            VariableClass.cancelAlarmData(alarmResult, context);

            // アラーム情報に合わせてアラームを再セット
            VariableClass.setAlarmData(alarmResult, context);
        }
    }

    /**
     * アラームの設定があるかどうかを表示する
     */
    public void checkNoAlarmSetting(){

        // Posting to the handler runs the count check after the current work has finished, for
        // example after a delete transaction commits. The runnable is kept so onDestroy can remove
        // it if it is still pending.
        handler.post(runnable = new Runnable() {
            public void run() {
                //アラームがない場合は表示
                Realm realm = VariableClass.getRealm(getContext());
                RealmResults alarms = realm.where(AlarmSetting.class).findAll();

                // At least one stored alarm hides the "no alarms" text, and zero alarms shows it.
                if (alarms.size() > 0){
                    if (noSetTextView != null) {
                        noSetTextView.setVisibility(View.INVISIBLE);
                    }

                }else{
                    if (noSetTextView != null) {
                        noSetTextView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    @Override
    public void onOKClick() {

        //Floatingの実装
        if (floatingActionButton != null){
            // A deletion always leaves room for one more alarm, so the add button returns to full
            // opacity.
            floatingActionButton.setAlpha(1.0f);
        }

        // OS設定のキャンセル
        AlarmSetting canselAlarm = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id", alarmID).findFirst();
        VariableClass.cancelAlarmData(canselAlarm, context);

        //DB上の処理
        Realm realm = VariableClass.getRealm(getContext());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //ユーザー設定からの削除
                RealmResults<AlarmSetting> deleteItem = realm.where(AlarmSetting.class).equalTo("id", alarmID).findAll();
                // データベースから削除
                deleteItem.deleteAllFromRealm();

                if (adapter != null) {
                    // アダプタの更新
                    adapter.reLoad();
                }

                //設定無しの実装
                checkNoAlarmSetting();
            }
        });

    }

    @Override
    public void onCancelClick() {

    }

    @Override public void onDestroy(){
        super.onDestroy();

        data = null;
        listView = null;
        context = null;
        adapter = null;


        // Removes any pending empty-list check so it cannot run after the view references above
        // are released.
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }

        noSetTextView = null;

        floatingActionButton = null;
    }
}
