/*
 * Chooses the properties class that models a camera's state. It first checks whether isAL holds
 * for the model, then matches the exact model string. Each branch falls back to a default class,
 * so the result is never null. Each call constructs a new instance from the device id alone. There
 * is no null check: a null DeviceInfo or a null model throws NullPointerException.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC016;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC021A;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC026A;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC036A;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC038A;
import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC009;
import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC016;
import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC018;
import com.melvenex.cameralib.mijia.propreties.v2.CameraDevicePropertiesV2;
import com.melvenex.cameralib.mijia.propreties.v6.CameraDevicePropertiesV6;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class CameraDeviceProFactory implements ImiFactory<BaseDeviceProperties<CameraPropertiesMethod>, DeviceInfo> {

    @Override
    public BaseDeviceProperties<CameraPropertiesMethod> create(DeviceInfo deviceInfo) {
        BaseDeviceProperties<CameraPropertiesMethod> cameraProperties;

        // In the isAL branch, four model strings map to the IPC021A, IPC026A, IPC036A and IPC038A
        // classes.
        if (IotPlatformUtils.isAL(deviceInfo.getModel())) {
            switch (deviceInfo.getModel()) {
                case "a1Ikkj5vsiK":
                    cameraProperties = new ALCameraDevicePropertiesIPC021A(deviceInfo.getDeviceId());
                    break;
                case "a1FKrifIRwH":
                    cameraProperties = new ALCameraDevicePropertiesIPC026A(deviceInfo.getDeviceId());
                    break;
                case "a1znn6t1et8":
                    cameraProperties = new ALCameraDevicePropertiesIPC036A(deviceInfo.getDeviceId());
                    break;
                case "a1kWMNz9FH1":
                    cameraProperties = new ALCameraDevicePropertiesIPC038A(deviceInfo.getDeviceId());
                    break;
                // Any isAL model without its own case gets this branch's IPC016 class.
                default:
                    cameraProperties = new ALCameraDevicePropertiesIPC016(deviceInfo.getDeviceId());
                    break;
            }
        } else {
            // In the non-isAL branch, ipc013 is served by CameraDevicePropertiesIPC018 and ipc016
            // by CameraDevicePropertiesIPC016.
            switch (deviceInfo.getModel()) {
                case "veldevan.camera.ipc013":
                    cameraProperties = new CameraDevicePropertiesIPC018(deviceInfo.getDeviceId());
                    break;
                case "veldevan.camera.ipc016":        //小白摄像机
                    cameraProperties = new CameraDevicePropertiesIPC016(deviceInfo.getDeviceId());
                    break;
                case "veldevan.camera.v2":
                    cameraProperties = new CameraDevicePropertiesV2(deviceInfo.getDeviceId());
                    break;
                case "veldevan.camera.v6":
                    cameraProperties = new CameraDevicePropertiesV6(deviceInfo.getDeviceId());
                    break;
                // Unlisted non-isAL models, v3 included, fall back to
                // CameraDevicePropertiesIPC009.
                default:
                    cameraProperties = new CameraDevicePropertiesIPC009(deviceInfo.getDeviceId());
                    break;
            }
        }
        return cameraProperties;
    }

}
