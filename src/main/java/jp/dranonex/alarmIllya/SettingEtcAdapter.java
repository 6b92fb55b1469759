/*
 * Builds the rows of the miscellaneous settings list from the first MainSetting record in Realm
 * and from shared preferences. The list has a wallpaper section, a volume route section, a system
 * section, an optional translation section, link rows and a blank spacer. getView chooses each row
 * by position alone, so the row order here must match the CELL_ indices that SettingEtcFragment
 * uses for taps. The two Realm-backed switches write straight to MainSetting inside write
 * transactions and then call notifyDataSetChanged, which rebuilds every row from the changed
 * record. updateData must run after MainSetting is changed elsewhere so the cached record is
 * current before the next redraw.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingEtcAdapter extends BaseAdapter {
    /**
     * Number of rows. It is 12 normally, covering positions 0 to 11, and the constructor raises it
     * to 14 when the translation rows are shown, covering positions 0 to 13.
     */
    private int CELL_COUNT = 12;
    private Activity activity = null;
    /**
     * True when the translate string resource differs from translate_jp. It inserts a translation
     * header and switch at positions 7 and 8 and moves the about rows down by two.
     */
    private boolean translateFlag = false;

    /**
     * Cached first MainSetting record, replaced by updateData; it is null if the query finds no
     * record.
     */
    private MainSetting mainSetting = null;
    /**
     * Posts the deferred color filter changes. runnable keeps only the most recently posted task,
     * so finalize can remove it from the queue.
     */
    private Handler mHandler = null;
    private Runnable runnable = null;

    public SettingEtcAdapter(Activity activity){
        VariableClass.dbg(activity.getApplicationContext());
        this.activity = activity;
        this.mainSetting = null;
        this.mHandler = null;
        this.runnable = null;

        // Loads mainSetting before any row can be drawn, since most rows read it.
        updateData();

        mHandler = new Handler();

        // Resources resolve this string for the current locale, and any value other than the
        // translate_jp string turns on the translation section.
        String translateString = activity.getString(R.string.translate);
        if(!translateString.equals(activity.getString(R.string.translate_jp))){
            translateFlag = true;
        }
        if(translateFlag){
            // Example: 12 + 2 = 14 rows, which adds the translation header and the translation
            // switch.
            CELL_COUNT = CELL_COUNT + 2;
        }
    }

    /**
     * Re-queries the first MainSetting record and replaces the cached one. SettingEtcFragment
     * calls this before notifyDataSetChanged after the wallpaper or the volume route changes.
     */
    public void updateData(){
        this.mainSetting = VariableClass.getRealm(this.activity.getApplicationContext()).where(MainSetting.class).findFirst();
    }

    @Override
    public int getCount() {
        return CELL_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return CELL_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row on every call from the position alone. Positions 0 to 6 are fixed, while
     * positions 7 and up depend on translateFlag. For example, position 8 is the translation
     * switch when translateFlag is true and the help link when it is false.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(position==0){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header,null);
            TextView headerTextView = (TextView)view.findViewById(R.id.custom_listview_header_title);
            headerTextView.setText(activity.getString(R.string.setting_etc_wall_title_header));
        }else if(position==1){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_random_illust_switch,null);
            TextView switchTextView =  (TextView)view.findViewById(R.id.custom_listview_content_random_switch_textview);
            switchTextView.setText(activity.getString(R.string.setting_etc_wall_title_random_switch));
            Switch randomIllustSwitch = (Switch)view.findViewById(R.id.custom_listview_content_random_switch_switch);
            if(randomIllustSwitch != null){
                randomIllustSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Realm only allows changes to a managed object inside a write
                        // transaction, so the flag is set between beginTransaction and
                        // commitTransaction. notifyDataSetChanged then redraws position 2, so the
                        // wallpaper preview switches between grayscale and color.
                        VariableClass.getRealm(activity.getApplicationContext()).beginTransaction();
                        if(mainSetting != null){
                            mainSetting.setRandomTopWallpaper(isChecked);
                        }
                        VariableClass.getRealm(activity.getApplicationContext()).commitTransaction();
                        notifyDataSetChanged();
                    }
                });
                // Shows the stored flag on the switch; when mainSetting is null the switch keeps
                // its layout default.
                if(mainSetting != null){
                    if(mainSetting.isRandomTopWallpaper()){
                        randomIllustSwitch.setChecked(true);
                    }else{
                        randomIllustSwitch.setChecked(false);
                    }
                }
            }
        }else if(position==2){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_illust,null);
            TextView illustTitle = (TextView)view.findViewById(R.id.custom_listview_illust_title);
            if(illustTitle != null){
                illustTitle.setText(activity.getString(R.string.setting_etc_wall_title));
            }
            ImageView illustImage = (ImageView)view.findViewById(R.id.custom_listview_illust_content);
            IllustData illustData;
            // Finds the illustration whose illustNo equals the home illustration number stored in
            // MainSetting. findFirst returns null when no record matches.
            illustData = VariableClass.getRealm(activity.getApplicationContext()).where(IllustData.class).equalTo("illustNo",mainSetting.getHomeIllustNo()).findFirst();
            byte[] fileBytes;
            Bitmap bitmap = null;
            fileBytes = VariableClass.readBytesFromIllustFile(illustData,true,view.getContext());
            // When no bytes are read, the bitmap stays null and setImageBitmap shows the preview
            // empty.
            if(fileBytes != null){
                bitmap = BitmapFactory.decodeByteArray(fileBytes,0,fileBytes.length);
            }
            if(illustImage != null){
                illustImage.setImageBitmap(bitmap);
            }

            //カラーチェック
            if(mainSetting.isRandomTopWallpaper()){
                grayScale();
                if(illustTitle != null){
                    illustTitle.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),android.R.color.darker_gray));
                }
            }else{
                colorScale();
                if(illustTitle != null){
                    illustTitle.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.alarmDefault));
                }
            }
        }else if(position==3){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header,null);
            TextView headerTextView = (TextView)view.findViewById(R.id.custom_listview_header_title);
            headerTextView.setText(activity.getString(R.string.setting_etc_volume_route));
        }else if(position==4){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_change_volume_route,null);
            TextView routeTitle = (TextView)view.findViewById(R.id.custom_listview_change_volume_route_title);
            routeTitle.setText(activity.getString(R.string.setting_alarm_set_volume_route_title));
            TextView routeContent = (TextView)view.findViewById(R.id.custom_listview_change_volume_route_content);
            // A route value of 1 shows the alarm route label; every other value shows the media
            // label.
            if(VariableClass.getVolumeRoute(view.getContext())==1){
                routeContent.setText(activity.getString(R.string.volume_route_alarm));
            }else{
                routeContent.setText(activity.getString(R.string.volume_route_media));
            }

        }else if(position==5){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header,null);
            TextView headerTextView = (TextView)view.findViewById(R.id.custom_listview_header_title);
            headerTextView.setText(activity.getString(R.string.setting_etc_system));
        }else if(position==6){
            view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_system_voice_switch,null);
            TextView switchTextView =  (TextView)view.findViewById(R.id.custom_listview_content_system_voice_switch_textview);
            switchTextView.setText(activity.getString(R.string.setting_etc_system_voice_switch));
            Switch systemVoiceSwitch = (Switch)view.findViewById(R.id.custom_listview_content_system_voice_switch_switch);
            if(systemVoiceSwitch != null){
                systemVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Uses the same write-transaction pattern as the random wallpaper switch,
                        // then rebuilds the list from the updated record.
                        VariableClass.getRealm(activity.getApplicationContext()).beginTransaction();
                        mainSetting.setSystemVoice(isChecked);
                        VariableClass.getRealm(activity.getApplicationContext()).commitTransaction();
                        notifyDataSetChanged();
                    }
                });
                if(mainSetting.isSystemVoice()){
                    systemVoiceSwitch.setChecked(true);
                }else{
                    systemVoiceSwitch.setChecked(false);
                }
            }
        }else if(position == 7){
            // From here the row depends on translateFlag. With translateFlag true: 7 translation
            // header, 8 translation switch, 9 about header, 10 help, 11 website, 12 about app, 13
            // spacer. With it false: 7 about header, 8 help, 9 website, 10 about app, 11 spacer.
            // SettingEtcFragment shifts CELL_HELP, CELL_INFORMATION and CELL_ABOUT by two to
            // follow this.
            if(translateFlag){
                view = setTranslateHeader(convertView);
            }else {
                view = setAboutHeader(convertView);
            }
        }else if(position == 8){
            if(translateFlag){
                view = setTranslate(convertView);
            }else {
                view = setHelp(convertView);
            }
        }else if(position == 9){
            if(translateFlag){
                view = setAboutHeader(convertView);
            }else {
                view = setSite(convertView);
            }
        }else if(position == 10){
            if(translateFlag){
                view = setHelp(convertView);
            }else {
                view = setAboutApp(convertView);
            }
        }else if(position == 11){
            if(translateFlag) {
                view = setSite(convertView);
            }else{
                view = setSpaceHeader(convertView);
            }
        }else if(position == 12){
            if(translateFlag){
                view = setAboutApp(convertView);
            }else {
                view = setSpaceHeader(convertView);
            }
        }else if(position == 13){
            if(translateFlag){
                view = setSpaceHeader(convertView);
            }else {
                view = setSpaceHeader(convertView);
            }
        }else{
            // Any position not handled above gets a blank spacer row.
            view= setSpaceHeader(convertView);
        }
        return view;
    }

    /**
     * Section header titled with the translation setting label.
     */
    private View setTranslateHeader(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header,null);
        TextView headerTextView = (TextView)view.findViewById(R.id.custom_listview_header_title);
        headerTextView.setText(activity.getString(R.string.setting_etc_translate));
        return view;
    }

    private View setAboutHeader(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header,null);
        TextView headerTextView = (TextView)view.findViewById(R.id.custom_listview_header_title);
        headerTextView.setText(activity.getString(R.string.setting_etc_about_header));
        return view;
    }

    /**
     * Translation switch row. Toggling stores the choice through VariableClass.setTranslateFlag
     * and redraws the list. The initial state is read back from the main shared preferences file.
     */
    private View setTranslate(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_translate_switch,null);
        TextView switchTextView =  (TextView)view.findViewById(R.id.custom_listview_content_translate_switch_textview);
        switchTextView.setText(activity.getString(R.string.setting_etc_translate_switch));
        Switch translageSwitch = (Switch)view.findViewById(R.id.custom_listview_content_translate_switch_switch);
        if(translageSwitch != null){
            translageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VariableClass.setTranslateFlag(activity.getApplicationContext(),isChecked);
                    notifyDataSetChanged();
                }
            });

            SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            // The flag is stored as an int. A value of 1 turns the switch on, and any other value
            // leaves it off, including the default 0 when the key is absent.
            int translateFlagInt = sharedPreferences.getInt(activity.getString(R.string.shared_preferences_translate_flag),0);

            if(translateFlagInt == 1){
                translageSwitch.setChecked(true);
            }else{
                translageSwitch.setChecked(false);
            }

        }
        return view;
    }

    /**
     * The help, website and about rows share the link layout and differ only in their title.
     * SettingEtcFragment handles taps on them by position.
     */
    private View setHelp(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link,null);
        TextView linkTitle = (TextView)view.findViewById(R.id.custom_listview_link_title);
        linkTitle.setText(activity.getString(R.string.setting_etc_help));
        return view;
    }

    private View setSite(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link,null);
        TextView linkTitle = (TextView)view.findViewById(R.id.custom_listview_link_title);
        linkTitle.setText(activity.getString(R.string.setting_etc_website));
        return view;
    }

    private View setAboutApp(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link,null);
        TextView linkTitle = (TextView)view.findViewById(R.id.custom_listview_link_title);
        linkTitle.setText(activity.getString(R.string.setting_etc_about));
        return view;
    }

    /**
     * Header layout with an empty title, used as a blank spacer row at the end of the list.
     */
    private View setSpaceHeader(View convertView){
        View view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header,null);
        TextView linkTitle = (TextView)view.findViewById(R.id.custom_listview_header_title);
        linkTitle.setText("");
        return view;
    }

    /**
     * The task is posted through the handler because the row built in getView is not yet in the
     * activity's view hierarchy. The lookup by id therefore runs after getView has returned and
     * the list has attached the row. A saturation of 0 turns the preview into grayscale.
     */
    private void grayScale(){
        mHandler.post(runnable = new Runnable() {
            @Override
            public void run() {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                ImageView iv = (ImageView)activity.findViewById(R.id.custom_listview_illust_content);
                if(iv != null){
                    iv.setColorFilter(colorMatrixColorFilter);
                    iv.invalidate();
                }
            }
        });
    }

    /**
     * Removes any color filter so the preview shows in full color again. It is posted for the same
     * reason as grayScale.
     */
    private void colorScale(){
        mHandler.post(runnable = new Runnable() {
            @Override
            public void run() {
                ImageView iv = (ImageView)activity.findViewById(R.id.custom_listview_illust_content);
                if(iv != null){
                    iv.setColorFilter(null);
                    iv.invalidate();
                }
            }
        });
    }

    /**
     * Drops the activity and setting references and removes the last posted color task if it is
     * still queued.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.activity = null;
        this.mainSetting = null;
        if(mHandler != null){
            if(runnable != null){
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }
            mHandler = null;
        }
    }
}
