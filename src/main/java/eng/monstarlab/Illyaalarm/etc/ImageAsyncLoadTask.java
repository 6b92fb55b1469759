/*
 * Loads an illustration bitmap off the UI thread and shows it in an ImageView. doInBackground
 * opens the Realm named by the realmName string resource, looks up the IllustData row with the
 * given illustNo, and decodes the row's file bytes when it is unlocked. Locked rows get a bitmap
 * decoded from the transparent color resource instead. onPostExecute, on the UI thread, hands the
 * result to the ImageView.
 */
package eng.monstarlab.Illyaalarm.etc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import eng.monstarlab.Illyaalarm.R;
import eng.monstarlab.Illyaalarm.dataModel.IllustData;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ImageAsyncLoadTask extends AsyncTask {

    private Context context = null;
    private int illustNo = 0;
    private ImageView imageView = null;
    /**
     * This field carries the decoded result from the background thread to onPostExecute; it stays
     * null when the file bytes could not be read.
     */
    private Bitmap bitmap = null;
    private Activity activity = null;
    public ImageAsyncLoadTask(ImageView imageView, int illustNo, Context context, Activity activity){
        this.imageView = imageView;
        this.context = context;
        this.illustNo = illustNo;
        this.activity = activity;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        String realmName = context.getResources().getString(R.string.realmName);
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());
        // A row with this illustNo is expected to exist, since its unlock flag is read right away.
        IllustData illustData = realm.where(IllustData.class).equalTo("illustNo", illustNo).findFirst();
        if (illustData.isUnlockFlag()) {
            byte[] bytes = VariableClass.readBytesFromIllustFile(illustData,true,activity);
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                bitmap = null;
            }
        }else{
            bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.color.transparent);
        }
        realm.close();
        return null;
    }

    @Override
    protected void onPostExecute(Object aVoid) {
        super.onPostExecute(aVoid);
        // A null bitmap here clears the ImageView.
        imageView.setImageBitmap(bitmap);
    }
}
