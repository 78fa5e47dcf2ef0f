/*
 * Holds a target MTU clamped to 23..517 and relays the negotiated value to the optional
 * MtuCallback given to with. The overridden setters only narrow the return type to MtuRequest so
 * calls chain.
 */
package alvenor;

import alvenor.callback.BeforeCallback;
import alvenor.callback.FailCallback;
import alvenor.callback.InvalidRequestCallback;
import alvenor.callback.MtuCallback;
import alvenor.callback.SuccessCallback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

@SuppressWarnings("UnusedReturnValue")
public final class MtuRequest extends SimpleValueRequest<MtuCallback> implements Operation {
    /**
     * The target MTU size.
     */
    private final int value;

    MtuRequest(@NonNull final Request.Type type,
               @IntRange(from = 23, to = 517) final int mtu) {
        super(type);
        // Clamps out-of-range input rather than rejecting it: 10 becomes 23, 600 becomes 517, and
        // 247 is kept as is.
        this.value = mtu < 23 ? 23 : mtu > 517 ? 517 : mtu;
    }

    @Override
    @NonNull
    Request enqueue(@NonNull final BleManager manager) {
        return enqueueMtu(manager);
    }

    /**
     * Reads valueCallback into a local once, so the null check and the call see the same
     * reference. With no callback set, the change is silently dropped.
     */
    void notifyMtuChanged(@NonNull final BluetoothDevice device,
                          @IntRange(from = 23, to = 517) final int mtu) {
        final MtuCallback callback = valueCallback;
        if (callback != null) {
            callback.onMtuChanged(device, mtu);
        }
    }

    int getMtu() {
        return value;
    }

    /**
     * super.enqueue reaches the base implementation directly. Calling enqueue here would re-enter
     * the override above and loop.
     */
    @NonNull
    MtuRequest enqueueMtu(@NonNull final BleManager manager) {
        super.enqueue(manager);
        return this;
    }

    @Override
    @NonNull
    public MtuRequest before(@NonNull final BeforeCallback callback) {
        super.before(callback);
        return this;
    }

    @Override
    @NonNull
    public MtuRequest done(@NonNull final SuccessCallback callback) {
        super.done(callback);
        return this;
    }

    @Override
    @NonNull
    public MtuRequest fail(@NonNull final FailCallback callback) {
        super.fail(callback);
        return this;
    }

    @Override
    @NonNull
    public MtuRequest invalid(@NonNull final InvalidRequestCallback callback) {
        super.invalid(callback);
        return this;
    }

    @Override
    @NonNull
    public MtuRequest with(@NonNull final MtuCallback callback) {
        super.with(callback);
        return this;
    }
}
