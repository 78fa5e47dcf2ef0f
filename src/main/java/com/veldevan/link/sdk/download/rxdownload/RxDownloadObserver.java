/*
 * Forwards stream events to the listener on the thread that observeOn selects, and keeps the last
 * emitted info so completion can report it. Once cancelled is set through setDisposable, each
 * later event disposes the subscription and returns without calling the listener; this needs the
 * disposable from onSubscribe.
 */
package com.veldevan.link.sdk.download.rxdownload;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RxDownloadObserver implements Observer<RxDownloadInfo> {
    private Disposable disposable;
    private RxDownloadListener listener;
    /**
     * Last info from onNext, stored even when cancelled; onDownloadOver reports it.
     */
    private RxDownloadInfo info;
    private boolean cancelled;

    RxDownloadObserver(RxDownloadListener listener) {
        this.listener = listener;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void onComplete() {
        if (cancelled){
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            return;
        }
        Log.d("shd", "onComplete: ");
        if (null != listener) {
            listener.onDownloadOver(info);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d("shd", "onError: " + Thread.currentThread().getName());
        if (cancelled){
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            return;
        }
        if (null != listener) {
            listener.onDownloadError(e.getMessage());
        }
    }

    @Override
    public void onNext(RxDownloadInfo info) {
        this.info = info;
        if (cancelled){
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            return;
        }
        Log.d("shd", "onNext: " + Thread.currentThread().getName());
        if (null != listener) {
            listener.onDownloading(info);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    /**
     * Only sets the cancelled flag; the actual dispose happens in the next event.
     */
    public void setDisposable(boolean can) {
        this.cancelled = can;
    }
}
