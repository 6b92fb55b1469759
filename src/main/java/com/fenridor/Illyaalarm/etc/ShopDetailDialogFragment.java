/*
 * Shows a full-screen modal dialog for one shop item, looked up from master data by the category
 * name given to newInstance. It forwards the user's buy, close, sample-play and back-key actions
 * to a listener set by the host. The static field holds only the latest instance, and each call to
 * newInstance dismisses the one before it. The listener is not kept in the arguments, so callers
 * must call setListener after newInstance, and the dialog closes itself whenever the fragment
 * pauses.
 */
package com.fenridor.Illyaalarm.etc;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShopDetailDialogFragment extends DialogFragment
{
    private Typeface typefaceFontRevenge = null;

    private static String KEY_MESSAGE = "KEY_MESSAGE";
    /**
     * Bundle key for the category name. onCreateDialog passes its value to ECategory.valueOf, so
     * the stored string must match an ECategory constant name exactly.
     */
    private static String KEY_TYPE = "KEY_TYPE";
    private static String KEY_TITLE = "KEY_TITLE";
    private static String KEY_PRICE = "KEY_PRICE";

    /**
     * Instance most recently returned by newInstance, kept so the next call can dismiss it before
     * building a replacement.
     */
    private static ShopDetailDialogFragment shopDetailDialogFragment = null;

    public ShopDetailDialogFragment(){}

    /**
     * The type string travels in the arguments Bundle, so it is available again in onCreateDialog
     * if the framework recreates the fragment.
     */
    public static ShopDetailDialogFragment newInstance(String type)
    {
        if (shopDetailDialogFragment == null)
        {
            shopDetailDialogFragment = new ShopDetailDialogFragment();
        }else
            {
                shopDetailDialogFragment.dismiss();
                shopDetailDialogFragment = null;
                shopDetailDialogFragment = new ShopDetailDialogFragment();
            }

        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        shopDetailDialogFragment.setArguments(args);
        return shopDetailDialogFragment;
    }

    /**
     * Receives every user action; while it is null the buttons do nothing and the back key is
     * still consumed.
     */
    private OnDialogButtonClickListener listener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A plain Dialog without a title bar lets the custom layout take the whole window.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shop_detail);

        String message, title, price;
        String type = getArguments().getString(KEY_TYPE);
        // ECategory.valueOf throws IllegalArgumentException for a name that matches no constant,
        // so a bad type fails here before any view is filled.
        final MPurchaseObj purchaseObj = MasterDataManager.GetCategory(ECategory.valueOf(type));

        typefaceFontRevenge = VariableClass.getFontHeavyTypeface(getContext());

        ImageView imgImageView = (ImageView)dialog.findViewById(R.id.dialog_shop_detail_sample_illust);

        message = purchaseObj.realmGet$shopDes();
        imgImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), purchaseObj.GetShopImg()));
        title = purchaseObj.realmGet$shopName();
        price = purchaseObj.realmGet$price();

        // Dims what lies behind the content with black at the alpha from resources, where setAlpha
        // takes 0 for transparent up to 255 for opaque.
        Drawable colorDrawable = new ColorDrawable(android.graphics.Color.BLACK);
        int brightness = getResources().getInteger(R.integer.dialog_background_transparent);
        colorDrawable.setAlpha(brightness);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        // Stretches the window to the full screen so the dimmed background covers everything
        // behind the dialog.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView textView = (TextView)dialog.findViewById(R.id.dialog_shop_detail_title_text);
        textView.setTypeface(typefaceFontRevenge);
        textView.setText(title);

        textView = (TextView)dialog.findViewById(R.id.dialog_shop_detail_message_text);
        textView.setText(message);

        textView = (TextView)dialog.findViewById(R.id.dialog_shop_detail_price_text);
        textView.setTypeface(typefaceFontRevenge);
        textView.setText(price);

        textView = (TextView)dialog.findViewById(R.id.dialog_shop_detail_buy_text);
        textView.setTypeface(typefaceFontRevenge);
        textView.setText(getString(R.string.shop_dialog_buy_title));

        ImageButton playButton =(ImageButton)dialog.findViewById(R.id.dialog_shop_detail_sample_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                List<Integer> lstRandomSampleId = new ArrayList<Integer>();
                // Sample ids are stored as one underscore-joined string, so "3_7_12" splits into
                // the ids 3, 7 and 12.
                String[] list = purchaseObj.realmGet$shopSampleVoice().split("_", -1);

                if(list.length > 0)
                {
                    // An empty stored string splits into a single empty part, and this check
                    // treats that case as having no samples.
                    if(list[0].length() > 0)
                    {
                        for(int i = 0; i<list.length; i++)
                        {
                            int iTemp = Integer.parseInt(list[i]);
                            lstRandomSampleId.add(iTemp);
                        }
                    }
                }

                // no sample voices to choose from
                if(lstRandomSampleId.isEmpty())
                {
                    return;
                }

                Random r = new Random();
                // Picks an index uniformly from 0 to size minus one, so with three ids repeated
                // presses can play different samples.
                int i1 = r.nextInt(lstRandomSampleId.size());

                if(listener != null)
                {
                    listener.onDialogPlaySample(lstRandomSampleId.get(i1));
                }
            }
        });

        ImageButton imageButton = (ImageButton)dialog.findViewById(R.id.dialog_shop_detail_close);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(listener != null)
                {
                    listener.onDialogCloseButton();
                }
            }
        });

        //購入ボタン
        imageButton =(ImageButton)dialog.findViewById(R.id.dialog_shop_detail_button_buy);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(listener != null)
                {
                    // Sends the item's own id rather than its category, so the host knows which
                    // product to purchase.
                    listener.onDialogBuyButton(purchaseObj.realmGet$id());
                }
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of Back notifies the listener, so one press calls
                // onDialogCloseButton once instead of twice. Closing the dialog is left to the
                // listener.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(listener != null)
                    {
                        listener.onDialogCloseButton();
                    }
                    return true;    // 戻るボタンの無効化
                }
                return false;   // バックキー以外の処理は通す
            }
        });

        return dialog;
    }

    @Override
    public void onPause()
    {
        // Closes the dialog whenever the host pauses, for example when the app goes to the
        // background, so the caller has to show it again afterwards.
        super.onPause();
        dismiss();
    }

    /**
     * Set this after newInstance. The listener is a plain field, so a fragment that the framework
     * rebuilds starts without one.
     */
    public void setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * None of these callbacks dismisses the dialog by itself, so the implementation decides
     * whether buy or close should close it.
     */
    public interface OnDialogButtonClickListener
    {
        void onDialogBuyButton(String id);
        void onDialogCloseButton();
        void onDialogPlaySample(int sampleId);
    }
}
