/*
 * Base presenter that holds the attached view in mpView between attachView and detachView, and
 * owns a WeakHandler built with this presenter as its Handler.Callback.
 */
package com.veldevan.comm;

import android.os.Handler;
import android.os.Message;

public abstract class BasePresenter<V> implements Presenter<V>, Handler.Callback {
    public WeakHandler weakHandler;
    public V mpView;

    public BasePresenter() {
        super();
        weakHandler = new WeakHandler(this);
    }

    @Override
    public void attachView(V view) {
        this.mpView = view;
    }
    
    public void onResume() {

    }

    public void onPause() {
        weakHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
    }

    @Override
    public void detachView() {
        this.mpView = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false so messages count as unhandled unless a subclass overrides this.
        return false;
    }
}
