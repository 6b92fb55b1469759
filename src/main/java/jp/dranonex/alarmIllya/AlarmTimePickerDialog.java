/*
 * Shows a 24-hour TimePickerDialog preset to the hour and minute of the alarm returned by the
 * hosting SettingAlarmSetActivity, so it must be shown from that activity. The listener given to
 * setCallbackListener is passed to the dialog when it is created, so it must be set before
 * showing.
 */
package jp.dranonex.alarmIllya;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class AlarmTimePickerDialog extends DialogFragment
{
	TimePickerDialog.OnTimeSetListener listener = null;
	AlarmSetting item = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		VariableClass.dbg(getContext());

		SettingAlarmSetActivity activity = (SettingAlarmSetActivity)getActivity();
		item = activity.getItem();

		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), listener, item.getHour(), item.getMinute(), true);

		return timePickerDialog;
	}

	public void setCallbackListener(TimePickerDialog.OnTimeSetListener l)
	{
		listener = l;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		listener = null;
		item = null;
	}
}
