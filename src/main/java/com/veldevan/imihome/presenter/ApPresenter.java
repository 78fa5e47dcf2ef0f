/*
 * Presenter that holds an IApActivityView and passes every message unchanged to BasePresenter's
 * handler.
 */
package com.veldevan.imihome.presenter;

import android.os.Message;

import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.iview.IApActivityView;

public class ApPresenter extends BasePresenter {

    private IApActivityView mApActivityView;

    public ApPresenter(IApActivityView apActivityView) {
        this.mApActivityView = apActivityView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

}
