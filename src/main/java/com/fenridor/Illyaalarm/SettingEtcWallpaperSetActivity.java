/*
 * Shows a full-screen, portrait-locked grid of illustrations and returns the tapped one to the
 * caller. onCreate reads the currently selected illustration number from the launching intent and
 * passes it to the grid adapter. A tap looks up that row's illustration record in Realm and, only
 * when it is unlocked, puts the view's tag number into a result intent and finishes. The header
 * back button finishes without calling setResult, so the caller then receives the default
 * cancelled result.
 */
package com.fenridor.Illyaalarm;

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

import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.etc.VariableClass;

public class SettingEtcWallpaperSetActivity extends AppCompatActivity implements
        CommonHeaderView.CommonHeaderViewListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        VariableClass.dbg(getApplicationContext());

        super.onCreate(savedInstanceState);


        //ActionBarを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //フルスクリーンで表示する
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //画面縦固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setting_etc_wallpaper);

        // 背景設定
        RelativeLayout contentView = (RelativeLayout)findViewById(R.id.setEtcWallpaperBackground);
        contentView.setBackground(VariableClass.getCommonWallpaperDrawable(getApplicationContext()));

        CommonHeaderView commonHeader = (CommonHeaderView)findViewById(R.id.commonHeader);
        if (commonHeader != null) {
            commonHeader.setHeaderTitle(getString(R.string.header_title_illust));
            commonHeader.setBackButtonListener(this);
        }


        Intent infoIntent = getIntent();
        // Defaults to 0 when the caller sent no extra, and the adapter receives it as the current
        // selection.
        final int selectedIlluNo = infoIntent.getIntExtra(getString(R.string.intent_selected_illustNo),0);

        GridView listView = (GridView)findViewById(R.id.setting_etc_wallpaper_gridview);
        AlbumIllustGridAdapter adapter = new AlbumIllustGridAdapter(this,getApplicationContext(), selectedIlluNo);

        if(listView != null){
            if(adapter != null){
                listView.setAdapter(adapter);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The row id is the illustration number in the Realm query, but the returned
                // number comes from the tapped view's tag, so the adapter must keep the two in
                // step. Taps on locked illustrations are ignored and the screen stays open.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // 解除されているか判定
                    IllustData iilustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                            .equalTo("illustNo",id).findFirst();

                    if(iilustData.isUnlockFlag()){

                        Intent intent = new Intent();
                        intent.putExtra(getResources().getString(R.string.setting_alarm_set_illust),
                                Integer.parseInt(view.getTag().toString()));
                        // The result code comes from an integer resource, so the caller must
                        // compare against that same resource rather than RESULT_OK.
                        setResult(getResources().getInteger(R.integer.result_code_alarm_setting_illust),intent);

                        // バージョンに応じたfinish処理
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            SettingEtcWallpaperSetActivity.this.finish();
                        }else{
                            SettingEtcWallpaperSetActivity.this.finishAndRemoveTask();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }



    /**
     * Context.finishAndRemoveTask exists only from Lollipop, so older versions fall back to
     * finish.
     */
    @Override
    public void headerBack() {

        // バージョンに応じたfinish処理
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SettingEtcWallpaperSetActivity.this.finish();
        }else{
            SettingEtcWallpaperSetActivity.this.finishAndRemoveTask();
        }

    }
}
