/*
 * Constants read by PayPalActivity for the SDK client ID and for every item and payment currency.
 */
package com.veldevan.paypal.pay;

public class Config {


    public final static String PAYPAL_CLIENT_ID = "";

    /**
     * 货币类型
     */
    public static final String DEFAULT_CURRENCY = "";

}
