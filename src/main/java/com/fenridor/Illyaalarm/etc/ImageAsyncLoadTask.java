/*
 * Loads one illustration's bitmap off the main thread and puts it into an ImageView.
 * doInBackground opens the named Realm, looks up the IllustData row by number, picks a bitmap by
 * its unlock flag and stores it in a field. onPostExecute then sets that field on the view on the
 * UI thread.
 */
package com.fenridor.Illyaalarm.etc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.dataModel.IllustData;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ImageAsyncLoadTask extends AsyncTask {
    private Context context = null;
    private ImageView imageView = null;
    private int illustNo = 0;
    private Bitmap bitmap = null;
    private Activity activity = null;

    /**
     * The activity parameter is stored in the activity field, which is passed to
     * readBitmapFromIllustFile.
     */
    public ImageAsyncLoadTask(ImageView imageView, int illustNo, Context context, Activity activity) {
        super();
        this.imageView = imageView;
        this.context = context;
        this.illustNo = illustNo;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] object) {
        String realmName = context.getResources().getString(R.string.realmName);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(realmName).build();
        Realm realm = Realm.getInstance(config);
        // findFirst gives null when no row has this illustNo, so the next line requires such a row
        // to exist.
        IllustData illustData = realm.where(IllustData.class).equalTo("illustNo", illustNo).findFirst();

        if (illustData.isUnlockFlag()) {
            //illustファイルの読み込みを行う
            bitmap = VariableClass.readBitmapFromIllustFile(illustData, true, activity);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.color.transparent);
        }
        // The Realm is closed on the same background thread that opened it, because Realm
        // instances are confined to their thread.
        realm.close();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        imageView.setImageBitmap(bitmap);
    }
}
