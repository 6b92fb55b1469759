/*
 * Shows a list dialog for choosing the volume route, either media or alarm. The choice is saved
 * through VariableClass.setVolumeRoute and then shown in the hosting SettingActivity. The list
 * order fixes the mapping used when an item is tapped.
 */
package jp.dranonex.alarmIllya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dranonex.alarmIllya.etc.VariableClass;

public class VolumeRouteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //音量ルートリソース
        String volumeRouteMedia = getString(R.string.volume_route_media);
        String volumeRouteAlarm = getString(R.string.volume_route_alarm);

        //タイトル
        final TextView dialogTitle = new TextView(getContext());
        dialogTitle.setText(getString(R.string.dialog_volume_route_title));
        // A TextView is used as a custom title so its size of 17 and bold style can be set.
        dialogTitle.setTextSize(17.0f);
        dialogTitle.setTypeface(null, Typeface.BOLD);

        //アラートダイアログ
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(getContext()).setCustomTitle(dialogTitle);

        // リスト項目作成
        final ArrayList<String> listItems = new ArrayList<>();

        //リストに追加
        listItems.add(volumeRouteMedia);
        // Media is added first and alarm second, so tap index 0 means media and 1 means alarm in
        // the switch below.
        listItems.add(volumeRouteAlarm);


        //ダイアログが出されたときのリスト項目
        CharSequence[] charSequencesItems = new CharSequence[listItems.size()];
        // setItems takes an array, so the list is copied into one sized to its two entries.
        listItems.toArray(charSequencesItems);

        //ボタンを押されたときのリスナ
        alert.setItems(charSequencesItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String volumeRoute = getString(R.string.volume_route_media);

                //押されたボタンに応じたリスト項目を、結果のstringに入れる
                switch (which) {
                    // Index 0 and any unexpected index both give the media route; only index 1
                    // picks alarm.
                    case 0:
                        volumeRoute = getString(R.string.volume_route_media);
                        break;
                    case 1:
                        volumeRoute = getString(R.string.volume_route_alarm);
                        break;
                    default:
                        volumeRoute = getString(R.string.volume_route_media);
                        break;
                }

                //ボリュームルートの設定を更新
                VariableClass.setVolumeRoute(volumeRoute, getContext());

                //呼び出し元のActivityを取得
                SettingActivity settingActivity = (SettingActivity)getActivity();
                //画面側の表示にも反映
                settingActivity.setVolumeRoute(volumeRoute);
            }
        });

        // Tapping a list item runs the listener, and an AlertDialog built with setItems dismisses
        // itself on that tap.
        return alert.create();
    }

}
