/*
 * Shows a 24-hour TimePickerDialog whose starting hour and minute come from the AlarmSetting
 * returned by the hosting SettingAlarmSetActivity. The listener passed to setCallbackListener
 * receives the chosen time, so it must be set before the dialog is created.
 */
package com.fenridor.Illyaalarm;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.etc.VariableClass;

/**
 * アラーム設定の時間ロールピッカーダイアログ.
 */
public class AlarmTimePickerDialog extends DialogFragment {
  TimePickerDialog.OnTimeSetListener listener = null;   //cancelかsetが押された時にコールバックを受け取る流れ
  AlarmSetting item = null;

  /**
   * The host must be a SettingAlarmSetActivity, because getActivity is cast to it.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    VariableClass.dbg(getContext());
    //現在の設定を取得.
    item = ((SettingAlarmSetActivity)getActivity()).getItem();
    // 設定済みの時間をピッカーの初期値にする
    return new TimePickerDialog(getActivity(), listener, item.getHour(), item.getMinute(), true);
  }

  public void setCallbackListener(TimePickerDialog.OnTimeSetListener listener) {
    this.listener = listener;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    this.listener = null;
    this.item = null;
  }
}
