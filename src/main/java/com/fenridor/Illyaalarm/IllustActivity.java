/*
 * Shows one illustration full-screen in portrait. It takes the number from the ACT_ILLUST_ACTIVITY
 * extra, loads the first IllustData with that illustNo from Realm and displays its bitmap in a
 * zoomable PhotoView. It then reports the view through two VariableClass calls. Tapping the image
 * closes the activity.
 */
package com.fenridor.Illyaalarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.etc.VariableClass;

public class IllustActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VariableClass.dbg(getApplicationContext());
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_illust);
        final PhotoView gImageView = (PhotoView) findViewById(R.id.illust_activity_gImageView);

        if(gImageView != null){
            // Zoom is limited to between 1x and 2x.
            gImageView.setMaximumScale(2);
            gImageView.setMinimumScale(1);
            gImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });

            Intent intent = getIntent();
            // If the extra is missing this gives 0, which is then looked up like any other
            // illustration number.
            final  int illustNo = intent.getIntExtra("ACT_ILLUST_ACTIVITY",0);
            IllustData illustData = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo",illustNo).findFirst();

            gImageView.setImageBitmap(VariableClass.readBitmapFromIllustFile(illustData,false,this));

            VariableClass.toFabricIllustALBUM(illustData);

            VariableClass.toFlurryPreviewIllust(illustNo);
        }
    }

    private void closeActivity(){
        // finishAndRemoveTask exists only from API 21, so older devices use plain finish; newer
        // ones also remove the task from recents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }else{
            finishAndRemoveTask();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
