/*
 * Registers the Alipay and Stripe components on PayPlatform, looks each one up by its pay type and
 * pays with the Application as context, recording every listener callback in order. Both payments
 * must report loading and then error -1 before payImpl returns, no success result may arrive, and
 * an unregistered type must look up as null.
 */
package com.veldevan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldevan.ali.pay.AlPayComponent;
import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.stripe.pay.StripeComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules under the cloud purchase (CloudPurchaseTest runs it from the start): a pay component
 * with no activity to pay from fails, a Stripe card the stand-in cannot charge fails, and a pay
 * type that was not registered is not found.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseUnpaidTest {

    /**
     * Callback names in the order they fire; errors carry their code, for example "error -1".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by onSuccess, so it stays null unless a payment succeeds.
     */
    private Object result;

    private ComponentListener<Object> listener() {
        return new ComponentListener<Object>() {
            public void onSuccess(Object r) { events.add("success"); result = r; }
            public void onError(String message, int code) { events.add("error " + code); }
            public void onLoading() { events.add("loading"); }
            public void onCancel() { events.add("cancel"); }
        };
    }

    private void setupPlatform() {
        // The order of the list does not matter for lookup; each component is found by its pay
        // type.
        List<Component<Object>> list = Arrays.asList(new AlPayComponent(), new StripeComponent());
        PayPlatform.getInstance().setup(RuntimeEnvironment.getApplication(), list);
    }

    @Test
    public void payWithoutActivityAndStripeCardFail() throws Exception {
        setupPlatform();
        // The Application is passed where an Activity would be, which gives the Alipay payment
        // nothing to pay from.
        PayPlatform.getInstance().getPayComponent("alipay")
                .payImpl(RuntimeEnvironment.getApplication(), "order", listener());
        // A card body that this payment does not charge.
        PayPlatform.getInstance().getPayComponent(PayComponent.PayType.TYPE_STRIPE.value())
                .payImpl(RuntimeEnvironment.getApplication(), "{\"card\":\"x\"}", listener());

        // Asserted right after both calls with no wait, so each component reports loading and its
        // error before payImpl returns.
        assertEquals(Arrays.asList("loading", "error -1", "loading", "error -1"), events);
        assertNull(result);
        // Only the two registered types are known; any other type name looks up as null.
        assertTrue(PayPlatform.getInstance().getPayComponent("paypal") == null);
    }
}
