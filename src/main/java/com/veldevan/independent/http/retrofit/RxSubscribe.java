/*
 * Adapts RxJava's Observer to two callbacks: each emitted item goes to onSuccess, and every error
 * reaches onFailure as a ReqException, while subscribe and complete only log.
 */
package com.veldevan.independent.http.retrofit;

import android.util.Log;

import com.veldevan.comm.BaseApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/*
 * 描述：rx的默认处理
 */
public abstract class RxSubscribe<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        Log.d("TAG", "onComplete: ");
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Errors that are already a ReqException pass through untouched; any other error gets a
        // message from ExceptionHandle, using the application context, and a numeric code turned
        // into a string.
        if (e instanceof RxHelper.ReqException) {
            onFailure((RxHelper.ReqException) e);
        } else {
            String message = ExceptionHandle.handleException(BaseApplication.getAppContext(), e);
            onFailure(new RxHelper.ReqException(String.valueOf(ExceptionHandle.handleExceptionCode(e)), message));
        }

    }

    @Override
    public void onComplete() {
        Log.d("TAG", "onComplete: ");
    }

    protected abstract void onSuccess(T t);

    // 默认不处理错误，由子类按需覆盖
    protected void onFailure(RxHelper.ReqException reqException) {
    }
}
