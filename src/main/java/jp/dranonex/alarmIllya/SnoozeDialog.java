/*
 * Shows a list of snooze intervals and sends the chosen one to the alarm settings screen that
 * hosts the dialog. Each entry in setList becomes one label, and the clicked index is mapped back
 * to the same entry before setSnoozeInterval is called.
 */
package jp.dranonex.alarmIllya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

public class SnoozeDialog extends DialogFragment{
	/**
	 * Interval values in display order; 0 is the entry for no snooze.
	 */
	private int[] setList = {0,5,10,15,20,25,30};
	


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final ArrayList<String> listItems = new ArrayList<String>();
		for(int i = 0;i < setList.length;i++){
			// Positive values get the unit suffix, so 15 becomes "15" followed by the unit string;
			// 0 uses the no-snooze label instead.
			if(setList[i] > 0){
				listItems.add(setList[i] + getString(R.string.setting_alarm_set_snooze_unit));
			}else{
				listItems.add(getString(R.string.setting_alarm_set_snooze_not));
			}

		}
		CharSequence[] charSequencesItems = listItems.toArray(new CharSequence[listItems.size()]);
		alert.setItems(charSequencesItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(setList.length -1 >= which){
					// The host must be a SettingAlarmSetActivity, otherwise this cast throws.
					SettingAlarmSetActivity settingAlarmSetActivity = (SettingAlarmSetActivity) getActivity();
					settingAlarmSetActivity.setSnoozeInterval(setList[which]);
				}
			}
		});
		return alert.create();
	}
}
