// Stand-in for the PayPal payments SDK: proof of a paid payment. The stand-in never pays, so
// none is made outside a test.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final String paymentId;
    private final PayPalPayment payment;

    public PaymentConfirmation(String paymentId, PayPalPayment payment) {
        this.paymentId = paymentId;
        this.payment = payment;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            // The state is always approved here; the SDK's confirmation carries the state that
            // PayPal's server returned.
            o.put("response", new JSONObject().put("id", paymentId).put("state", "approved"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    protected PaymentConfirmation(Parcel in) {
        paymentId = in.readString();
        payment = (PayPalPayment) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeSerializable(payment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) { return new PaymentConfirmation(in); }

        public PaymentConfirmation[] newArray(int size) { return new PaymentConfirmation[size]; }
    };
}
