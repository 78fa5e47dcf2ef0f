package com.veldevan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.veldevan.ali.pay.AlPayComponent;
import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.stripe.pay.StripeComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Job 27's purchase step: the pay component registered on the pay platform (as the program's
 * init does) takes the order and the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseUnpaidTest {

    private final List<String> events = new ArrayList<>();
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
        List<Component<Object>> list = Arrays.asList(new AlPayComponent(), new StripeComponent());
        PayPlatform.getInstance().setup(RuntimeEnvironment.getApplication(), list);
    }

    private void waitForEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alipayPurchaseAnswersUnpaid() throws Exception {
        setupPlatform();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PayPlatform.getInstance().getPayComponent("alipay").payImpl(activity, "order=1&total=9.9", listener());
        waitForEvents(2);

        assertEquals(Arrays.asList("loading", "success"), events);
        assertEquals("6001", ((Map<?, ?>) result).get("resultStatus"));
    }

    @Test
    public void payWithoutActivityAndStripeCardFail() throws Exception {
        setupPlatform();
        PayPlatform.getInstance().getPayComponent("alipay")
                .payImpl(RuntimeEnvironment.getApplication(), "order", listener());
        PayPlatform.getInstance().getPayComponent(PayComponent.PayType.TYPE_STRIPE.value())
                .payImpl(RuntimeEnvironment.getApplication(), "{\"card\":\"x\"}", listener());

        assertEquals(Arrays.asList("loading", "error -1", "loading", "error -1"), events);
        assertNull(result);
        assertTrue(PayPlatform.getInstance().getPayComponent("paypal") == null);
    }
}
