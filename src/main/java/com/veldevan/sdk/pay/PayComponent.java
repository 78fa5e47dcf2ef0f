/*
 * Base for payment components registered under the PAY type; payImpl records the caller's
 * listener, signals loading, then passes the payment string to the subclass's startPayment.
 */
package com.veldevan.sdk.pay;

import android.content.Context;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ComponentType;

/**
 * 支付SDK
 */
public abstract class PayComponent extends Component<Object> {

    /**
     * 支付类型
     */
    public enum PayType {
        TYPE_STRIPE("stripe"),
        TYPE_PAYPAL("paypal");
        private String value;

        PayType(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public PayComponent(String name) {
        super(ComponentType.PAY, name);
    }

    public void payImpl(Context context, String payment, ComponentListener<Object> listener) {
        // Set first so the listener is already in place when startPayment runs.
        this.listener = listener;
        sendLoading();
        startPayment(context, payment);
    }

    abstract protected void startPayment(Context context, String payment);

}
