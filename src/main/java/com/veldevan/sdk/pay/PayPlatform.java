/*
 * Lookup of payment components through a lazily created singleton held by the holder class;
 * getPayComponent scans the inherited components list.
 */
package com.veldevan.sdk.pay;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.Platform;

public class PayPlatform extends Platform<Object> {

    public static PayPlatform getInstance() {
        return SingletonHolder.instance;
    }


    public PayComponent getPayComponent(String componentName) {
        for (Component<Object> component : components) {
            // Matches on type and exact name and returns the first hit; a null name throws from
            // compareTo, and no match gives null.
            if (component.getType() == ComponentType.PAY && component.getName().compareTo(componentName) == 0) {
                return (PayComponent) component;
            }
        }

        return null;
    }

    private static class SingletonHolder {
        public static final PayPlatform instance = new PayPlatform();
    }
}
