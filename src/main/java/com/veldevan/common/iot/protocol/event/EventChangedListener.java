/*
 * Declares a single callback that receives an event as a string.
 */
package com.veldevan.common.iot.protocol.event;

public interface EventChangedListener {
    void  onStateChanged(String event);
}
