/*
 * Sends a user into the right device-binding screen and reports a binding outcome back to a parent
 * device. doRouterBindDevice picks the next screen from the model's link type, falling back to
 * gateway selection for child products. sendMsgBindSuccess and sendMsgBindFail reset a
 * per-instance retry counter and then send a result command, retrying transient failures.
 * bindSetupBusiness runs an extra region-setup step only for lock models before reporting success.
 */
package com.veldevan.imihome.pub.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.imihome.activity.link.BleDeviceListActivity;
import com.veldevan.imihome.activity.link.BleDeviceListActivityV2;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.EmptyCommonGateWayTipActivity;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;
import com.veldevan.imihome.activity.link.GateWayCommonChooseActivity;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.imihome.iview.bindsetup.BindSetupBusiness;
import com.veldevan.imihome.iview.bindsetup.LockRegionSetupBusiness;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryDeviceInfo;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryInfo;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindDeviceCompat {

    private static final String TAG = BindDeviceCompat.class.getSimpleName();
    /**
     * These codes are sent as the "result" field of the command to the parent device.
     */
    private static final int BINDING_RESULT_SUCCESS = 0;  //绑定成功
    private static final int BINDING_RESULT_TIMEOUT = 1;  //绑定超时
    private static final int BINDING_RESULT_FAILED = 2;
    private static final int BINDING_RESULT_NO_ACCESS = 3;  //无访问权限

    /**
     * Shared by both send methods on this instance; both reset it before the first attempt, and
     * the failure handler increments it before each retry.
     */
    private int mSendToDevCount = 0;

    /**
     * The deviceInfo argument must not be null, because it is logged before any branch runs.
     */
    public static void doRouterBindDevice(Activity activity, ILModels.ModelInfosBean modelBean, DeviceInfo deviceInfo) {
        ILLinkType mLinkType = modelBean.getLinkType();
        Ilog.i(TAG, "doNextHandLink:  mLinkType：" + mLinkType+"，"+" mDeviceInfo: "+deviceInfo.toString());
        boolean   isChildProduct = modelBean.getIsChildProduct();
        // PA only acts for IPC031 sub-devices; any other PA model leaves the user on the current
        // screen.
        if (mLinkType == ILLinkType.PA) {// PA, (Passive Access)
            boolean ipc031 = modelBean.isSubDeviceIPC031();
            if (ipc031) {
                // With no gateway on the "wifi" list, the user is sent to a tip screen instead of
                // the gateway chooser.
                List<?> getwayList = IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi");
                if (getwayList.isEmpty()) {
                    activity.startActivity(EmptyGateWayTipActivity.createIntent(activity, modelBean));
                } else {
                    activity.startActivity(GateWayChooseActivity.createIntent(activity, deviceInfo));
                }
            }

        } else if (mLinkType == ILLinkType.WN_QR) {//WN_QR=wn 二维码添加
            /*
              有线自动添加，走原有流程
             */
            activity.startActivity(LocalAreaNetworkTemplate.createIntent(activity, modelBean, deviceInfo));
            // The wired, BLE and BLE_1 branches close the current screen after starting the next
            // one, while PA, BC/AP, AP_PAIR_BIND and child-product routing keep it on the back
            // stack.
            activity.finish();

        } else if (mLinkType == ILLinkType.WN) {// 有线设备
            activity.startActivity(LocalAreaNetworkTemplate.createIntent(activity, modelBean, deviceInfo));
            activity.finish();

        } else if (mLinkType == ILLinkType.BC || mLinkType == ILLinkType.AP) {// 配网设备

            activity.startActivity(CommConfigWifiActivity.createIntent(activity, deviceInfo, false));

        } else if (mLinkType == ILLinkType.BLE) {
            activity.startActivity(BleDeviceListActivity.createIntent(activity, deviceInfo));
            activity.finish();

        } else if (mLinkType == ILLinkType.BLE_1) {// 蓝牙，
            Intent intent;
            // A scan result that carries a Bluetooth device, its RSSI and its address is passed on
            // so the next screen has that discovery; other device info opens the plain list.
            if (deviceInfo instanceof BleDiscoveryDeviceInfo) {
                BleDiscoveryDeviceInfo discoveryDeviceInfo = (BleDiscoveryDeviceInfo) deviceInfo;
                String address = discoveryDeviceInfo.getAddress();
                intent = BleDeviceListActivityV2.createIntent(activity, deviceInfo, new BleDiscoveryInfo(discoveryDeviceInfo.getDevice(), discoveryDeviceInfo.rssi, address));
            } else {
                intent = BleDeviceListActivityV2.createIntent(activity, deviceInfo);
            }
            activity.startActivity(intent);
            activity.finish();

        } else if (mLinkType == ILLinkType.AP_PAIR_BIND) {
            AddDeviceScanPlugin.starLink(activity, modelBean, deviceInfo.getDeviceName(), deviceInfo.getAddress(),deviceInfo.getApSsid());
        } else if (isChildProduct) {
            List<?> getwayList = IndependentHelper.getCommDeviceManager().getOWGateWayList("wifi");
            if (getwayList.isEmpty()) {
                activity.startActivity(EmptyCommonGateWayTipActivity.createIntent(activity, modelBean));
            } else {
                activity.startActivity(GateWayCommonChooseActivity.createIntent(activity, modelBean));
            }
        }
    }

    /**
     * Each attempt sends command 1 with the model, device name and result code to the parent
     * device through the "CameraBinding" server request, and reports the final outcome once
     * through the callback.
     */
    private void sendResultToDev(int bindResult, String parentDevId, DeviceInfo deviceInfo, IBindStateCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("cmd", 1);
        param.put("product_key", deviceInfo.getModel());
        param.put("device_name", deviceInfo.getDeviceName());
        param.put("result", bindResult);
        Ilog.d(TAG, "sendResultToDev parentDevID " + parentDevId + " param " + param.toString()
                + " mSendToDevCount " + mSendToDevCount);
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(parentDevId, "CameraBinding", param,
                new ImiCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        Ilog.i(TAG, " sendResultToDev  onSuccess data " + data);
                        callback.onBindSuccess(data);
                    }

                    @Override
                    public void onFailed(int error, String errorInfo) {
                        Ilog.i(TAG, " sendResultToDev  onFailed errorInfo " + errorInfo + " error " + error);
                        // Error 5094 and any negative code end the attempts at once without a
                        // retry.
                        if (error == 5094) {
                            callback.onBindFail(errorInfo);
                            return;
                        } else if (error < 0) { //不重试
                            callback.onBindFail(errorInfo);
                            mSendToDevCount = 0;
                            return;
                        }
                        // The counter is checked before a retry is scheduled. From 0, three
                        // failures schedule retries that raise it to 1, 2 and 3, and the fourth
                        // failure ends here, so there are at most four sends.
                        if (mSendToDevCount >= 3) {
                            callback.onBindFail(errorInfo);
                            mSendToDevCount = 0;
                            return;
                        }
                        // The retry waits 2000 ms on the main-thread handler and increments the
                        // counter inside the posted task, just before the resend.
                        ThreadPool.MainThreadHandler.getInstance().post(() -> {
                            mSendToDevCount++;
                            sendResultToDev(bindResult, parentDevId, deviceInfo, callback);
                        }, 2 * 1000);
                    }
                });
    }

    /**
     * 绑定结束后给设备发送结果
     */
    public void sendMsgBindFail(String parentDevId, DeviceInfo deviceInfo, IBindStateCallback callback) {
        // Resetting first gives each new report its full set of retries, even if an earlier report
        // left the counter raised.
        mSendToDevCount = 0;
        sendResultToDev(BINDING_RESULT_FAILED, parentDevId, deviceInfo, callback);
    }

    public void sendMsgBindSuccess(String parentDevId, DeviceInfo deviceInfo, IBindStateCallback callback) {
        mSendToDevCount = 0;
        sendResultToDev(BINDING_RESULT_SUCCESS, parentDevId, deviceInfo, callback);
    }

    public interface IBindStateCallback {

        void onBindSuccess(Object data);

        void onBindFail(String msg);
    }

    /**
     * Models whose lock flag is 0 report success at once. Any other value runs a region setup for
     * the device id and forwards its success or failure to the caller's listener.
     */
    public List<View> bindSetupBusiness(Context context, String did, String model, BindSetupBusiness.IBindSetupListener listener) {
        ILModels.ModelInfosBean modelInfo = IMIServerConfigApi.getInstance().getIMIModels().getModel(model);
        ArrayList<View> views = new ArrayList<>();
        Ilog.d(TAG, "bindSetupBusiness: getIsLock" + modelInfo.getIsLock());
        if (modelInfo.getIsLock() == 0) {
            listener.onSuccess();
            return views;
        }
        LockRegionSetupBusiness regionSetNode = new LockRegionSetupBusiness(did);
        // The wrapper passes both outcomes straight to the caller and answers false from onFail.
        regionSetNode.actionSuccess(new BindSetupBusiness.IBindSetupListener() {
            @Override
            public boolean onFail(int state, String msg) {
                listener.onFail(state, msg);
                return false;
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        });
        return views;
    }
}
