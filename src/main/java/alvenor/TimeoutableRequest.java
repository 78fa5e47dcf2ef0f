/*
 * Adds a timeout value, 0 until timeout sets it; enqueueTimeoutable hands the request to the
 * manager through Request.enqueue and returns it typed as TimeoutableRequest, so timeout can still
 * be chained.
 */
package alvenor;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * A request that the manager fails when it has not completed within its timeout (0: no timeout).
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class TimeoutableRequest extends Request {
    long timeout;

    TimeoutableRequest(@NonNull final Type type) {
        super(type);
    }

    @NonNull
    public TimeoutableRequest timeout(@IntRange(from = 0) final long timeout) {
        this.timeout = timeout;
        return this;
    }

    @NonNull
    TimeoutableRequest enqueueTimeoutable(@NonNull final BleManager manager) {
        super.enqueue(manager);
        return this;
    }
}
