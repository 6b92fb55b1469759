/*
 * Feeds the illustration grid, one cell per IllustData record in the order a Realm findAll returns
 * them. The constructor starts an AsyncTask that decodes each record's image into a synchronized
 * list: unlocked records are read through VariableClass.readBytesFromIllustFile, locked ones get a
 * transparent resource. When the task finishes it calls notifyDataSetChanged. getView draws
 * whatever bitmaps are ready, plus the shared card back and the marks for selectedIllustNo.
 * getItemId and the view tag both carry the illustration number that the fragment's handlers use
 * as the record key.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * AlbumIllustクラス専用のアダプター
 */
public class AlbumIllustGridAdapter extends BaseAdapter {
    private Activity activity = null;
    private Context context = null;
    /**
     * Home illustration number from the constructor; getView compares each record's illustNo with
     * it to show the light and check marks.
     */
    private int selectedIllustNo = 0;
    private RealmResults<IllustData> illustDatas = null;
    /**
     * Filled in record order, one entry per record, so index i holds position i's bitmap; an entry
     * is null when the bytes are missing or do not decode. Synchronized because the worker thread
     * adds while getView reads on the main thread.
     */
    private List<Bitmap> bitmapArrayList = null;
    /**
     * Loaded once in the constructor and set on every cell's card holder.
     */
    private Drawable cardBackDrawable;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public AlbumIllustGridAdapter(Activity activity, Context context, int homeIllustNo) {
        VariableClass.dbg(context);

        this.activity = activity;
        this.context = context;

        this.selectedIllustNo = homeIllustNo;

        //イラストデータ読込
        illustDatas = VariableClass.getRealm(context).where(IllustData.class).findAll();
        bitmapArrayList = Collections.synchronizedList(new ArrayList<Bitmap>());
        cardBackDrawable = ContextCompat.getDrawable(context, R.drawable.img_card);

        // Loading starts as soon as the adapter is built; until it finishes, getView finds the
        // list short and clears the cells it cannot fill yet.
        AsyncTask asyncTask = new AsyncTask() {  // インナークラス
            @Override
            protected Object doInBackground(Object[] params) {
                // Realm 開始
                String realmName = activity.getResources().getString(R.string.realmName);
                // Realm instances and their results are tied to the thread that opened them, so
                // the task opens its own instance by the configured name.
                RealmConfiguration realmConfig = new RealmConfiguration.Builder().name(realmName).build();
                Realm myRealm = Realm.getInstance(realmConfig);
                // このスレッド用に読み込み直します。
                RealmResults<IllustData> illustDatas = myRealm.where(IllustData.class).findAll();

                //読み込んだデータをBitmapに変換してリストに追加
                for (int i = 0; i < illustDatas.size(); i++) {
                    // A null result is still added, which keeps list indexes aligned with grid
                    // positions.
                    Bitmap myBitmap = null;

                    // アンロック済みならファイルを読込
                    if (illustDatas.get(i).isUnlockFlag()) {

                        //ファイルの読み込み
                        byte[] fileBytes = VariableClass.readBytesFromIllustFile(illustDatas.get(i), true, activity);

                        //バイト配列のチェック
                        if (fileBytes != null) {
                            //バイト配列からビットマップに変換
                            myBitmap = BitmapFactory.decodeByteArray(fileBytes,0, fileBytes.length);
                        }

                    // ロックされているなら
                    } else {
                        // 透明なリソースをセット
                        myBitmap = BitmapFactory.decodeResource(activity.getResources(), android.R.color.transparent);
                    }

                    //リストにbitmapを追加
                    bitmapArrayList.add(myBitmap);
                }

                // Realmクローズ
                myRealm.close();

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread after the loop, so the grid rebuilds its cells with
                // every bitmap now in the list.
                super.onPostExecute(o);

                // ここでアダプタを更新
                notifyDataSetChanged();
            }
        };

        // インナークラスを実行
        asyncTask.execute();
    }


    @Override
    public int getCount() {
        // Counted from the query result, not the bitmap list, so every record gets a cell while
        // bitmaps are still loading.
        return illustDatas.size();
    }



    /**
     * ResultSetのposition番目のレコードを取得
     * @param position ResultSetのposition番目
     * @return position番目のオブジェクト
     */
    @Override
    public Object getItem(int position) {
        return illustDatas.get(position);
    }


    /**
     * ResultSetのposition番目のレコードのIDを取得
     * @param position ResultSetのposition番目
     * @return position番目のレコードのID
     */
    @Override
    public long getItemId(int position) {
        // Returns the illustration number, which AlbumIllustFragment's handlers receive as the id
        // argument and query IllustData by.
        return illustDatas.get(position).getIllustNo();
    }


    /**
     * グリッドの項目を1個生成
     * @param position 取得する要素のResultSetのposition
     * @param convertView 使いまわす要素
     * @param parent ListView
     * @return 生成したグリッドの要素
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // VIEWがnullの場合、XMLをVIEWに変換する
        if (convertView == null) {
            // VIEWを生成
            convertView = activity.getLayoutInflater().inflate(R.layout.illust_grid_item, null);
        }
        /////////////////////////////////////////////////////////////////////////////////////////
        // カードのGUIに関する処理
        /////////////////////////////////////////////////////////////////////////////////////////
        // カードの裏面を設定
        ImageView cardHolder = (ImageView) convertView.findViewById(R.id.cardHolder);
        if (cardHolder != null) { // cardBackDrawableはコンストラクタで取得したオブジェクトを使用
            cardHolder.setImageDrawable(cardBackDrawable);
        }

        //カードに画像をセット
        ImageView illustView = (ImageView) convertView.findViewById(R.id.illust_grid_imageView);
        if (illustView != null) {
            //読込済みのビットマップがあるなら
            if (bitmapArrayList.size() > 0 && (position + 1) <= bitmapArrayList.size()) {
                // With 5 bitmaps loaded, positions 0 to 4 get their image; position 5 fails
                // (position + 1) <= size and is cleared.
                illustView.setImageBitmap(bitmapArrayList.get(position));
            } else {
                //カードをクリアします
                Drawable clear = ContextCompat.getDrawable(context, android.R.color.transparent);
                // Clearing matters because convertView may be a recycled cell still showing
                // another position's image.
                illustView.setImageDrawable(clear);
            }
        }

        ImageView illust_light_view = (ImageView) convertView.findViewById(R.id.illust_grid_light);
        ImageView illust_check_view = (ImageView) convertView.findViewById(R.id.illust_grid_check);
        //選択中のイラストはライトと選択マークの表示設定
        if (((IllustData) getItem(position)).getIllustNo() == selectedIllustNo) {
            // Both marks are set on every call, since a recycled cell may carry the previous
            // position's visibility.
            if (illust_light_view != null) {
                illust_light_view.setVisibility(View.VISIBLE);
            }
            if (illust_check_view != null) {
                illust_check_view.setVisibility(View.VISIBLE);
            }
        } else {
            if (illust_light_view != null) {
                illust_light_view.setVisibility(View.INVISIBLE);
            }
            if (illust_check_view != null) {
                illust_check_view.setVisibility(View.INVISIBLE);
            }
        }

        //tagにイラストデータのidをセット
        if (convertView != null) {
            // The tag holds the same illustration number that getItemId returns.
            convertView.setTag(((IllustData) getItem(position)).getIllustNo());
        }

        return convertView;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        activity = null;
        context = null;
        illustDatas = null;
        cardBackDrawable = null;
        bitmapArrayList = null;
    }
}
