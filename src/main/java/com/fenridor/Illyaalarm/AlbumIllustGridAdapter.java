/*
 * Builds one grid cell per IllustData row. Each cell gets a card-back image, the row's bitmap, and
 * light/check marks when its illustNo equals selectedIllustNo. The constructor reads every row's
 * unlock flag on the calling thread. An AsyncTask then opens its own Realm instance, creates one
 * bitmap per row in query order into a synchronized list, and posts notifyDataSetChanged to the
 * main looper when it finishes. Until a position's bitmap has been added, getView shows a
 * transparent drawable there. Positions in illustDatas, isUnlocks and bitmapArrayList correspond
 * only while both queries return the same rows in the same order.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.etc.VariableClass;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumIllustGridAdapter extends BaseAdapter{

	//メンバ変数
	private Activity activity = null;
	private Context context = null;
	/**
	 * The illustNo that gets the light and check marks in getView.
	 */
	private int selectedIllustNo = 0;
	private RealmResults<IllustData> illustDatas = null;
	private List<Bitmap> bitmapArrayList = null;
	private Drawable cardBackDrawable = null;			//カードホルダー裏面
	/**
	 * Unlock flags copied by index on the constructing thread, because the background loop cannot
	 * read the managed results created on this thread.
	 */
	private List<Boolean> isUnlocks;

	public AlbumIllustGridAdapter(final Activity activity, final Context context, int selectedIllustNo){
		VariableClass.dbg(context);
		this.activity = activity;
		this.context = context;
		this.selectedIllustNo = selectedIllustNo;
		illustDatas = VariableClass.getRealm(context).where(IllustData.class).findAll();
		// Synchronized because the background thread appends to the list while getView reads size
		// and get on the UI thread.
		bitmapArrayList = Collections.synchronizedList(new ArrayList<Bitmap>());
		cardBackDrawable = ContextCompat.getDrawable(context, R.drawable.img_card);

		//アンロックフラグ取得
		isUnlocks = new ArrayList<>();
		for(int i=0; i < illustDatas.size() ; i++){
			isUnlocks.add(illustDatas.get(i).isUnlockFlag());
		}

		//イラスト表示処理
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object[] params) {
				// Realm instances and results are tied to the thread that opened them, so the
				// background thread opens its own instance through the named configuration.
				String realmName = activity.getResources().getString(R.string.realmName);
				RealmConfiguration config = new RealmConfiguration.Builder()
						.name(realmName)
						.build();
				Realm realm = Realm.getInstance(config);

				RealmResults<IllustData> illustDatas = realm.where(IllustData.class).findAll();

				// Index i pairs this thread's row with the flag isUnlocks stored at the same index
				// in the constructor.
				for(int i=0; i < illustDatas.size(); i++) {
					Bitmap bitmap;
					if(isUnlocks.get(i)){
						//解禁済の場合はbitmap作成
						bitmap = VariableClass.readBitmapFromIllustFile(illustDatas.get(i), true, activity);
					}
					else{
						//未解禁の場合は透明素材
						bitmap = BitmapFactory.decodeResource(activity.getResources(), android.R.color.transparent);
					}
					// Appended in row order, so each bitmap's list index matches its grid
					// position.
					bitmapArrayList.add(bitmap);
				}

				// Closes only this thread's instance; the decoded bitmaps are ordinary objects and
				// stay usable afterwards.
				realm.close();
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				// onPostExecute already runs on the main thread; posting moves the refresh to a
				// later pass of the main loop.
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}.execute();
	}

	@Override
	public int getCount() { return illustDatas.size(); }

	@Override
	public Object getItem(int position) { return illustDatas.get(position); }

	@Override
	public long getItemId(int position) { return illustDatas.get(position).getIllustNo(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if(view == null){
			LayoutInflater layoutInflater = (LayoutInflater) activity.getLayoutInflater();
			view = layoutInflater.inflate(R.layout.illust_grid_item, null);
		}

		//data of item cell
		ImageView cardHolderView = (ImageView) view.findViewById(R.id.cardHolder);
		if(cardHolderView != null) {
			cardHolderView.setImageDrawable(cardBackDrawable);         //カードホルダー設定
		}
		ImageView imgView = (ImageView) view.findViewById(R.id.illust_grid_imageView);
		if(imgView != null) {
			//bitmapArrayListより該当イラストをセット
			if(bitmapArrayList.size() > 0 && (position+1) <= bitmapArrayList.size()){
				imgView.setImageBitmap(bitmapArrayList.get(position));
			}
			else{
				imgView.setImageDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
			}
		}

		ImageView imageViewLight = (ImageView) view.findViewById(R.id.illust_grid_light);
		ImageView imageViewCheck = (ImageView) view.findViewById(R.id.illust_grid_check);

		// Both marks are set explicitly in each branch, because a recycled convertView may still
		// show the visibility from another position.
		if(illustDatas.get(position).getIllustNo() == selectedIllustNo) {
			if(imageViewLight != null){
				imageViewLight.setVisibility(View.VISIBLE);
			}
			if(imageViewCheck != null){
				imageViewCheck.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(imageViewLight != null){
				imageViewLight.setVisibility(View.INVISIBLE);
			}
			if(imageViewCheck != null){
				imageViewCheck.setVisibility(View.INVISIBLE);
			}
		}

		if(view != null) {
			// Tags the cell with its illustNo, the same value getItemId returns.
			view.setTag(illustDatas.get(position).getIllustNo());
		}

		return view;
	}

	/**
	 * When the garbage collector finalizes the adapter, these references are dropped.
	 */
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
