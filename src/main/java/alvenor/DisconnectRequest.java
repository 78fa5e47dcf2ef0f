/*
 * A disconnect request whose fluent setters return DisconnectRequest itself, so callback and
 * timeout calls chain without casts. Both enqueue paths funnel into enqueueDisconnect, which hands
 * the request to the timeout-aware enqueue of TimeoutableRequest.
 */
package alvenor;

import alvenor.callback.BeforeCallback;
import alvenor.callback.FailCallback;
import alvenor.callback.InvalidRequestCallback;
import alvenor.callback.SuccessCallback;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

@SuppressWarnings("UnusedReturnValue")
public class DisconnectRequest extends TimeoutableRequest {

    DisconnectRequest(@NonNull final Type type) {
        super(type);
    }

    /**
     * Plain enqueue goes through the same timeout-aware enqueue as enqueueTimeoutable, not a
     * separate path.
     */
    @NonNull
    @Override
    Request enqueue(@NonNull final BleManager manager) {
        return enqueueDisconnect(manager);
    }

    @NonNull
    @Override
    TimeoutableRequest enqueueTimeoutable(@NonNull final BleManager manager) {
        return enqueueDisconnect(manager);
    }

    @Override
    @NonNull
    public DisconnectRequest before(@NonNull final BeforeCallback callback) {
        super.before(callback);
        return this;
    }

    @Override
    @NonNull
    public DisconnectRequest done(@NonNull final SuccessCallback callback) {
        super.done(callback);
        return this;
    }

    @Override
    @NonNull
    public DisconnectRequest fail(@NonNull final FailCallback callback) {
        super.fail(callback);
        return this;
    }

    @Override
    @NonNull
    public DisconnectRequest invalid(@NonNull final InvalidRequestCallback callback) {
        super.invalid(callback);
        return this;
    }

    @Override
    @NonNull
    public DisconnectRequest timeout(@IntRange(from = 0) final long timeout) {
        super.timeout(timeout);
        return this;
    }

    /**
     * Calls the parent's enqueueTimeoutable through super rather than this class's override, which
     * would call back here and recurse without end.
     */
    @NonNull
    DisconnectRequest enqueueDisconnect(@NonNull final BleManager manager) {
        super.enqueueTimeoutable(manager);
        return this;
    }
}
