/*
 * Shows a two-item list dialog for routing volume to media or alarm. It stores the chosen string
 * through VariableClass and passes it to the hosting SettingActivity.
 */
package com.fenridor.Illyaalarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.fenridor.Illyaalarm.etc.VariableClass;

import java.util.ArrayList;

public class VolumeRouteDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String mediaStr = getString(R.string.volume_route_media);
        String alarmStr = getString(R.string.volume_route_alarm);
        // A bold 17sp TextView replaces the default dialog title.
        TextView text = new TextView(getContext());
        text.setText(getString(R.string.dialog_volume_route_title));
        text.setTextSize(17);
        text.setTypeface(null, Typeface.BOLD);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCustomTitle(text);
        final ArrayList<String> data = new ArrayList<>();
        data.add(mediaStr);
        data.add(alarmStr);
        // Item order fixes the index mapping: 0 is media and 1 is alarm. The switch in the click
        // handler must follow the same order.
        CharSequence[] items = data.toArray(new CharSequence[data.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String strId = getString(R.string.volume_route_media);
                // Any index other than 1 falls back to the media string.
                switch (which) {
                    case 0:
                        strId = getString(R.string.volume_route_media);
                        break;
                    case 1:
                        strId = getString(R.string.volume_route_alarm);
                        break;
                    default:
                         strId = getString(R.string.volume_route_media);
                        break;
                }
                VariableClass.setVolumeRoute(strId, getContext());
                // The host must be a SettingActivity; any other activity makes this cast throw a
                // ClassCastException.
                SettingActivity activity = (SettingActivity) getActivity();
                activity.setVolumeRoute(strId);
            }
        });
        return builder.create();
    }

}
