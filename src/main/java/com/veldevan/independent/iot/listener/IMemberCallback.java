package com.veldevan.independent.iot.listener;

/**
 * The member and share callback under the name the message pages use; it is the common
 * protocol's IMemberCallback, so the share manager takes it as is.
 */
public interface IMemberCallback<T> extends com.veldevan.common.iot.protocol.listener.IMemberCallback<T> {
}
