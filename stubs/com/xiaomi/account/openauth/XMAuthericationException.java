// Stand-in for the Xiaomi account OAuth SDK: the authorization could not be done.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
