/*
 * Adapter with empty onSuccess and onResponse, so subclasses need only implement onFailed.
 */
package com.veldevan.netkit.callback;

public abstract class ILRequestCallback implements IRequestCallback {

    @Override
    public void onSuccess(String data) {

    }

    @Override
    public void onResponse(String data) {
    }

}
