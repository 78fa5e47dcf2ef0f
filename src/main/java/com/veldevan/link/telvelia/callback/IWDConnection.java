/*
 * Contract for a BLE link to a peripheral: connecting and state listeners, plain or crypto-wrapped
 * request writes with per-write callbacks, and subscriptions whose responses go to a
 * WDMsgListener. It also covers per-uid stored data lists and user info, bulk data and time sync,
 * and dial data transfer. ILBleWifiConfigHelper uses isConnect and the crypto variants of
 * asyncSendRequest and subscribe.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.UserInfo;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.clj.fastble.crypto.IMsgCrypto;

public interface IWDConnection {
    boolean isConnect(ILBlePeripheral mPeripheral);

    void startConnect(ILBlePeripheral mPeripheral, WDConnectListener connectListener);

    /**
     * @return true if success
     */
    boolean regDeviceStateListener(ILBlePeripheral mPeripheral, WDDeviceStateListener stateListener);

    /**
     * @return true if success
     */
    boolean unRegDeviceStateListener(ILBlePeripheral mPeripheral, WDDeviceStateListener stateListener);

    /**
     * @return true if success
     */
    boolean asyncSendRequest(WDReqMessage reqMessage, WDWriteListener writeListener);

    /**
     * @return true if success
     */
    boolean asyncSendRequest(WDReqMessage reqMessage, IMsgCrypto crypto, WDWriteListener writeListener);

    /**
     * @return true if success
     */
    boolean subscribe(WDReqMessage reqMessage, WDMsgListener responseListener, WDNotifyCallback notifyCallback);

    /**
     * @return true if success
     */
    boolean unsubscribe(WDReqMessage reqMessage, WDMsgListener responseListener);

    /**
     * Same as the subscribe above but with an IMsgCrypto, matching the crypto variant of
     * asyncSendRequest; ILBleWifiConfigHelper ignores its boolean result.
     */
    boolean subscribe(WDReqMessage reqMessage, IMsgCrypto crypto, WDMsgListener responseListener, WDNotifyCallback notifyCallback);

    void disConnect(ILBlePeripheral mPeripheral);

    void release();

    /**
     * 重连设备
     */
    void reConnect();


    /**
     * 从蓝牙设备中读取 历史数据条目
     */
    String[] getLocalSleepDataList(String uid);

    /**
     * 从蓝牙设备中读取 历史数据条目
     */
    String[] getLocalHeartDataList(String uid);

    /**
     * 从蓝牙设备中读取 历史数据条目
     */
    String[] getLocalMotionDataList(String uid);


    /**
     * 用户信息
     */
    UserInfo getUserInfo(String uid);


    /**
     * Results arrive by kind through the WDDataCallBack methods, each as a String.
     */
    void requestAllData(WDDataCallBack callBack);


    /**
     * 存储睡眠数据条目
     */
    void setLocalSleepDataList(String uid, String[] dataList);


    /**
     * 存储历史数据条目
     */
    void setLocalHeartDataList(String uid, String[] dataList);

    /**
     * 存储历史数据条目
     */
    void setLocalMotionDataList(String uid, String[] dataList);


    void setUserInfo(String uid, UserInfo userInfo);

    void syncTime(WDDataCallBack callBack);

    /**
     * Start, progress and completion of the transfer are reported through DialPanCallBack.
     */
    void sendClockDialData(byte[] data, DialPanCallBack callBack);

    /**
     * onTransformDialPan reports progress against a total; onFinishSetDialPan carries an error
     * code and a message.
     */
    public static interface DialPanCallBack {
        void onStartSetDialPan();

        void onFinishSetDialPan(int errorCode, String message);

        void onTransformDialPan(int progress, int total);
    }

    public static interface WDDataCallBack {
        void onSleepData(String data);
        void onHeartData(String data);
        void onMotionData(String data);
    }

    /**
     * Without a modifier, a nested interface inside an interface is still implicitly public and
     * static.
     */
    interface WDConnectListener {

        void onFailed();

        void onConnected();

        void onDisConnected();
    }
}
