/*
 * Builds a linked chain of loading steps that run one after another. actionSuccess runs this
 * step's startLoading, and on its success hands the final listener to the next step. The listener
 * therefore fires only after every linked step succeeds, and links must be set before the chain
 * starts.
 */
package com.veldevan.framwork.plugin;

import android.content.Context;

public abstract class LoadingBusiness {

    public Context context;

    protected LoadingBusiness nextLoadingBusiness;

    public LoadingBusiness(Context context) {
        this.context = context;
    }

    public void actionSuccess(final BasePluginApplication.ILoadingListener listener) {
        startLoading(new BasePluginApplication.ILoadingListener() {
            @Override
            public void onSuccess() {
                if (nextLoadingBusiness != null) {
                    nextLoadingBusiness.actionSuccess(listener);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * An implementation must call listener.onSuccess to continue; if it does not, the chain stops.
     */
    protected abstract void startLoading(BasePluginApplication.ILoadingListener listener);

    public void setNextLoadingBusiness(LoadingBusiness nextLoadingBusiness) {
        this.nextLoadingBusiness = nextLoadingBusiness;
    }
}
