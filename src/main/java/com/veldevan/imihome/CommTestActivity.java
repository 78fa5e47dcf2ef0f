/*
 * A test screen that logs into a BLE device and pushes Wi-Fi credentials to it. The device id
 * comes from the "key_device_did" extra, which createIntent sets. initData initializes the
 * ILWDManager singleton, and the one button builds a new ILBlePeripheral and runs
 * configBleDevWifi. That method chains three callbacks, each started from the previous success:
 * loginDevice, then deviceNeedWifi using the session crypto from login, then configWifiBleHelper
 * with fixed network values. Each step reports its outcome only through toasts and logs.
 */
package com.veldevan.imihome;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.fentaria.loglib.Ilog;

/**
 * Bind 设备连接验证类
 */
public class CommTestActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Device id from the launch intent; configBleDevWifi uses it to look up the DeviceInfo that is
     * attached to the peripheral.
     */
    private String did;

    @Override
    protected void handleIntent(Intent intent) {
        did = intent.getStringExtra("key_device_did");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // Initializes the singleton whose auth provider configBleDevWifi later uses for login.
        ILWDManager.getInstance().init(activity());
    }


    /**
     * Stores the id under the same key that handleIntent reads back.
     */
    public static Intent createIntent(Context context, String did) {
        Intent intent = new Intent(context, CommTestActivity.class);
        intent.putExtra("key_device_did", did);
        return intent;
    }

    @Override
    public void initView() {
        // Each tap creates a new peripheral object, so every tap starts a separate login.
        findView(R.id.bind_camera_test).setOnClickListener(v -> {
            ILBlePeripheral blePeripheral = new ILBlePeripheral();
            configBleDevWifi(blePeripheral);
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_commn_test;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void onClick(View v) {

    }

    private void configBleDevWifi(final ILBlePeripheral blePeripheral) {

        // The looked-up record becomes the peripheral's ext data; onSuccess checks that it is a
        // DeviceInfo and stops otherwise, so a failed lookup ends the flow right after login.
        blePeripheral.setExtData(IndependentHelper.getCommDeviceManager().getDev(did));
        ILWDManager.getInstance().getAuthProvider().loginDevice(activity(), blePeripheral, new IAuthStateListener() {
            @Override
            public void onState(int state) {

            }

            @Override
            public void onFailure(ILBleAuthException exception) {
                // Compared by identity with the shared constant, so only that exact instance gets
                // the disconnect toast; any other failure shows its toString.
                if (exception == BleErrorConst.EXC_DISCONNECT) {
                    ToastUtil.showLongToast(activity(), " 蓝牙断开连接.....");
                } else {
                    ToastUtil.showLongToast(activity(), "" + exception.toString());
                }
            }

            @Override
            public void onSuccess(ILBlePeripheral peripheral, ILBleCrypto crypto) {
                if (!(peripheral.getExtData() instanceof DeviceInfo)) {
                    Ilog.e(TAG, "Auth device callback error ,not found DeviceInfo");
                    return;
                }
                ToastUtil.showLongToast(activity(), "登录成功:");
                IBleWifiConfigHelper bleWifiConfigHelper = new ILBleWifiConfigHelper();
                // The helper is initialized with the crypto from this login, tying its later
                // requests to this session.
                bleWifiConfigHelper.init(activity(), crypto);
                bleWifiConfigHelper.deviceNeedWifi(new IBleWifiConfigHelper.IBleDeviceWifiListener() {
                    @Override
                    public void onCall(WDReqMessage message) {
                        // A code of 0 means success in both helper callbacks; any other code is
                        // shown, and the chain stops here.
                        if (message.code != 0) {
                            ToastUtil.showLongToast(activity(), "获取信息失败:" + message.code);
                            return;
                        }
                        // The cast assumes this reply always carries a WifiStateAck; it is only
                        // logged and does not affect which network is sent.
                        WifiStateAck cbContext = (WifiStateAck) message.cbContext;
                        Log.d(TAG, "onSuccess: mWifiStateAck " + cbContext.toString());
                        // Success.
                        ToastUtil.showLongToast(activity(), "获取信息成功:" + message.toString());
                        // Network values are fixed here rather than taken from the device's reply.
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.passWord = "YOUR_WIFI_PASSWORD";
                        wifiInfo.ssid = "1234565";
                        // Configuration starts only after the device's Wi-Fi state request has
                        // succeeded.
                        bleWifiConfigHelper.configWifiBleHelper(peripheral, wifiInfo, new IBleWifiConfigHelper.IBleWifiConfigListener() {
                            @Override
                            public void onFailure(ILBleAuthException exception) {

                                Log.d(TAG, "onFailure: exception " + exception.toString());
                                ToastUtil.showLongToast(activity(), "配置wifi 失敗:" + exception.toString());
                            }


                            @Override
                            public void onSuccess(WDReqMessage message) {
                                Log.d(TAG, "onSuccess: exception " + peripheral.toString());
                                if (message.code != 0) {
                                    ToastUtil.showLongToast(activity(), "配置wifi fail :" + message.code);
                                } else {
                                    ToastUtil.showLongToast(activity(), "配置wifi success  :" + message.code);
                                    // On success the context is cast to NotifyTokenDevACK and its
                                    // token is shown to the user.
                                    NotifyTokenDevACK ack = (NotifyTokenDevACK) message.cbContext;
                                    ToastUtil.showLongToast(activity(), ack.token);
                                }
                            }
                        });
                    }
                });

                // Logged once deviceNeedWifi returns, which may be before its callback runs.
                Log.d(TAG, "loginDevice onSuccess: " + crypto);
            }
        });
    }


}
