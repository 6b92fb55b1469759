/*
 * Loads one illustration bitmap off the UI thread and shows it in the given ImageView.
 * doInBackground opens its own Realm on the worker thread and looks up the IllustData with the
 * matching illustNo. It decodes the illustration file's bytes when the illustration is unlocked,
 * and otherwise decodes a transparent resource. onPostExecute then puts the result on the view on
 * the UI thread, with the bitmap field carrying the result between the two steps.
 */
package jp.dranonex.alarmIllya.etc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.dataModel.IllustData;

public class ImageAsyncLoadTask extends AsyncTask {
    private Context context = null;
    private int illustNo = 0;
    private ImageView imageView = null;
    private Bitmap bitmap = null;

    public ImageAsyncLoadTask(final ImageView imageView, final int _illustNo, final Context context) {
        this.imageView = imageView;
        this.context = context;
        this.illustNo = _illustNo;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        final String realmName = context.getResources().getString(R.string.realmName);
        // The Realm is opened by the name held in a string resource; any other name would open a
        // different Realm file.
        final RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name(realmName).build();
        // This Realm instance is opened on the background thread and is closed before this method returns.
        Realm realmX = Realm.getInstance(realmConfiguration);
        try {

        // イラストデータを読み込み
        IllustData illustData = realmX.where(IllustData.class)
                .equalTo("illustNo", illustNo)
                .findFirst();
        if (illustData.isUnlockFlag()) {
            // アンロック対象のイラスト取得
            byte[] illustByte = VariableClass.readBytesFromIllustFile(illustData, true, context);

            // パース
            bitmap = (illustByte != null) ? BitmapFactory.decodeByteArray(illustByte, 0, illustByte.length) : null;

        } else {
            // 透明画像
            bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.color.transparent);
        }

        return null;
        } finally {
            // Closing in finally releases the Realm even when the query or decoding throws.
            realmX.close();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // 描画
        imageView.setImageBitmap(bitmap);
    }
}
