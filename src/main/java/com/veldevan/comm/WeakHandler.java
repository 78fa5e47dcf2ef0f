/*
 * Sends messages to the main thread and passes each to the callback while it still exists.
 */
package com.veldevan.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that passes its messages to a callback it holds weakly, so a pending
 * message does not keep a closed screen or presenter alive.
 */
public class WeakHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallback;

    public WeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback.get();
        // Once the callback is collected, the message is dropped; the callback's return value is
        // ignored.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
