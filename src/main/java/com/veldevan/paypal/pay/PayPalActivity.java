/*
 * Launches a PayPal SDK checkout as soon as the activity is created. onCreate puts one demo
 * product into the in-memory cart, and prepareFinalCart turns the cart into a PayPalPayment. That
 * payment and the shared sandbox configuration go to the SDK's PaymentActivity, which answers with
 * a result. onActivityResult then reads the returned PaymentConfirmation and only logs its payment
 * id and payment JSON. The cart lives in the activity instance, so items must be added before
 * prepareFinalCart reads them.
 */
package com.veldevan.paypal.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalActivity extends Activity {


    private static final String TAG = "PayPalActivity";


    /**
     * Paypal requires a request code to identify an incoming intent when its
     * done with processing the payment.You can pick any number as shown below.
     */
    private final static int REQUEST_CODE_PAYMENT = 1;

    /**
     * Static, so every instance shares one configuration that points at the sandbox environment
     * with the Config client ID. onCreate attaches it to the launch intent.
     */
    private static PayPalConfiguration paypalConfig = new PayPalConfiguration()
            .environment("sandbox")
            .clientId(Config.PAYPAL_CLIENT_ID);

    /*
     * As the name indicates, this is an arraylist of products that are currently
     * in the shopping cart.
     */
    private List<PayPalItem> productsInCart = new ArrayList<>();

    /**
     * This method prepares the order to be sent to paypal.
     *
     * @return
     */
    private PayPalPayment prepareFinalCart() {
        PayPalItem[] items = new PayPalItem[productsInCart.size()];
        // toArray fills the presized array, giving one PayPalItem per addToCart call in insertion
        // order.
        items = productsInCart.toArray(items);

        // Total amount
        BigDecimal subtotal = PayPalItem.getItemTotal(items);

        // If you have shipping cost, add it here
        BigDecimal shipping = new BigDecimal("0.0");

        // If you have tax, add it here
        BigDecimal tax = new BigDecimal("0.0");

        // Shipping and tax are zero, so the breakdown's only nonzero part is the item subtotal.
        // With one demo item priced 1 at quantity 1, the subtotal is 1.
        PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping,
                subtotal, tax);

        // Summed from the same three parts given to paymentDetails, so the total matches its
        // breakdown: 1 + 0 + 0 = 1 for the demo cart.
        BigDecimal amount = subtotal.add(shipping).add(tax);

        PayPalPayment payment = new PayPalPayment(amount, Config.DEFAULT_CURRENCY,
                "Description about transaction. This will be displayed to the user.",
                PayPalPayment.PAYMENT_INTENT_SALE);

        payment.items(items).paymentDetails(paymentDetails);

        // Custom field like invoice_number etc.,
        payment.custom("This is text that will be associated with the payment that the app can use.");

        return payment;
    }

    /**
     * This method adds a product to the cart.
     *
     * @param product
     */
    public void addToCart(Product product) {
        // Each call appends a new item with quantity 1, so adding the same product twice gives two
        // separate lines rather than one line with quantity 2.
        PayPalItem pi = new PayPalItem(product.getName(), 1, product.getPrice(), Config.DEFAULT_CURRENCY,
                product.getSku());

        productsInCart.add(pi);

        Toast.makeText(getApplicationContext(), pi.getName() + " added to cart!",
                Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Neither requestCode nor resultCode is checked here. Only a missing intent or missing
        // confirmation stops processing, and it logs a warning.
        PaymentConfirmation confirm = intent == null ? null
                : intent.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
        if (confirm == null) {
            Log.w(TAG, " confirm =  null ");
            return;
        }

        try {

            // getJSONObject and getString throw JSONException when a key is absent. The catch
            // below only prints the stack trace, so nothing else happens in that case.
            JSONObject jsonResponse = confirm.toJSONObject().getJSONObject("response");

            String paymentId = jsonResponse.getString("id");
            String payJson = confirm.getPayment().toJSONObject().toString();

            Log.e(TAG, "paymentId: " + paymentId + ", payment_json: " + payJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 测试 物品
        Product product = new Product("demo","demo_item", new BigDecimal(1));
        // Must run before prepareFinalCart, which reads the cart; here the cart holds only this
        // one demo product.
        addToCart(product);

        PayPalPayment finalCart = prepareFinalCart();
        Intent intent = new Intent(PayPalActivity.this,
                PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
                paypalConfig);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, finalCart);
        // The SDK's answer to this request comes back through onActivityResult above.
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);


    }
}
