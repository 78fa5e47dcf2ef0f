/*
 * Base fragment that looks up the camera device for the most recently used device id when it is
 * created and drops it when destroyed.
 */
package com.melvenex.cameralib.ui.base;

import android.os.Bundle;

import com.veldevan.base.BasePluginFragment;
import com.veldevan.base.ImiBaseDevice;
import com.melvenex.cameralib.device.CameraDeviceI;
import com.melvenex.cameralib.device.MZCameraDevice;

public abstract class CameraFragmentBase extends BasePluginFragment {
    public MZCameraDevice mCameraDevice;

    public CameraFragmentBase() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolved before super.onCreate, so the device is already set while the superclass's
        // creation code runs.
        mCameraDevice = CameraDeviceI.getDevice(ImiBaseDevice.getRecentDeviceID());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null after destruction, so code that runs later must not rely on it.
        mCameraDevice = null;
    }
}
