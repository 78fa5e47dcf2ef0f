/*
 * Receives the device and an MTU whose value is annotated to lie between 23 and 517.
 */
package alvenor.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

@FunctionalInterface
public interface MtuCallback {
    void onMtuChanged(@NonNull final BluetoothDevice device, @IntRange(from = 23, to = 517) final int mtu);
}
