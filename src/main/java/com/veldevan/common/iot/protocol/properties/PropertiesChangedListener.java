/*
 * Callback that receives a changed property as a single string.
 */
package com.veldevan.common.iot.protocol.properties;

public interface PropertiesChangedListener<T> {
    void onStateChanged(String prop);
}
