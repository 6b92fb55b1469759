/*
 * A full-screen, portrait-only activity that shows one illustration in a zoomable PhotoView. It
 * reads the illustration number from the "ACT_ILLUST_ACTIVITY" intent extra, looks up the matching
 * IllustData in Realm, reads the image bytes, decodes them and displays them. It also records the
 * view with analytics calls. Tapping the image closes the activity.
 */
package jp.dranonex.alarmIllya;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.chrisbanes.photoview.PhotoView;

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class IllustActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //デバッグ
        VariableClass.dbg(getApplicationContext());

        super.onCreate(savedInstanceState);

        //ステータスバーを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルを削除
        // The no-title request and this flag come before setContentView, because window features
        // must be requested before content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //フルスクリーン化

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //画面の回転は禁止

        setContentView(R.layout.activity_illust);

        final PhotoView gImageView = (PhotoView) findViewById( R.id.illust_activity_gImageView );

        //ピンチインアウトの設定
        if(gImageView != null){
            // Zoom is limited to between 1x, the fitted size, and 2x.
            gImageView.setMaximumScale(2);
            gImageView.setMinimumScale((float) 1.0);

            gImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });

            Intent intent = getIntent();
            // If the extra is missing, illustration number 0 is used.
            int illustNo = intent.getIntExtra("ACT_ILLUST_ACTIVITY", 0);

            //illustNoから画像ファイルを呼び出す
            IllustData data = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo", illustNo).findFirst();
            final Bitmap bmp;

            byte[] bytes = VariableClass.readBytesFromIllustFile(data,false,getApplicationContext());
            if(bytes != null){
                // decodeByteArray returns null for data it cannot decode, so bmp can be null on
                // this path as well.
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }else{
                bmp = null;
            }

            // A null bitmap leaves the view without an image instead of failing.
            gImageView.setImageBitmap(bmp);

            //Fabric測定
            VariableClass.toFabricIllustALBUM(data);

            //Flurry測定
            VariableClass.toFlurryPreviewIllust(illustNo);
        }
    }

    private void closeActivity(){
        // finishAndRemoveTask exists only from API 21 (Lollipop), so older devices fall back to
        // plain finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
