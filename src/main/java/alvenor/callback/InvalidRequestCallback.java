/*
 * Callback stored by Request.invalid; unlike the others it receives no device.
 */
package alvenor.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

@FunctionalInterface
public interface InvalidRequestCallback {
    void onInvalidRequest();
}
