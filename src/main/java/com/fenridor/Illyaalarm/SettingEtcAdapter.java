/*
 * Builds each row of the miscellaneous settings list by its position. The rows are an optional
 * phone-binding section, a wallpaper header, a random-wallpaper switch and preview, the
 * volume-route header and value, a system header and voice switch, then link rows whose order
 * depends on whether translation rows are shown. getView walks a running counter through the rows
 * in a fixed order, so a row's position is its place in that walk, and SettingEtcFragment's click
 * handler relies on the same positions. Settings come from the first MainSetting record in Realm,
 * held in a field that updateData refreshes. The switches write back to Realm before asking the
 * list to redraw.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.LoginDialogFragment;
import com.fenridor.Illyaalarm.etc.PlayerData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;

public class SettingEtcAdapter extends BaseAdapter {

    /**
     * Number of extra rows (phone header and phone link) placed ahead of all others when isPayCn
     * is true; the fragment subtracts it from the tapped position before matching its row
     * constants.
     */
    public static final int phoneCount = 2;


    private FragmentActivity activity = null;
    /**
     * Rows shown without the phone section: 12 by default, 14 when translation rows are added;
     * with translation, positions 0–13 map to real rows, without it 0–11.
     */
    public int CELL_COUNT = 12;
    private MainSetting mainSetting;
    /**
     * True when the translate string differs from its Japanese counterpart; it inserts the
     * translation header and switch at positions 7 and 8 (counted after any phone rows) and pushes
     * the link rows down by two.
     */
    private boolean translateFlag = false;

    /**
     * Handler for the posted color-filter tasks; runnable holds only the most recently posted
     * task, so finalize can cancel just that one.
     */
    private Handler mHandler = null;
    private Runnable runnable = null;

    public SettingEtcAdapter(FragmentActivity fragmentActivity) {
        super();

        VariableClass.dbg(fragmentActivity.getApplicationContext());
        this.activity = fragmentActivity;

        mainSetting = null;
        mHandler = null;
        runnable = null;

        // Loads mainSetting before any row is drawn, because the wallpaper and voice rows read it
        // directly.
        updateData();

        mHandler = new Handler();

        // 翻訳フラグを確認
        if (!activity.getString(R.string.translate).equals(activity.getString(R.string.translate_jp)))
            translateFlag = true;

        // Two extra rows: the translation header and the translation switch.
        if (translateFlag)
            CELL_COUNT += 2;
    }

    /**
     * Re-reads the first MainSetting from Realm into the shared field, leaving it null if no
     * record exists; the fragment calls this before notifyDataSetChanged after settings change
     * outside the adapter.
     */
    public void updateData() {
        Realm realm = VariableClass.getRealm(activity.getApplicationContext());
        mainSetting = realm.where(MainSetting.class).findFirst();
    }

    @Override
    public int getCount() {
        // The phone section adds phoneCount rows ahead of the rest, e.g. 12 + 2 = 14 rows without
        // translation, 14 + 2 = 16 with it.
        if(MasterDataManager.isPayCn()){
            return CELL_COUNT + phoneCount;
        }
        return CELL_COUNT;
    }

    @Override
    public Object getItem(int position) {
        if(MasterDataManager.isPayCn()){
            return CELL_COUNT + phoneCount;
        }
        return CELL_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each row is found by comparing position against count, which grows by one after every
        // row; convertView is not reused, so every call inflates a new layout.
        View view = convertView;
        int count,cmpPosition;

        count=0;
        // Position 0 is the phone-section header only while the phone section is active; otherwise
        // count stays 0 and the wallpaper header takes position 0.
        if(MasterDataManager.isPayCn()){
            cmpPosition=0;
            if(position==cmpPosition) {
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                textView.setText(activity.getString(R.string.player_data_bind_phone));
                return view;
            }
            count++;
        }

        cmpPosition=count;
        if(MasterDataManager.isPayCn()){
            if (position == cmpPosition) {
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
                TextView textView = (TextView) view.findViewById(R.id.custom_listview_link_title);

                // A stored number of 0 means no phone is bound, so the row offers binding; any
                // other value is shown, and a tap offers logout.
                long number=PlayerData.getInst().getPhone(view.getContext());
                if(number==0) {
                    textView.setText(activity.getString(R.string.player_data_click_phone));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginDialogFragment dialog =LoginDialogFragment.newInstance("");
                            dialog.setListenerFragment(new LoginDialogFragment.LoginDialogListener() {
                                @Override
                                public void onOKClick() {
                                    // Redraws so the row reads the phone number again once the
                                    // login dialog closes, on either button.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onCancelClick() {
                                    notifyDataSetChanged();
                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), "");
                        }
                    });
                }else{
                    textView.setText(activity.getString(R.string.player_data_cur_phone)+String.valueOf(number));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonDialogFragment alertDialogFragment = CommonDialogFragment.newInstance(activity.getString(R.string.dialog_player_loginout), CommonDialogFragment.DialogType.ok_cancel);
                            // 設定ボタンと、キャンセルボタン押下後の処理をリスナで受け取る
                            alertDialogFragment.setListenerFragment(new CommonDialogFragment.CommonDialogListener() {
                                @Override
                                public void onOKClick() {
                                    // Redraws after logout so the row reflects the stored phone
                                    // state again.
                                    PlayerData.getInst().LoginOut(activity);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                            alertDialogFragment.show(activity.getSupportFragmentManager(), "");
                        }
                    });
                }
                return view;
            }
            count++;
        }

        cmpPosition=count;
        // Wallpaper section header: position 0 without the phone section, 2 with it.
        if (position == cmpPosition) {
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
            textView.setText(activity.getString(R.string.setting_etc_wall_title_header));
            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_random_illust_switch, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_listview_content_random_switch_textview);
            textView.setText(activity.getString(R.string.setting_etc_wall_title_random_switch));

            Switch switchButton = (Switch) view.findViewById(R.id.custom_listview_content_random_switch_switch);

            if (switchButton != null) {
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The write to the managed mainSetting object must sit inside a Realm
                        // transaction; the redraw then re-colors the preview row below to match
                        // the new value.
                        Realm realm = VariableClass.getRealm(activity.getApplicationContext());
                        realm.beginTransaction();
                        // A missing MainSetting record means the toggle is not stored, though the
                        // transaction still opens and commits.
                        if (mainSetting != null) {
                            mainSetting.setRandomTopWallpaper(b);
                        }

                        realm.commitTransaction();
                        notifyDataSetChanged();
                    }
                });

                // スイッチの初期値確認
                if (mainSetting != null) {
                    if (mainSetting.isRandomTopWallpaper()) {
                        switchButton.setChecked(true);
                    } else {
                        switchButton.setChecked(false);
                    }
                }

            }

            return view;
        }
        count++;

        cmpPosition=count;
        // Wallpaper preview row, which the fragment treats as CELL_SET_WALL (2 once the phone rows
        // are subtracted).
        if (position == cmpPosition) {
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_illust, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_listview_illust_title);
            if (textView != null)
                textView.setText(activity.getString(R.string.setting_etc_wall_title));

            ImageView imageView = (ImageView) view.findViewById(R.id.custom_listview_illust_content);
            // ランダム設定に応じたBGを表示するか
            Realm SettingEtcAdapter_realm = VariableClass.getRealm(activity.getApplicationContext());
            // Looks up the illustration whose illustNo equals the home setting; this row needs
            // mainSetting to be non-null.
            IllustData setIllustData = SettingEtcAdapter_realm.where(IllustData.class).equalTo("illustNo", Integer.valueOf(mainSetting.getHomeIllustNo())).findFirst();

            Bitmap bitmap = VariableClass.readBitmapFromIllustFile(setIllustData, true, activity);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }

            // With random wallpaper on, the preview is desaturated and its title grayed, matching
            // the fragment, which ignores taps on this row in that case.
            if (mainSetting.isRandomTopWallpaper()) {
                // grayScale finds the image by ID through the activity, so its work is posted to
                // run after this new row has been added to the list.
                grayScale();
                if (textView != null)
                    textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.darker_gray));
            } else {
                colorScale();
                if (textView != null)
                    textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.alarmDefault));
            }

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
            textView.setText(activity.getString(R.string.setting_etc_volume_route));
            return view;
        }
        count++;

        cmpPosition=count;
        // Volume route value row, the fragment's CELL_CHANGE_VOLUME_ROUTE (4).
        if (position == cmpPosition) {
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_change_volume_route, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_listview_change_volume_route_title);
            textView.setText(activity.getString(R.string.setting_alarm_set_volume_route_title));

            TextView route_content = (TextView) view.findViewById(R.id.custom_listview_change_volume_route_content);
            // Route 1 is shown as the alarm stream; any other value is shown as media.
            if (VariableClass.getVolumeRoute(view.getContext()) == 1)
                route_content.setText(activity.getString(R.string.volume_route_alarm));
            else
                route_content.setText(activity.getString(R.string.volume_route_media));

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
            textView.setText(activity.getString(R.string.setting_etc_system));
            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            // システムボイス設定
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_system_voice_switch, null);

            TextView textView = (TextView) view.findViewById(R.id.custom_listview_content_system_voice_switch_textview);
            textView.setText(activity.getString(R.string.setting_etc_system_voice_switch));

            Switch switchButton = (Switch) view.findViewById(R.id.custom_listview_content_system_voice_switch_switch);

            if (switchButton != null) {
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // mainSetting is used here without a null check, so this row needs a
                        // MainSetting record to exist.
                        Realm realm = VariableClass.getRealm(activity.getApplicationContext());
                        realm.beginTransaction();
                        mainSetting.setSystemVoice(b);

                        realm.commitTransaction();
                        notifyDataSetChanged();
                    }
                });

                // ボタンの初期値を設定するか
                if (mainSetting.isSystemVoice()) {
                    switchButton.setChecked(true);
                } else {
                    switchButton.setChecked(false);
                }
            }

            return view;
        }
        count++;

        cmpPosition=count;
        // From here the rows depend on translateFlag: with it, positions 7–13 are the translation
        // header, translation switch, about header, help, site, about app and a spacer; without
        // it, 7–11 are the about header, help, site, about app and a spacer.
        if (position == cmpPosition) {
            if (translateFlag)
                view = setTranslateHeader(convertView);
            else
                view = setAboutHeader(convertView);

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            if (translateFlag)
                view = setTranslate(convertView);
            else
                view = setHelp(convertView);

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            if (translateFlag)
                view = setAboutHeader(convertView);
            else
                view = setSite(convertView);

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            if (translateFlag)
                view = setHelp(convertView);
            else
                view = setAboutApp(convertView);

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            if (translateFlag)
                view = setSite(convertView);
            else
                view = setSpaceHeader(convertView);

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            if (translateFlag)
                view = setAboutApp(convertView);
            else
                view = setSpaceHeader(convertView);

            return view;
        }
        count++;

        cmpPosition=count;
        if (position == cmpPosition) {
            if (translateFlag)
                view = setSpaceHeader(convertView);
            else
                view = setSpaceHeader(convertView);

            return view;
        }
        count++;

        // Any position past the walk, such as 14 or more, becomes a blank spacer header.
        view = setSpaceHeader(convertView);

        return view;
    }

    /**
     * Header above the translation switch; convertView is ignored and a fresh header is inflated.
     */
    private View setTranslateHeader(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        // ヘッダーViewを取得
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        // 表示する文字を設定
        TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
        textView.setText(activity.getString(R.string.setting_etc_translate));

        //Viewを返す
        return view;
    }

    private View setAboutHeader(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        // ヘッダーViewを取得
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        // 表示する文字を設定
        TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
        textView.setText(activity.getString(R.string.setting_etc_about_header));

        //Viewを返す
        return view;
    }

    /**
     * Translation switch row: toggling stores the choice through VariableClass.setTranslateFlag
     * and redraws; the initial state comes from the main shared preferences, where an int of 1
     * means on and a missing key counts as 0.
     */
    private View setTranslate(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_translate_switch, null);

        TextView textView = (TextView) view.findViewById(R.id.custom_listview_content_translate_switch_textview);
        textView.setText(activity.getString(R.string.setting_etc_translate_switch));

        Switch switchButton = (Switch) view.findViewById(R.id.custom_listview_content_translate_switch_switch);

        if (switchButton != null) {
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    VariableClass.setTranslateFlag(activity.getApplicationContext(), b);
                    notifyDataSetChanged();
                }
            });
            // ボタンの初期値を設定する
            SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            // This local int shadows the adapter's translateFlag field, which only decides whether
            // translation rows are shown.
            int translateFlag = sharedPreferences.getInt(activity.getString(R.string.shared_preferences_translate_flag), 0);

            if (translateFlag == 1) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }
        }
        //Viewを返す
        return view;
    }

    /**
     * Link rows carry only a title; their taps are handled by position in the fragment's item
     * click listener, which opens the help link for this row.
     */
    private View setHelp(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        // リンク用Viewを取得
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
        // 表示する文字を設定
        TextView textView = (TextView) view.findViewById(R.id.custom_listview_link_title);
        textView.setText(activity.getString(R.string.setting_etc_help));
        //Viewを返す
        return view;
    }

    private View setSite(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        // リンク用Viewを取得
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
        // 表示する文字を設定
        TextView textView = (TextView) view.findViewById(R.id.custom_listview_link_title);
        textView.setText(activity.getString(R.string.setting_etc_website));
        //Viewを返す
        return view;
    }

    private View setAboutApp(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        // リンク用Viewを取得
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
        // 表示する文字を設定
        TextView textView = (TextView) view.findViewById(R.id.custom_listview_link_title);
        textView.setText(activity.getString(R.string.setting_etc_about));

        //Viewを返す
        return view;
    }

    /**
     * Blank header used as a spacer; it fills every position after the last real row.
     */
    private View setSpaceHeader(View convertView) {
        //配置するView、設定するID、クリック時の処理についてはここ
        // ヘッダーViewを取得
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        // 表示する文字を設定
        TextView textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
        textView.setText("");

        //Viewを返す
        return view;
    }

    /**
     * 画像をモノクロにする
     */
    private void grayScale() {
        //カラーマトリクスを使って画像をモノクロにする
        mHandler.post(runnable = new Runnable() {
            @Override
            public void run() {
                // A saturation of 0 removes all color, turning the preview gray.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                // Looks up the first view with this ID in the activity's hierarchy rather than the
                // row just built; if none is attached, nothing changes.
                ImageView targetImage = (ImageView) activity.findViewById(R.id.custom_listview_illust_content);
                if (targetImage != null) {
                    targetImage.setColorFilter(filter);
                    targetImage.invalidate();
                }
            }
        });
    }

    /**
     * 画像をカラーにする
     */
    private void colorScale() {
        //カラーフィルタをnullにして画像の色を解除
        mHandler.post(runnable = new Runnable() {
            @Override
            public void run() {
                ImageView targetImage = (ImageView) activity.findViewById(R.id.custom_listview_illust_content);
                if (targetImage != null) {
                    // A null filter restores the image's original colors.
                    targetImage.setColorFilter(null);
                    targetImage.invalidate();
                }
            }
        });
    }

    /**
     * Cancels only the most recently posted filter task, since runnable is overwritten on each
     * post, and drops the activity and settings references.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        activity = null;
        mainSetting = null;

        if (mHandler != null) {
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }

            mHandler = null;
        }
    }
}
