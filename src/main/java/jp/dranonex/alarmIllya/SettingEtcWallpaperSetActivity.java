/*
 * Full-screen portrait picker that shows illustrations in a grid and returns the tapped one to
 * SettingEtcFragment. The current selection arrives as an intent extra and is handed to
 * AlbumIllustGridAdapter. Tapping an unlocked item sets the result with the shared result code and
 * closes the screen, while locked items do nothing. The header back button closes the screen
 * without setting a result.
 */
package jp.dranonex.alarmIllya;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class SettingEtcWallpaperSetActivity extends AppCompatActivity
        implements CommonHeaderView.CommonHeaderViewListener{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        VariableClass.dbg(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_etc_wallpaper);

        //背景
        RelativeLayout setEtcWallpaperBackground = (RelativeLayout)findViewById(R.id.setEtcWallpaperBackground);
        setEtcWallpaperBackground.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));

        //ヘッダーView
        CommonHeaderView commonHeaderView = (CommonHeaderView)findViewById(R.id.commonHeader);
        if(commonHeaderView != null){
            commonHeaderView.setHeaderTitle(getString(R.string.header_title_illust));
            commonHeaderView.setBackButtonListener(this);
        }

        //GridView
        Intent intent = getIntent();
        // Selected illustration number from the caller, or 0 when the extra is missing.
        int selectedIllustNo = intent.getIntExtra(getString(R.string.intent_selected_illustNo),0);

        GridView gridView = (GridView)findViewById(R.id.setting_etc_wallpaper_gridview);
        AlbumIllustGridAdapter adapter = new AlbumIllustGridAdapter(this,getApplicationContext(),selectedIllustNo);
        if(gridView != null){
            if(adapter != null){
                gridView.setAdapter(adapter);
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item id selects the IllustData record used for the unlock check. The
                    // number returned comes from the tapped view's tag, parsed as an int.
                    IllustData illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",id).findFirst();
                    if(illustData.isUnlockFlag()){
                        Intent intent = new Intent();
                        intent.putExtra(getResources().getString(R.string.setting_alarm_set_illust),Integer.parseInt(view.getTag().toString()));
                        // Uses the same result code integer that SettingEtcFragment compares
                        // resultCode against.
                        setResult(getResources().getInteger(R.integer.result_code_alarm_setting_illust),intent);
                        // finishAndRemoveTask exists only from API 21, so older versions fall back
                        // to finish.
                        if(Build.VERSION.SDK_INT < 21){
                            finish();
                        }else{
                            finishAndRemoveTask();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Called by the CommonHeaderView back button. It closes the screen without calling setResult.
     */
    @Override
    public void headerBack() {
        if(Build.VERSION.SDK_INT < 21){
            finish();
        }else{
            finishAndRemoveTask();
        }
    }
}
