/*
 * Base for per-device loaders that pull data in a sync cycle. syncData calls the subclass's
 * doSyncData, which must finish with onSyncSuccess or onSyncFailed. Otherwise a 20-second timeout
 * message fails the sync with code -2. Callbacks that arrive during a sync are queued and answered
 * together on the main thread, and success also sends a local broadcast on changedBroadcastAction.
 * startSync adds periodic forced syncs driven by the same main-thread handler.
 */
package com.melvenex.cameralib.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileLoadManager {
    public DeviceInfo mDeviceInfo;
    volatile boolean dataSynced = false;
    volatile boolean syncing = false;
    /**
     * Delay between periodic syncs in milliseconds. 0 means no repeat.
     */
    int syncInterval = 0;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Weak references let callers be collected while queued. Collected callbacks are skipped on
     * delivery.
     */
    List<WeakReference<ImiCallback<Void>>> syncCallbacks = new ArrayList<>();
    Handler syncHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 runs a periodic forced sync, and message 2 is the sync timeout.
            switch (msg.what) {
                case 1: {
                    syncData(null, true);
                    // Removing pending copies before rescheduling keeps a single periodic message
                    // in the queue.
                    syncHandler.removeMessages(1);
                    if (syncInterval > 0) {
                        syncHandler.sendEmptyMessageDelayed(1, syncInterval);
                    }
                    break;
                }
                case 2: {
                    // sync timed out
                    onSyncFailed(-2, "");
                    break;
                }
            }
        }
    };


    public BaseFileLoadManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        // BaseApplication must already be initialised when a manager is constructed.
        localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getInstance().getApplicationContext());
    }

    public void reset() {
    }

    protected synchronized void onSyncSuccess() {
        syncHandler.removeMessages(2);
        dataSynced = true;
        syncing = false;
        notifyDataChanged();
        if (syncCallbacks.size() == 0) {
            return;
        }

        // The queue is copied and cleared under the lock. Callbacks added while this delivery runs
        // therefore wait for the next sync result, and the callbacks themselves run later on the
        // main thread, outside the lock.
        final List<WeakReference<ImiCallback<Void>>> callbacks = new ArrayList<>(syncCallbacks);
        syncCallbacks.clear();
        syncHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ImiCallback<Void>> callbackRef : callbacks) {
                    ImiCallback<Void> callback = callbackRef.get();
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
                callbacks.clear();
            }
        });
    }

    public synchronized boolean hasDataSynced() {
        return dataSynced;
    }

    public abstract void doSyncData();

    public abstract void doSyncData(ImiCallback<Void> callback);

    public void notifyDataChanged() {
        Intent intent = new Intent(changedBroadcastAction());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The first sync fires after one interval, not immediately. With interval 0 a single sync
     * fires at once and does not repeat, because message 1 only reschedules when the interval is
     * positive.
     */
    public void startSync(int interval) {
        syncHandler.removeMessages(1);
        syncHandler.removeMessages(2);
        syncInterval = interval;
        syncing = false;
        syncHandler.sendEmptyMessageDelayed(1, syncInterval);
    }

    /**
     * Queued callbacks are left in place and are answered by the next success or failure.
     */
    public void stopSync() {
        syncInterval = 0;
        syncing = false;
        syncHandler.removeMessages(1);
        syncHandler.removeMessages(2);
    }

    /**
     * A call during a running sync is queued. If data is already synced and force is false, the
     * call succeeds immediately on the caller's thread. Otherwise it arms a 20,000 ms timeout,
     * marks the sync as running, queues the callback and starts doSyncData, all under the lock.
     */
    public synchronized void syncData(ImiCallback<Void> callback, boolean force) {
        if (syncing) {
            if (callback != null) {
            	syncCallbacks.add(new WeakReference<>(callback));
            }
            return;
        }

        if (dataSynced && !force) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        syncHandler.removeMessages(2);
        syncHandler.sendEmptyMessageDelayed(2, 20 * 1000);
        syncing = true;

        if (callback != null) {
        	syncCallbacks.add(new WeakReference<>(callback));
        }

        doSyncData();
    }

    /**
     * dataSynced is left as it was, so an earlier success still counts after a failed refresh.
     */
    protected synchronized void onSyncFailed(final int code, final String msg) {
        syncHandler.removeMessages(2);
        syncing = false;
        if (syncCallbacks.size() == 0) {
            return;
        }
        final List<WeakReference<ImiCallback<Void>>> callbacks = new ArrayList<>(syncCallbacks);
        syncCallbacks.clear();
        syncHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ImiCallback<Void>> callbackRef : callbacks) {
                    ImiCallback<Void> callback = callbackRef.get();
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
                callbacks.clear();
            }
        });
    }

    /**
     * The action name that notifyDataChanged broadcasts.
     */
    public abstract String changedBroadcastAction();
}
