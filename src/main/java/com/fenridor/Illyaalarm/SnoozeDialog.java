/*
 * Shows a list of snooze intervals and passes the chosen value to
 * SettingAlarmSetActivity.setSnoozeInterval. The value 0 gets the "not" label, and every other
 * value is shown followed by the unit string.
 */
package com.fenridor.Illyaalarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SnoozeDialog extends DialogFragment {

	/**
	 * Row i of the dialog shows setList[i], so the order here is the order shown, and 0 stands for
	 * no snooze.
	 */
	private int[] setList = {0,5,10,15,20,25,30};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		List<String> showList = new ArrayList<>();

		for(int i = 0; i < setList.length; i++){
			if (setList[i] > 0){
				showList.add(setList[i] + getString(R.string.setting_alarm_set_snooze_unit));
			}else{
				showList.add(getString(R.string.setting_alarm_set_snooze_not));
			}
		}

		builder.setItems(showList.toArray(new CharSequence[showList.size()])
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The bounds check keeps which inside setList; the dialog's host must be a
						// SettingAlarmSetActivity or the cast fails.
						if (setList.length-1 >= which) {
							((SettingAlarmSetActivity) getActivity()).setSnoozeInterval(setList[which]);
						}
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

}
