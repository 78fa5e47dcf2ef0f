/*
 * Receives a Throwable together with an IConvertExceptionCallback that accepts ILException values.
 */
package com.veldevan.netkit.callback;

public interface IExceptionCallback {
    void onException(Throwable t, IConvertExceptionCallback callback);
}
