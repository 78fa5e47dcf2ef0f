/*
 * Base of the manager's requests: it has a fixed Type and optional callbacks, each set by a method
 * that returns the request for chaining and replaces any callback of that kind set before.
 */
package alvenor;

import alvenor.callback.BeforeCallback;
import alvenor.callback.FailCallback;
import alvenor.callback.InvalidRequestCallback;
import alvenor.callback.SuccessCallback;

import androidx.annotation.NonNull;

/**
 * A request to the BLE manager. Callbacks are set fluently; enqueue hands it to the manager's
 * queue, which runs the requests one by one.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class Request {

    public enum Type {
        DISCONNECT,
        REQUEST_MTU,
    }

    final Type type;
    /**
     * Null until enqueue runs; the request then remembers the manager whose queue it was handed
     * to.
     */
    BleManager manager;
    BeforeCallback beforeCallback;
    SuccessCallback successCallback;
    FailCallback failCallback;
    InvalidRequestCallback invalidRequestCallback;

    /**
     * Package-private, like the subclasses' constructors, so requests are built only inside
     * alvenor.
     */
    Request(@NonNull final Type type) {
        this.type = type;
    }

    @NonNull
    Request enqueue(@NonNull final BleManager manager) {
        // Recorded before the hand-over, so the request already names its manager once it sits in
        // the queue.
        this.manager = manager;
        manager.enqueue(this);
        return this;
    }

    @NonNull
    public Request before(@NonNull final BeforeCallback callback) {
        this.beforeCallback = callback;
        return this;
    }

    @NonNull
    public Request done(@NonNull final SuccessCallback callback) {
        this.successCallback = callback;
        return this;
    }

    @NonNull
    public Request fail(@NonNull final FailCallback callback) {
        this.failCallback = callback;
        return this;
    }

    @NonNull
    public Request invalid(@NonNull final InvalidRequestCallback callback) {
        this.invalidRequestCallback = callback;
        return this;
    }
}
