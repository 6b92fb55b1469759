/*
 * Builds the shop list, with one row per product and a final restore row. getCount adds four fixed
 * rows to the pack count from MasterDataManager. getView picks a layout by position: first the
 * bundle of all items, then one row per pack, then the soine and daydayup products, and last the
 * restore row. Each product row is filled from its MPurchaseObj master record, and the first
 * PurchaseHistory record in Realm decides whether the row is shown as already bought. Buy buttons
 * pass the product id to ShopActivity.displayDetailItem, and the restore button calls
 * ShopActivity.callRestore.
 */
package jp.dranonex.alarmIllya;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.etc.VariableClass;

public class ShopAdapter extends BaseAdapter{

	/**
	 * Host activity used for inflating rows, resolving strings and colours, and handling the
	 * purchase and restore callbacks.
	 */
	private ShopActivity activity = null;
	
	//表示関連
	private TextView shopAllItemText = null;
	private TextView kaleidA_menu = null;
	private TextView kaleidB_menu = null;
	/**
	 * The kaleidB_ and soine_ fields are reassigned every time a row of their kind is bound, so
	 * each one holds only the most recently bound row's views. The daydayup row also binds through
	 * the soine_ fields.
	 */
	private TextView soine_menu = null;
	private TextView shopAllItemBuyText = null;
	private TextView kaleidA_buy_text = null;
	private TextView kaleidB_buy_text = null;
	private TextView soine_buy_text = null;
	
	private ImageButton shopAllItemBuyButton=null;
	private ImageButton kaleidA_buy_button = null;
	private ImageButton kaleidB_buy_button = null;
	private ImageButton soine_buy_button = null;
	private ImageButton restoreButton = null;

	private Typeface fontBlack;
	private Typeface fontHeavy;
	
	/**
	 * Set to true by the restore row once packs 01 and 02 and soine are all bought. Nothing in
	 * this class sets it back to false, so later binds of the restore row stay disabled.
	 */
	private boolean restoreOffFlag = false;

	/**
	 * Start as the default price string from resources and are replaced through setAll, setPackA,
	 * setPackB and setSleep.
	 */
	private String allPrice = "";
	private String pack1Price = "";
	private String pack2Price = "";
	private String sleepPrice = "";

	/**
	 * Callbacks for the five shop actions. The adapter itself calls displayDetailItem and
	 * callRestore directly on ShopActivity.
	 */
	public interface ShopAdapterListener {
		void buyAllPack();
		void buyPack1();
		void buyPack2();
		void buySoine();
		void callRestore();
		
	}
	
	//コンストラクタ
	public ShopAdapter(ShopActivity _activity) {
		activity = _activity;
		
		// フォント関連
		fontBlack = VariableClass.getFontBlackTypeface(activity.getApplicationContext());
		// Typefaces are loaded once here and applied to the text views of every row.
		fontHeavy = VariableClass.getFontHeavyTypeface(activity.getApplicationContext());
		
		//値段
		allPrice = activity.getString(R.string.shop_item_price_default);
		pack1Price = activity.getString(R.string.shop_item_price_default);
		pack2Price = activity.getString(R.string.shop_item_price_default);
		sleepPrice = activity.getString(R.string.shop_item_price_default);
		

	}
	
	@Override
	public int getCount() {
		// Four fixed rows (all, soine, daydayup, restore) plus one row per pack. For example, with
		// 2 packs the count is 6: row 0 is all, rows 1 and 2 are packs, row 3 is soine, row 4 is
		// daydayup and row 5 is restore.
		return 4 + MasterDataManager.GetPackCount() ; 
	}

	@Override
	public Object getItem(int position) {
		// Rows have no backing item object, so the position itself serves as both the item and its
		// id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;

		// convertView is not reused. Each call inflates a new layout, so a row view never carries
		// state from another position.
		if (position == 0 ) {
			MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.all);

			view = activity.getLayoutInflater().inflate((R.layout.shop_item_all), null);
			// Purchase state is read from the first PurchaseHistory record each time the row is
			// bound, so a later bind shows purchases made since the last one.
			PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

			shopAllItemBuyText = (TextView) view.findViewById(R.id.shop_item_buyText);
			shopAllItemBuyText.setTypeface(fontHeavy);
			shopAllItemBuyText.setText(purchaseObj.realmGet$price());

			shopAllItemText = (TextView) view.findViewById(R.id.shop_item_title);
			shopAllItemText.setTypeface(fontBlack);
			shopAllItemText.setText(purchaseObj.realmGet$shopName());

			TextView textViewItemTitle = (TextView) view.findViewById(R.id.shop_item_comment_message);
			textViewItemTitle.setTypeface(fontHeavy);
			textViewItemTitle.setText(purchaseObj.realmGet$shopDes());

			ImageView imageViewItemImage = (ImageView) view.findViewById(R.id.shop_item_pic);
			imageViewItemImage.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), purchaseObj.GetShopImg()));


			shopAllItemBuyButton = (ImageButton) view.findViewById(R.id.shop_item_buyButton);

			// Opens the purchase detail for this product's id. The listener is removed again below
			// if the product is already bought.
			shopAllItemBuyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 決済確認画面を表示
							activity.displayDetailItem(purchaseObj.realmGet$id());
						}
					}
			);

			//すべて
			if (purchaseHistory.isAllBuyed())//購入完了状態
			{
				shopAllItemBuyButton.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));//灰色ぽくする
				shopAllItemBuyButton.setOnClickListener(null);//ボタン反応なし
				shopAllItemBuyButton.setBackground(ContextCompat.getDrawable(view.getContext(), (R.drawable.shape_rounded_corners_10dp_frame_gray)));//ボタンを変更
				shopAllItemBuyText.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));//購入完了にする
				shopAllItemBuyText.setPadding(0, 0, 0, 0);

			}

		} else if (position >= 1 && position < (1 + MasterDataManager.GetPackCount())) {
			// The row position is used directly as the pack index, so packs are numbered from 1.
			// Position 1 is pack 1 and position GetPackCount() is the last pack, and isIfPack
			// below is checked with the same index.
			int packindex = position;

			MPurchaseObj purchaseObj = MasterDataManager.GetPackCategory(packindex);

			view = activity.getLayoutInflater().inflate((R.layout.shop_item_para), null);
			PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

			kaleidB_buy_text = (TextView) view.findViewById(R.id.shop_item_buyText);
			kaleidB_buy_text.setTypeface(fontHeavy);
			kaleidB_buy_text.setText(String.valueOf(purchaseObj.realmGet$price()));

			kaleidB_menu = (TextView) view.findViewById(R.id.shop_item_title);
			kaleidB_menu.setTypeface(fontBlack);
			kaleidB_menu.setText(purchaseObj.realmGet$shopName());

			TextView textViewItemTitle = (TextView) view.findViewById(R.id.shop_item_comment_message);
			textViewItemTitle.setTypeface(fontHeavy);
			textViewItemTitle.setText(purchaseObj.realmGet$shopDes());

			ImageView imageViewItemImage = (ImageView) view.findViewById(R.id.shop_item_pic);
			imageViewItemImage.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), purchaseObj.GetShopImg()));


			kaleidB_buy_button = (ImageButton) view.findViewById(R.id.shop_item_buyButton);

			kaleidB_buy_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 決済確認画面を表示
					activity.displayDetailItem(purchaseObj.realmGet$id());
				}
			});


			// A purchased pack row gets the same greyed, non-clickable treatment as the bundle
			// row.
			if (purchaseHistory.isIfPack(packindex)) {
				kaleidB_buy_button.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));//灰色ぽくする
				kaleidB_buy_button.setOnClickListener(null);//ボタン反応なし
				kaleidB_buy_button.setBackground(ContextCompat.getDrawable(view.getContext(), (R.drawable.shape_rounded_corners_10dp_frame_gray)));//ボタンを変更
				kaleidB_buy_text.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));//購入完了にする
				kaleidB_buy_text.setPadding(0, 0, 0, 0);

			}
		}else if (position == 1 + MasterDataManager.GetPackCount()) {

			// The row directly after the last pack.
			MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.soine);

			view = activity.getLayoutInflater().inflate((R.layout.shop_item_para), null);
			PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

			soine_buy_text = (TextView) view.findViewById(R.id.shop_item_buyText);
			soine_buy_text.setTypeface(fontHeavy);
			soine_buy_text.setText(purchaseObj.realmGet$price());

			soine_menu = (TextView) view.findViewById(R.id.shop_item_title);
			soine_menu.setTypeface(fontBlack);
			soine_menu.setText(purchaseObj.realmGet$shopName());

			TextView textViewItemTitle = (TextView) view.findViewById(R.id.shop_item_comment_message);
			textViewItemTitle.setTypeface(fontHeavy);
			textViewItemTitle.setText(purchaseObj.realmGet$shopDes());

			ImageView imageViewItemImage = (ImageView) view.findViewById(R.id.shop_item_pic);
			imageViewItemImage.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),purchaseObj.GetShopImg() ));


			soine_buy_button = (ImageButton) view.findViewById(R.id.shop_item_buyButton);

			soine_buy_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 決済確認画面を表示
					activity.displayDetailItem(purchaseObj.realmGet$id());
				}
			});


			if (purchaseHistory.isSoine())//購入完了状態
			{
				soine_buy_button.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));//灰色ぽくする
				soine_buy_button.setOnClickListener(null);//ボタン反応なし
				soine_buy_button.setBackground(ContextCompat.getDrawable(view.getContext(), (R.drawable.shape_rounded_corners_10dp_frame_gray)));//ボタンを変更
				soine_buy_text.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));//購入完了にする
				soine_buy_text.setPadding(0, 0, 0, 0);

			}
		}else if (position == 1 + MasterDataManager.GetPackCount() + 1) {

			// Second-to-last row. Because it binds through the soine_ fields, those fields point
			// at this row's views afterwards.
			MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.daydayup);

			view = activity.getLayoutInflater().inflate((R.layout.shop_item_para), null);
			PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

			soine_buy_text = (TextView) view.findViewById(R.id.shop_item_buyText);
			soine_buy_text.setTypeface(fontHeavy);
			soine_buy_text.setText(purchaseObj.realmGet$price());

			soine_menu = (TextView) view.findViewById(R.id.shop_item_title);
			soine_menu.setTypeface(fontBlack);
			soine_menu.setText(purchaseObj.realmGet$shopName());

			TextView textViewItemTitle = (TextView) view.findViewById(R.id.shop_item_comment_message);
			textViewItemTitle.setTypeface(fontHeavy);
			textViewItemTitle.setText(purchaseObj.realmGet$shopDes());

			ImageView imageViewItemImage = (ImageView) view.findViewById(R.id.shop_item_pic);
			imageViewItemImage.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),purchaseObj.GetShopImg() ));


			soine_buy_button = (ImageButton) view.findViewById(R.id.shop_item_buyButton);

			soine_buy_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 決済確認画面を表示
					activity.displayDetailItem(purchaseObj.realmGet$id());
				}
			});

			if (purchaseHistory.isDaydayup())//購入完了状態
			{
				soine_buy_button.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));//灰色ぽくする
				soine_buy_button.setOnClickListener(null);//ボタン反応なし
				soine_buy_button.setBackground(ContextCompat.getDrawable(view.getContext(), (R.drawable.shape_rounded_corners_10dp_frame_gray)));//ボタンを変更
				soine_buy_text.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));//購入完了にする
				soine_buy_text.setPadding(0, 0, 0, 0);

			}
		}else{

			// Every position not matched above falls here; given getCount, that is only the last
			// row, which shows the restore button.
			view = activity.getLayoutInflater().inflate((R.layout.shop_restore_layout), null);
			PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

			TextView restoreText = (TextView) view.findViewById(R.id.shop_restore_button_text);
			restoreText.setTypeface(fontBlack);

			// レストアの購入処理
			if (purchaseHistory.isIfPack01() && purchaseHistory.isIfPack02() && purchaseHistory.isSoine()) { //購入済みだった場合
				// Restore is turned off only when packs 01 and 02 and soine are all bought; the
				// bundle and daydayup states are not checked here.
				restoreOffFlag = true;
			}

			restoreButton = (ImageButton) view.findViewById(R.id.shop_restore_button);

			if( restoreOffFlag ) {
				//購入済みだった場合
				restoreButton.setEnabled( false );
				// The listener is cleared on the text view, while the button itself is disabled
				// and given the gray frame.
				restoreText.setOnClickListener( null );
				restoreButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

			} else {
				// When restore is still allowed, the button starts the activity's restore flow.
				restoreButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						activity.callRestore();
					}
				});
			}

		}

		return view;
	}
	
	public void setAll(String str){
		allPrice = str;
	}
	public void setPackA(String str){
		pack1Price = str;
	}
	public void setPackB(String str){
		pack2Price = str;
	}
	public void setSleep(String str){
		sleepPrice = str;
	}
}
