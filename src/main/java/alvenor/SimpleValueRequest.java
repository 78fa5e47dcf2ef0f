/*
 * Adds one typed slot for a value callback; with stores it, replacing any earlier one, and returns
 * the request typed as SimpleValueRequest for chaining.
 */
package alvenor;

import androidx.annotation.NonNull;

/**
 * A request that reports one value to the callback set with {@link #with}.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class SimpleValueRequest<T> extends Request {
    T valueCallback;

    SimpleValueRequest(@NonNull final Type type) {
        super(type);
    }

    @NonNull
    public SimpleValueRequest<T> with(@NonNull final T callback) {
        this.valueCallback = callback;
        return this;
    }
}
