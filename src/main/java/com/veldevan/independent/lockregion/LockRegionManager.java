/*
 * Sends the device id as a GET parameter to the lock-region check endpoint through ILNetKit and
 * reports the outcome to an OnLockRegionCallback.
 */
package com.veldevan.independent.lockregion;

import android.util.ArrayMap;

import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

/**
 * Asks the maker's server whether a device may be used in the region the app is signed in to; a
 * device locked to another region fails the check with the server's code.
 */
public class LockRegionManager {

    /**
     * The id is fixed at construction, so one manager checks one device, and
     * checkCurrentLockRegion can be called again for it.
     */
    private final String mDid;

    public LockRegionManager(String did) {
        mDid = did;
    }

    public void checkCurrentLockRegion(final OnLockRegionCallback callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("did", mDid);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/device/lock_region/check")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // The failure code is the ILException's code, and the text is its getMessage, both
                // passed straight on.
                callback.onCheckFailure(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // The reply body is not read: any successful response counts as a passed check.
                callback.onCheckSuccess();
            }
        });
    }

    public interface OnLockRegionCallback {
        void onCheckFailure(int errorCode, String errorInfo);

        void onCheckSuccess();
    }
}
