/*
 * Three-method listener: success and response data arrive as Strings, failure as ILException.
 */
package com.veldevan.netkit.callback;

import com.veldevan.common.exception.ILException;

public interface IRequestCallback {

    void onSuccess(String data);

    void onFailed(ILException e);

    void onResponse(String data);
}
