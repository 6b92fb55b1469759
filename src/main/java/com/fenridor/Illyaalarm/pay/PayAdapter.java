/*
 * Backs PayActivity's payment-method list with exactly two rows: position 0 is Alipay and any
 * other position is WeChat Pay. Tapping a row's button calls PayActivity.TryPay with that choice,
 * which arms and reveals the pay buttons.
 */
package com.fenridor.Illyaalarm.pay;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dranonex.alarmIllya.R;

public class PayAdapter extends BaseAdapter {
    PayActivity activity;

    public PayAdapter(PayActivity _activity) {

        activity = _activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 selects Alipay; since getCount is 2, position 1 is the only WeChat row.
        final boolean isAlpayOrWxPay = position == 0 ? true : false;

        // A fresh row is inflated on every call and convertView is never reused, so each row's
        // listener captures only its own flag.
        View view = activity.getLayoutInflater().inflate(
                R.layout.activity_payitem, null);

        final boolean isAlipay = isAlpayOrWxPay;

        TextView mName = (TextView) view.findViewById(R.id.pay_item_label);
        mName.setText(isAlpayOrWxPay ? R.string.pay_zhifubao : R.string.pay_weixinpay);

        ImageView icon = (ImageView) view.findViewById(R.id.pay_item_icon);
        icon.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),
                isAlpayOrWxPay ? R.drawable.alipay : R.drawable.icon64_appwx_logo));

        ImageView btn = (ImageView) view.findViewById(R.id.pay_item_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("qwe", "go pay");
                activity.TryPay(isAlipay);
            }
        });

        return view;
    }
}
