// Stand-in for the PayPal payments SDK's payment page. There is no PayPal here: the page answers
// unpaid (RESULT_CANCELED, no confirmation) at once. Only a test's own call to setAnswer may make
// it answer otherwise.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static volatile String paidPaymentId;

    /** For tests only: the next payments are confirmed with this id (null: unpaid again). */
    public static void setAnswer(String paymentId) {
        paidPaymentId = paymentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = paidPaymentId;
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        if (id == null || payment == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(id, payment)));
        }
        finish();
    }
}
