/*
 * Single-method callback that receives an ILException; IExceptionCallback.onException takes one.
 */
package com.veldevan.netkit.callback;

import com.veldevan.common.exception.ILException;

public interface IConvertExceptionCallback {
    void onConvertException(ILException e);
}
