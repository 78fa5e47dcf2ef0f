/*
 * Receives download events on the main thread and forwards them to the listener until
 * cancelDownload sets its flag. From then on, any onNext, onError or onComplete disposes the
 * subscription instead of being reported. The latest info from onNext is kept so onComplete can
 * pass it to onDownloadOver.
 */
package com.veldevan.independent.rxdownload;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class RxDownloadObserver implements Observer<RxDownloadInfo> {

    private Disposable mDisposable;
    private RxDownloadListener mDownloadListener;
    private RxDownloadInfo mRxDownloadInfo;
    private boolean mISDisposable;

    RxDownloadObserver(RxDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public Disposable getDisposable() {
        return mDisposable;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Stored for disposing later; RxJava calls this before any event, so the dispose calls
        // below see a non-null value.
        mDisposable = d;
    }
    public void setDisposable(boolean isDisposable ) {
        mISDisposable = isDisposable;
    }

    @Override
    public void onNext(@NonNull RxDownloadInfo downloadInfo) {
        mRxDownloadInfo = downloadInfo;
        // Once cancelled, the first event disposes the chain, which stops further events from
        // reaching this observer.
        if (mISDisposable) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        } else {
            Log.d("shd", "onNext: " + Thread.currentThread().getName());
            if (mDownloadListener != null) {
                mDownloadListener.onDownloading(mRxDownloadInfo);
            }
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Log.d("shd", "onError: " + Thread.currentThread().getName());
        if (mISDisposable) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        } else {
            if (mDownloadListener != null) {
                // Only the message reaches the listener, not the Throwable.
                mDownloadListener.onDownloadError(e.getMessage());
            }
        }
    }

    @Override
    public void onComplete() {
        if (mISDisposable) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        } else {
            Log.d("shd", "onComplete: ");
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadOver(mRxDownloadInfo);

            }
        }
    }


}
