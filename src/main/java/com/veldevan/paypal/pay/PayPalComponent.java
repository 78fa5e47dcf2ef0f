/*
 * Opens PayPalBrowserActivity for a payment URL and turns its result into a success notification.
 * startPayment needs an Activity because only an Activity can start another for a result. That
 * Activity's onActivityResult must be forwarded to this component's onActivityResult for the
 * result to be seen.
 */
package com.veldevan.paypal.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldevan.sdk.pay.PayComponent;

public class PayPalComponent extends PayComponent {

    public static final int REQUEST_CODE_PAY = 201;

    public static final String TAG = "PayPalComponentPayPalComponent";


    public PayPalComponent() {
        super(PayType.TYPE_PAYPAL.value());
    }

    @Override
    protected void startPayment(Context context, String url) {

        // With a non-Activity context, this only prints a stack trace and returns, so no page
        // opens and no result ever arrives.
        if (!(context instanceof Activity)) {
            try {
                throw new IllegalAccessException("context must be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return;
        }

        Intent intent = PayPalBrowserActivity.createIntent(context);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PAY); // 关键

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 判断支付页面返回的状态
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        // requestCode is not compared. Any RESULT_OK intent whose result_code_state is -10002
        // counts as success, while -10003 from the back button, or a missing extra that defaults
        // to 0, sends nothing.
        if (data.getIntExtra("result_code_state", 0) == -10002) {
            sendSuccess(data);
        }

    }
}
