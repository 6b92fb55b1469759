/*
 * Builds the shop list, whose rows depend on position and on the pack count P from
 * MasterDataManager. Row 0 is the all-items bundle. Rows 1 to P are the packs, row P+1 is the
 * soine item, row P+2 is the daydayup item, and any later row is the restore button. Each purchase
 * row reads its name, price, description and picture from an MPurchaseObj record. It also checks
 * the single PurchaseHistory record, and if the item is already owned it greys out the buy button
 * and drops its click handler. Tapping a buy button opens the item's detail through
 * ShopActivity.displayDetailItem, and tapping restore calls ShopActivity.callRestore.
 */
package com.fenridor.Illyaalarm;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.etc.PlayerData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.ZUtils;

public class ShopAdapter extends BaseAdapter {

  /**
   * Host activity; it supplies the inflater, the strings and colours, and the displayDetailItem
   * and callRestore targets used by the row handlers.
   */
  private ShopActivity activity = null;

  /**
   * These view fields hold the views of the row of each kind bound most recently, and every
   * getView call for that kind overwrites them.
   */
  private TextView shopAllItemText = null;
  private TextView kaleidA_menu = null;
  private TextView kaleidB_menu = null;
  private TextView soine_menu = null;


  /**
   * The daydayup row also writes into the soine_* fields, so those fields end up holding whichever
   * of the two rows was bound last.
   */
  private TextView shopAllItemBuyText = null;
  private TextView kaleidA_buy_text = null;
  private TextView kaleidB_buy_text = null;
  private TextView soine_buy_text = null;

  private ImageButton shopAllItemBuyButton = null;
  private ImageButton kaleidA_buy_button = null;
  private ImageButton kaleidB_buy_button = null;
  private ImageButton soine_buy_button = null;
  private ImageButton restoreButton = null;

  private Typeface fontBlack;
  private Typeface fontHeavy;

  /**
   * Becomes true the first time the restore row sees the all-items purchase, and nothing resets
   * it, so restore stays disabled on every later bind of this adapter.
   */
  private boolean restoreOffFlag = false;


  /**
   * Each price starts as the default price string until one of the set methods replaces it.
   */
  private String allPrice = "";
  private String pack1Price = "";
  private String pack2Price = "";
  private String sleepPrice = "";

  private boolean once = false;

  public ShopAdapter(ShopActivity activity) {
    this.activity = activity;

    fontBlack = VariableClass.getFontBlackTypeface(activity.getApplicationContext());
    fontHeavy = VariableClass.getFontHeavyTypeface(activity.getApplicationContext());

    allPrice = activity.getString(R.string.shop_item_price_default);
    pack1Price = activity.getString(R.string.shop_item_price_default);
    pack2Price = activity.getString(R.string.shop_item_price_default);
    sleepPrice = activity.getString(R.string.shop_item_price_default);
  }


  @Override
  public int getCount() {
    // For example with P = 3, the count is normally 7, covering rows 0 to 6. When isPayCn holds
    // and getPhone is non-zero, the count is 6, so row 6, the restore row, is never requested.
    if (MasterDataManager.isPayCn() && PlayerData.getInst().getPhone(activity) != 0) {
      return (MasterDataManager.GetPackCount() + 3);
    }
    return (MasterDataManager.GetPackCount() + 4);
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, boxed, because rows are defined by position rather than by a
    // backing data list.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // convertView is not used; each call inflates the layout that fits its position, because rows
    // at different positions use different layouts.
    View view;
    if (position == 0) {
      final MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.all2);
      view = this.activity.getLayoutInflater().inflate(R.layout.shop_item_all, null);

      // findFirst returns the single PurchaseHistory row; the isAllBuyed call below needs it to be
      // non-null.
      final PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

      shopAllItemBuyText = (TextView) view.findViewById(R.id.shop_item_buyText);
      shopAllItemBuyText.setText(purchaseObj.realmGet$price());

      shopAllItemText = (TextView) view.findViewById(R.id.shop_item_title);
      shopAllItemText.setText(purchaseObj.realmGet$shopName());

      TextView shop_item_comment_message = (TextView) view.findViewById(R.id.shop_item_comment_message);
      shop_item_comment_message.setText(purchaseObj.realmGet$shopDes());

      ImageView shop_item_pic = (ImageView) view.findViewById(R.id.shop_item_pic);
      shop_item_pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), purchaseObj.GetShopImg()));

      shopAllItemBuyButton = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
      shopAllItemBuyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.displayDetailItem(purchaseObj.realmGet$id());
        }
      });

      // Owned items get a purchased tint, lose their click handler, get a gray framed background
      // and show the purchased label instead of the price.
      if (purchaseHistory.isAllBuyed()) {
        shopAllItemBuyButton.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
        shopAllItemBuyButton.setOnClickListener(null);

        shopAllItemBuyButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
        shopAllItemBuyText.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));

        shopAllItemBuyText.setPadding(0, 0, 0, 0);
      }



    } else if (position >= 1 && position < MasterDataManager.GetPackCount() + 1) {
      int packIndex = 0;
      // Position 1 always shows pack 9, and the other positions map to position minus 1. For
      // example with P = 3, positions 1, 2 and 3 show packs 9, 1 and 2.
      if (position == 1) {
        packIndex = 9;
      } else {
        packIndex = position - 1;
      }
      final MPurchaseObj purchaseObj = MasterDataManager.GetPackCategory(packIndex);

      // Pack 9 uses its own layout; every other pack uses the shared shop_item_para layout.
      if (packIndex == 9) {
        view = this.activity.getLayoutInflater().inflate(R.layout.shop_item_para_new, null);
      } else {
        view = this.activity.getLayoutInflater().inflate(R.layout.shop_item_para, null);
      }

      final PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

      kaleidB_buy_text = (TextView) view.findViewById(R.id.shop_item_buyText);
      // The price goes through String.valueOf here, while the other rows pass realmGet$price()
      // directly.
      kaleidB_buy_text.setText(String.valueOf(purchaseObj.realmGet$price()));

      kaleidB_menu = (TextView) view.findViewById(R.id.shop_item_title);
      kaleidB_menu.setText(purchaseObj.realmGet$shopName());

      // The margin is applied to the first pack row, position 1, each time its view is inflated.
      if (position == 1) {
        once = true;
        ZUtils.setMargins(kaleidB_menu, 5, -5, 25, 0);
      }

      TextView shop_item_comment_message = (TextView) view.findViewById(R.id.shop_item_comment_message);
      shop_item_comment_message.setText(purchaseObj.realmGet$shopDes());

      ImageView shop_item_pic = (ImageView) view.findViewById(R.id.shop_item_pic);

      shop_item_pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), purchaseObj.GetShopImg()));

      kaleidB_buy_button = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
      kaleidB_buy_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.displayDetailItem(purchaseObj.realmGet$id());
        }
      });

      // Ownership is checked per pack index, the same index used to look up the MPurchaseObj.
      if (purchaseHistory.isIfPack(packIndex)) {
        kaleidB_buy_button.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
        kaleidB_buy_button.setOnClickListener(null);

        kaleidB_buy_button.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
        kaleidB_buy_text.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));
        kaleidB_buy_text.setPadding(0, 0, 0, 0);
      }
    } else if (position == MasterDataManager.GetPackCount() + 1) {

      final MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.soine);

      view = this.activity.getLayoutInflater().inflate(R.layout.shop_item_para, null);

      final PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

      soine_buy_text = (TextView) view.findViewById(R.id.shop_item_buyText);
      soine_buy_text.setText(purchaseObj.realmGet$price());

      soine_menu = (TextView) view.findViewById(R.id.shop_item_title);
      soine_menu.setText(purchaseObj.realmGet$shopName());

      TextView shop_item_comment_message = (TextView) view.findViewById(R.id.shop_item_comment_message);
      shop_item_comment_message.setText(purchaseObj.realmGet$shopDes());

      ImageView shop_item_pic = (ImageView) view.findViewById(R.id.shop_item_pic);
      shop_item_pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), purchaseObj.GetShopImg()));

      soine_buy_button = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
      soine_buy_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.displayDetailItem(purchaseObj.realmGet$id());
        }
      });

      if (purchaseHistory.isSoine()) {
        soine_buy_button.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
        soine_buy_button.setOnClickListener(null);

        soine_buy_button.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
        soine_buy_text.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));


        soine_buy_text.setPadding(0, 0, 0, 0);
      }
    } else if (position == MasterDataManager.GetPackCount() + 2) {

      final MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.daydayup);

      view = this.activity.getLayoutInflater().inflate(R.layout.shop_item_para, null);

      final PurchaseHistory purchaseHistory = VariableClass.getRealm(view.getContext()).where(PurchaseHistory.class).findFirst();

      soine_buy_text = (TextView) view.findViewById(R.id.shop_item_buyText);
      soine_buy_text.setText(purchaseObj.realmGet$price());

      soine_menu = (TextView) view.findViewById(R.id.shop_item_title);
      soine_menu.setText(purchaseObj.realmGet$shopName());

      TextView shop_item_comment_message = (TextView) view.findViewById(R.id.shop_item_comment_message);
      shop_item_comment_message.setText(purchaseObj.realmGet$shopDes());

      ImageView shop_item_pic = (ImageView) view.findViewById(R.id.shop_item_pic);
      shop_item_pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), purchaseObj.GetShopImg()));

      soine_buy_button = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
      soine_buy_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.displayDetailItem(purchaseObj.realmGet$id());
        }
      });

      if (purchaseHistory.isDaydayup()) {
        soine_buy_button.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
        soine_buy_button.setOnClickListener(null);

        soine_buy_button.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
        soine_buy_text.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));


        soine_buy_text.setPadding(0, 0, 0, 0);
      }
    } else {
      view = this.activity.getLayoutInflater().inflate(R.layout.shop_restore_layout, null);

      final PurchaseHistory all = VariableClass.getRealm((view.getContext())).where(PurchaseHistory.class).findFirst();

      TextView restoreText = (TextView) view.findViewById(R.id.shop_restore_button_text);
      // The flag is only ever set here, never cleared, so owning everything disables restore for
      // the rest of this adapter's life.
      if (all.isAllBuyed()) {
        this.restoreOffFlag = true;
      }

      restoreButton = (ImageButton) view.findViewById(R.id.shop_restore_button);

      if (restoreOffFlag) {
        // The button is disabled and no listener is attached, so callRestore cannot be reached
        // from this row.
        restoreButton.setEnabled(false);
        restoreText.setOnClickListener(null);

        restoreButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));

      } else {
        restoreButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            activity.callRestore();
          }
        });
      }
    }
    return view;
  }

  /**
   * Declares buy and restore callbacks; the rows built above call ShopActivity methods directly
   * instead of going through this interface.
   */
  public interface ShopAdapterListener {
    void buyAllPack();

    void buyPack1();

    void buyPack2();

    void buySoine();

    void callRestore();
  }


  /**
   * Stores the all-items price text and also logs it at debug level.
   */
  public void setAll(String setString) {
    allPrice = setString;
    Log.d("qwe setall", setString);
  }

  /**
   * Stores the first pack's price text; setPackB and setSleep do the same for the second pack and
   * the sleep item.
   */
  public void setPackA(String setString) {
    pack1Price = setString;
  }

  public void setPackB(String setString) {
    pack2Price = setString;
  }

  public void setSleep(String setString) {
    sleepPrice = setString;
  }


  @Override
  public long getItemId(int position) {
    // Like getItem, the id is the position itself.
    return position;
  }
}
