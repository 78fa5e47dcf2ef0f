/*
 * Setup step that checks the device's lock region through LockRegionManager. It forwards the
 * outcome to the chain listener on the main thread, so the next step in the chain also starts
 * there. The value returned by the listener's onFail decides whether the chain continues.
 */
package com.veldevan.imihome.iview.bindsetup;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.independent.lockregion.LockRegionManager;
import com.fentaria.loglib.Ilog;

public class LockRegionSetupBusiness extends BindSetupBusiness {

    private static final String TAG = "LockRegionSetupBusiness";

    /**
     * Device id handed to LockRegionManager on each run.
     */
    private final String mDid;

    public LockRegionSetupBusiness(String did) {
        mDid = did;
    }

    @Override
    protected void performSetup(IBindSetupListener listener) {
        // A new manager is created for every performSetup call, so no check state carries over
        // between runs.
        LockRegionManager lockRegionManager = new LockRegionManager(mDid);
        lockRegionManager.checkCurrentLockRegion(new LockRegionManager.OnLockRegionCallback() {
            @Override
            public void onCheckFailure(int errorCode, String errorInfo) {
                Ilog.d(TAG, "onCheckFailure errorInfo -> " + errorInfo + " errorCode " + errorCode);
                // Posting rather than calling directly means the next step starts from the main
                // thread even if the check calls back on another thread.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> listener.onFail(errorCode, errorInfo));
            }

            @Override
            public void onCheckSuccess() {
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    Ilog.d(TAG, "onCheckSuccess");
                    listener.onSuccess();
                });
            }
        });
    }
}
