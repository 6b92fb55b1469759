/*
 * Shows a two-item list that lets the user choose whether volume follows the media route or the
 * alarm route. The choice is stored and then passed to the hosting SettingActivity.
 */
package eng.fenridor.Illyaalarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import eng.fenridor.Illyaalarm.etc.VariableClass;

import java.util.ArrayList;

public class VolumeRouteDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String volumeRouteMedia = getString(R.string.volume_route_media);
        final String volumeRouteAlarm = getString(R.string.volume_route_alarm);

        // A custom title view is used so its size (17) and bold style can be set.
        TextView dialogTitle=new TextView(getContext());
        dialogTitle.setText(getString(R.string.dialog_volume_route_title));
        dialogTitle.setTextSize(17);
        dialogTitle.setTypeface(null, Typeface.BOLD);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext())
                        .setCustomTitle(dialogTitle);

        ArrayList<CharSequence> moderatorList = new ArrayList<>();
        moderatorList.add(volumeRouteMedia);
        moderatorList.add(volumeRouteAlarm);

        CharSequence[] moderatorListcs = moderatorList.toArray(new CharSequence[moderatorList.size()]);
        builder.setItems(moderatorListcs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 maps to the media string and index 1 to the alarm string, in the same
                // order the items were added. Any other index falls back to media.
                String routeStr=getString(R.string.volume_route_media);
                switch (which){
                    case 0:
                        routeStr=getString(R.string.volume_route_media);
                        break;
                    case 1:
                        routeStr=getString(R.string.volume_route_alarm);
                        break;
                    default:
                        routeStr=getString(R.string.volume_route_media);
                        break;
                }
                // The choice is saved through VariableClass first and then passed to the activity.
                // The cast requires the dialog to be shown from a SettingActivity.
                VariableClass.setVolumeRoute(routeStr,getContext());
                SettingActivity activity=(SettingActivity)getActivity();
                activity.setVolumeRoute(routeStr);
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

}
