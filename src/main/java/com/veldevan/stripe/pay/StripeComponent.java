/*
 * Registers itself under the Stripe pay type and answers every card payment request with an error
 * of code -1, without reading the card data.
 */
package com.veldevan.stripe.pay;

import android.content.Context;

import com.veldevan.sdk.pay.PayComponent;

/**
 * Stripe 银行卡支付。这个构建里没有 Stripe 的支付 SDK，卡支付总是以失败回报（未支付）。
 */
public class StripeComponent extends PayComponent {

    public StripeComponent() {
        super(PayType.TYPE_STRIPE.value());
    }

    @Override
    protected void startPayment(Context context, String cardData) {
        sendError("stripe card payment is not available", -1);
    }
}
