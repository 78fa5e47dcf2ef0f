/*
 * Single-method callback stored by Request.fail; it receives the device and an int status.
 */
package alvenor.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

@FunctionalInterface
public interface FailCallback {
    void onRequestFailed(@NonNull final BluetoothDevice device, final int status);
}
