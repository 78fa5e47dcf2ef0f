// Stand-in for the PayPal payments SDK: a payment to be made.
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currency;
    private final String shortDescription;
    private final String intent;
    private PayPalItem[] items;
    private PayPalPaymentDetails details;
    private String custom;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
        this.details = details;
        return this;
    }

    public PayPalPayment custom(String custom) {
        this.custom = custom;
        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("amount", amount.toPlainString());
            o.put("currency_code", currency);
            o.put("short_description", shortDescription);
            o.put("intent", intent);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
