/*
 * Runs setup steps as a chain. Each step implements performSetup and reports to a wrapping
 * listener. On success, that listener starts the next step with the same outer listener, and after
 * the last step it calls the outer onSuccess once. On failure the outer onFail decides whether to
 * go on. The chain must be linked with setNextBusiness before actionSuccess is called on its first
 * step.
 */
package com.veldevan.imihome.iview.bindsetup;

public abstract class BindSetupBusiness {

    protected BindSetupBusiness mNextBusiness;

    public void actionSuccess(IBindSetupListener listener) {
        performSetup(new IBindSetupListener() {
            @Override
            public boolean onFail(int errorCode, String errorMessage) {
                // The listener decides whether a failure is fatal. Continuing past the last step
                // reports onSuccess, as in the success path.
                boolean continueSetup = listener.onFail(errorCode, errorMessage);
                if (continueSetup) {
                    // mNextBusiness is read when the step finishes, not when it starts, so
                    // relinking the chain during a step changes what runs next.
                    BindSetupBusiness nextBusiness = mNextBusiness;
                    if (nextBusiness != null) {
                        nextBusiness.actionSuccess(listener);
                    } else {
                        listener.onSuccess();
                    }
                }
                return continueSetup;
            }

            @Override
            public void onSuccess() {
                BindSetupBusiness nextBusiness = mNextBusiness;
                if (nextBusiness != null) {
                    nextBusiness.actionSuccess(listener);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public void setNextBusiness(BindSetupBusiness business) {
        mNextBusiness = business;
    }

    protected abstract void performSetup(IBindSetupListener listener);

    /**
     * A listener passed to actionSuccess can see onFail several times and still get a final
     * onSuccess if it returns true each time.
     */
    public interface IBindSetupListener {
        /**
         * @return true continue setup; false stop setup
         */
        boolean onFail(int errorCode, String errorMessage);

        void onSuccess();
    }
}
