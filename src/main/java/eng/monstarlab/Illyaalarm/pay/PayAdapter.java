/*
 * Shows the two fixed payment rows for PayActivity and sends a button press to its TryPay. The
 * public isSelect flag is shared with the activity: once set, it blocks further presses and keeps
 * the activity from closing until OKEnd or ErrEnd clears it.
 */
package eng.monstarlab.Illyaalarm.pay;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eng.monstarlab.Illyaalarm.R;

public class PayAdapter extends BaseAdapter {
    PayActivity activity;
    public boolean isSelect = false;

    @Override
    public int getCount() {
        return 2;// 固定两种支付方式
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PayAdapter(PayActivity activity_) {
        activity = activity_;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 passes true to TryPay, which selects Alipay; position 1 selects WeChat Pay.
        boolean isAlpayOrWxPay = position == 0;
        convertView = activity.getLayoutInflater().inflate(eng.monstarlab.Illyaalarm.R.layout.activity_payitem, null);

        TextView lbl = convertView.findViewById(R.id.pay_item_label);
        lbl.setText(isAlpayOrWxPay ? R.string.pay_weixinpay : R.string.pay_zhifubao);

        ImageView icon = convertView.findViewById(R.id.pay_item_icon);
        icon.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),
                isAlpayOrWxPay ? R.drawable.alipay : R.drawable.icon64_appwx_logo));

        ImageView button = ((ImageView)convertView.findViewById(R.id.pay_item_btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first press starts a payment; later presses do nothing until the
                // activity clears the flag.
                if (!isSelect) {
                    Log.d("qwe", "go pay");
                    activity.TryPay(isAlpayOrWxPay);
                    isSelect = true;
                }
            }
        });

        return convertView;
    }
}
