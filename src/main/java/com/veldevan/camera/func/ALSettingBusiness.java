/*
 * Runs a camera property refresh either as a loading step or on its own. startLoading hands the
 * loading listener to the fetch; the public no-argument call runs the same fetch with no listener,
 * so nothing waits on it. With no device, the step ends at once, leaving only an error in the log.
 */
package com.veldevan.camera.func;

import android.content.Context;

import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;

/**
 * Loading step before a camera's pages open (and right after it is bound): the camera's
 * properties are fetched from the cloud, so its settings start from what the device reports.
 * The step goes on whether or not the fetch succeeds.
 */
public class ALSettingBusiness extends LoadingBusiness {
    private static final String TAG = "ALSettingBusiness";
    private final DeviceInfo deviceInfo;

    public ALSettingBusiness(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected void startLoading(BasePluginApplication.ILoadingListener listener) {
        handleDeviceProperty(listener);
    }

    public void handleDeviceProperty() {
        handleDeviceProperty(null);
    }

    private void handleDeviceProperty(BasePluginApplication.ILoadingListener listener) {
        if (deviceInfo == null) {
            Ilog.e(TAG, "handleDeviceProperty: no device");
            if (listener != null) {
                // onSuccess is called even here, so a missing device never holds up the loading.
                listener.onSuccess();
            }
            return;
        }
        CameraManagerSDK.getCameraDeviceProperties(deviceInfo).updatePropertyCloud(new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String value) {
                Ilog.i(TAG, "handleDeviceProperty " + deviceInfo.getDeviceId() + " updated");
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Ilog.e(TAG, "handleDeviceProperty " + deviceInfo.getDeviceId() + " failed " + code + " " + msg);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }
}
