/*
 * Shows a full-screen, dimmed dialog for one shop item, looked up in master data from the category
 * name passed to newInstance. newInstance keeps one static instance: it dismisses any earlier one,
 * creates a new one and stores the type in its arguments. onCreateDialog reads the type back,
 * fills the image, title, description and price, and wires the sample, close, buy and Back key to
 * the listener set through setListener. The dialog never closes itself on these actions; each one
 * only calls the listener, and is skipped when no listener is set. It dismisses itself when the
 * fragment pauses.
 */
package jp.dranonex.alarmIllya.etc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.MPurchaseObj;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;

/**
 * ショップの商品詳細ダイアログ
 */
public class ShopDetailDialogFragment extends DialogFragment {
    //表示中のダイアログ
    private static ShopDetailDialogFragment shopDetailDialogFragment = null;

    /**
     * Loaded in onCreateDialog and applied to all four text views.
     */
    private Typeface typefaceFontRevenge = null;

    private static String KEY_TITLE = "KEY_TITLE";
    private static String KEY_PRICE = "KEY_PRICE";
    private static String KEY_MESSAGE = "KEY_MESSAGE";
    /**
     * Holds the category name; onCreateDialog passes it to ECategory.valueOf, so it must match a
     * constant name exactly or IllegalArgumentException is thrown.
     */
    private static String KEY_TYPE = "KEY_TYPE";

    /**
     * 商品詳細ダイアログ
     */
    public static ShopDetailDialogFragment newInstance(final String type) {
        //前回のダイアログがあれば閉じてから作り直す
        if (shopDetailDialogFragment == null) {
            shopDetailDialogFragment = new ShopDetailDialogFragment();
        } else {
            // Dismisses the dialog still referenced from the last call before replacing it, so
            // only the newest instance stays in the static field.
            shopDetailDialogFragment.dismiss();
            shopDetailDialogFragment = null;
            shopDetailDialogFragment = new ShopDetailDialogFragment();
        }

        // The type goes into the arguments bundle, which the framework keeps when it re-creates
        // the fragment.
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        shopDetailDialogFragment.setArguments(args);
        return shopDetailDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with its title bar removed; requestWindowFeature must come before
        // setContentView.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shop_detail);

        //選択した項目
        final MPurchaseObj purchaseObj =
                MasterDataManager.GetCategory(
                        ECategory.valueOf(
                                getArguments().getString(KEY_TYPE)));
        //フォント
        typefaceFontRevenge = VariableClass.getFontHeavyTypeface(getContext());
        //レイアウトのオブジェクトを全部取得
        /**画像*/
        final ImageView dialog_shop_detail_sample_illust =
                (ImageView)dialog.findViewById(R.id.dialog_shop_detail_sample_illust) ;
        //説明
        final String message = purchaseObj.realmGet$shopDes();
        //画像
        dialog_shop_detail_sample_illust.setImageDrawable(ContextCompat.getDrawable(getContext(),
                purchaseObj.GetShopImg()));
        // Title and price are shown exactly as stored in the record, with no formatting.
        final String title = purchaseObj.realmGet$shopName();
        final String price = purchaseObj.realmGet$price();

        // A black background made partly transparent by an integer resource, with the window
        // stretched to MATCH_PARENT both ways, so the dialog covers the screen over a dimmed
        // backdrop.
        Drawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        final TextView title_text = (TextView) dialog.findViewById(R.id.dialog_shop_detail_title_text);
        title_text.setTypeface(typefaceFontRevenge);
        title_text.setText(title);

        final TextView message_text = (TextView) dialog.findViewById(R.id.dialog_shop_detail_message_text);
        message_text.setTypeface(typefaceFontRevenge);
        message_text.setText(message);

        final TextView price_text = (TextView) dialog.findViewById(R.id.dialog_shop_detail_price_text);
        price_text.setTypeface(typefaceFontRevenge);
        price_text.setText(price);

        final TextView buy_text = (TextView) dialog.findViewById(R.id.dialog_shop_detail_buy_text);
        buy_text.setTypeface(typefaceFontRevenge);
        // The buy label comes from a string resource, not from the item record.
        buy_text.setText(getString(R.string.shop_dialog_buy_title));

        /*------------------------------------------------------------------
        試聴ボタン。サンプルボイスIDの中からランダムに一つ試聴する
        ------------------------------------------------------------------*/
        ImageButton sample_play_button = (ImageButton)dialog.findViewById(R.id.dialog_shop_detail_sample_play);
        sample_play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //サンプルボイスからランダム再生
                List<Integer> list = new ArrayList<Integer>();
                // The sample field is a list of integers separated by underscores, e.g. "12_34_56"
                // gives [12, 34, 56]. Each piece must parse as an integer or NumberFormatException
                // is thrown; limit -1 keeps trailing empty pieces.
                String[] tmpValue = purchaseObj.realmGet$shopSampleVoice().split("_", -1);

                for (int inCount = 0; inCount < tmpValue.length; inCount++) {
                    list.add(Integer.parseInt(tmpValue[inCount]));
                }

                getResources().getIntArray(R.array.voice_sample_matomete_pack);
                Random rnd = new Random();

                // split returns at least one element, so the list is never empty; with three ids
                // the index is 0, 1 or 2.
                int j = rnd.nextInt(list.size());

                // Only the chosen voice id is passed on; playback is left to the listener.
                if (listener != null) {
                    listener.onDialogPlaySample(list.get(j));
                }
            }
        });

        ImageButton close_button = (ImageButton)dialog.findViewById(R.id.dialog_shop_detail_close);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button does not dismiss the dialog; the listener must do it.
                if (listener != null) {
                    listener.onDialogCloseButton();
                }
            }
        });

        ImageButton buy_button = (ImageButton) dialog.findViewById(R.id.dialog_shop_detail_button_buy);
        buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The buy callback gets the record id, not the category name used to look it
                    // up.
                    listener.onDialogBuyButton(purchaseObj.realmGet$id());
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true on the Back release consumes it, so the dialog's own Back
                // handling does not close it. The listener handles closing instead, and every
                // other key event returns false for normal handling.
                boolean retVal = true;
                // Backキーが押下されたときに呼び出される
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (listener != null) {
                        listener.onDialogCloseButton();
                    }
                }else{
                    retVal = false;
                }
                return retVal;
            }
        });

        return dialog;
    }

    @Override
    public void onPause() {
        // The static field still points to this instance after the dismiss, until the next
        // newInstance replaces it.
        super.onPause();
        // ポーズの際にはdialogFragmentを閉じる
        dismiss();
    }

    /**
     * Null until setListener is called; each callback checks it first.
     */
    private OnDialogButtonClickListener listener = null;

    public interface OnDialogButtonClickListener {
        void onDialogCloseButton();
        void onDialogBuyButton(String id);
        void onDialogPlaySample(int id);
    }
    /**
     * Must be called before the user can press anything, or clicks and Back are ignored.
     */
    public void setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }
}
