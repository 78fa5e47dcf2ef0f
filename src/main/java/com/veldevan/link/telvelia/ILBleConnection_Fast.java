/*
 * Connects to a BLE peripheral through the fastble BleManager, using fixed service, notify and
 * write UUIDs. The constructor initialises the library and sets its reconnect and timeout options.
 * startConnect converts the peripheral to a BleDevice and stores it, and every later write,
 * notify, stopNotify, isConnect and disconnect call targets that stored device, so startConnect
 * must run first. Notifications are decrypted when subscribe gets a crypto and are fed to
 * DataStack.parser with dataListener, which forwards parsed messages to the subscriber. Writes go
 * through sendDataPackage, whose results pass straight to the caller's listener.
 */
package com.veldevan.link.telvelia;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.callback.WDDeviceStateListener;
import com.veldevan.link.telvelia.callback.WDMsgListener;
import com.veldevan.link.telvelia.callback.WDNotifyCallback;
import com.veldevan.link.telvelia.callback.WDWriteListener;
import com.veldevan.link.telvelia.datapackage.DataStack;
import com.veldevan.link.telvelia.model.ILBleDeviceTransform;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.UserInfo;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.List;

public class ILBleConnection_Fast implements IWDConnection {
    private static final String TAG = "IMIBleConnection";

    private final Context context;

    /**
     * Used only in startConnect to turn the ILBlePeripheral into the BleDevice that the library
     * calls need.
     */
    private final ILBleDeviceTransform deviceTransform;

    private String deviceAddress;

    // 服务的uuid
    private final String serviceUuid = "4a6e4000-5e16-459a-9e5b-86f23a314181";
    // 接收数据的uuid
    private final String notifyUuid = "4a6e4007-5e16-459a-9e5b-86f23a314181";
    // 发送数据的uuid
    private final String writeUuid = "4a6e4008-5e16-459a-9e5b-86f23a314181";

    private WDMsgListener pendingListener;

    /**
     * Null until startConnect, and replaced on each startConnect; release checks for null before
     * disconnecting.
     */
    private BleDevice bleDevice = null;
    /**
     * Set by subscribe; dataListener hands it every message that DataStack.parser produces.
     */
    private WDMsgListener subscribeListener;

    public ILBleConnection_Fast(Context context) {
        this.context = context;
        this.deviceTransform = new ILBleDeviceTransform();
        // The library is initialised with the context before its options are set: one reconnect
        // attempt after 5000 ms, a 20000 ms connect timeout and a 5000 ms timeout per operation.
        BleManager.getInstance().init(context);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    /**
     * The same instance is passed to DataStack.parser for every notification; it logs each parsed
     * payload in hex and then forwards the message to subscribeListener.
     */
    private final WDMsgListener dataListener = new WDMsgListener() {
        @Override
        public void onLoad(WDReqMessage message) {
            Ilog.i(TAG, "onLoad finish, current: justWrite: " + HexUtil.printBytesToHexString(message.payload));
            subscribeListener.onLoad(message);
        }
    };

    @Override
    public boolean asyncSendRequest(WDReqMessage message, WDWriteListener cb) {
        // Sends with no crypto and returns true whatever the three-argument form returns.
        asyncSendRequest(message, null, cb);
        return true;
    }


    @Override
    public boolean asyncSendRequest(WDReqMessage message, IMsgCrypto iMsgCrypto, WDWriteListener cb) {
        byte[] justWrite = message.payload;
        // The log shows a null payload as 0 bytes; the payload is then handed to sendDataPackage
        // as it is.
        Ilog.d(TAG, "asyncSendRequest: " + (justWrite == null ? 0 : justWrite.length) + " bytes");
        sendDataPackage(justWrite, iMsgCrypto, cb);
        return false;
    }

    @Override
    public boolean subscribe(WDReqMessage message, WDMsgListener listener, WDNotifyCallback callback) {
        // Subscribes with no crypto, so notification bytes go to the parser undecrypted.
        return subscribe(message, null, listener, callback);
    }

    @Override
    public boolean subscribe(WDReqMessage message, IMsgCrypto crypto, WDMsgListener listener, WDNotifyCallback callback) {
        Ilog.i(TAG, "subscribe()#  iMsgCrypto: " + crypto);

        // Stored before notify is requested, so dataListener has a target as soon as data arrive.
        this.subscribeListener = listener;

        BleManager.getInstance().notify(
                bleDevice,
                serviceUuid,
                notifyUuid,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Ilog.i(TAG, "onNotifySuccess callback. ");
                        callback.onSuccess();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Ilog.e(TAG, "onNotifyFailure callback. : " + exception.toString());
                        callback.onNotifyFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        byte[] rfcommData = data;
                        Ilog.d(TAG, "onCharacteristicChanged callback. raw hex data: " + HexUtil.printBytesToHexString(rfcommData));
                        //更新数据流
                        if (crypto != null) {
                            // If bleDecryptText throws, the exception is logged, newData stays
                            // null, and that null is what DataStack.parser receives.
                            byte[] newData = null;
                            try {
                                newData = crypto.bleDecryptText(data);
                            } catch (Exception e) {
                                Ilog.e(TAG, "onCharacteristicChanged Exception: " + e.toString());
                                e.printStackTrace();
                            }

                            DataStack.parser(newData, dataListener);
                        } else {
                            //更新数据流
                            DataStack.parser(rfcommData, dataListener);
                        }
                        // Runs after parsing in both branches and always gets the raw, undecrypted
                        // bytes.
                        callback.onCharacteristicChanged(rfcommData);
                    }
                }
        );
        return true;
    }


    @Override
    public boolean unsubscribe(WDReqMessage message, WDMsgListener listener) {
        pendingListener = null;

        // The stopNotify result is only logged.
        boolean success = BleManager.getInstance().stopNotify(bleDevice, serviceUuid, notifyUuid);
        Ilog.i(TAG, " unsubscribe()# ret: " + success);

        return false;
    }


    @Override
    public boolean regDeviceStateListener(ILBlePeripheral device, WDDeviceStateListener listener) {
        return false;
    }

    @Override
    public boolean unRegDeviceStateListener(ILBlePeripheral device, WDDeviceStateListener listener) {
        return false;
    }

    @Override
    public boolean isConnect(ILBlePeripheral device) {
        // The device argument is not consulted; the answer is for the device stored by
        // startConnect.
        return BleManager.getInstance().isConnected(bleDevice);
    }

    @Override
    public void startConnect(final ILBlePeripheral device, final WDConnectListener listener) {
        // Stored before connect so that notify, write, disconnect and isConnect target this device
        // from now on.
        bleDevice = deviceTransform.from(device);
        BleManager.getInstance().connect(bleDevice,
                new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        Ilog.e(TAG, "onConnectFail() callback. " + " BleException :" + exception.toString());
                        listener.onFailed();
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // The discovered services are only logged; onConnected follows without
                        // checking them against the fixed UUIDs.
                        List<BluetoothGattService> servicesList = gatt.getServices();
                        for (BluetoothGattService service : servicesList) {
                            Log.d(TAG, "onConnectSuccess BluetoothGattService = serviceUUID=" + service.getUuid().toString());
                        }
                        listener.onConnected();
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Each disconnect is reported the same way, whether it was requested or
                        // not.
                        listener.onDisConnected();
                    }
                });
    }

    @Override
    public void disConnect(ILBlePeripheral device) {
        Ilog.i(TAG, "disConnect()# ");
        // Disconnects the device stored by startConnect, not one derived from the argument.
        BleManager.getInstance().disconnect(bleDevice);
    }

    @Override
    @Deprecated
    public void reConnect() {

    }


    @Override
    public void release() {
        Ilog.i(TAG, "release()#  ConnectBleDevice:" + bleDevice);
        // Guards against release running before any startConnect, while bleDevice is still null.
        if (null != bleDevice) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    @Override
    public void setUserInfo(String userId, UserInfo info) {

    }

    @Override
    public UserInfo getUserInfo(String userId) {
        return null;
    }

    @Override
    public void setLocalSleepDataList(String key, String[] data) {

    }

    @Override
    public void setLocalHeartDataList(String key, String[] data) {

    }

    @Override
    public void setLocalMotionDataList(String key, String[] data) {

    }

    @Override
    public String[] getLocalSleepDataList(String key) {
        return new String[0];
    }

    @Override
    public String[] getLocalHeartDataList(String key) {
        return new String[0];
    }

    @Override
    public String[] getLocalMotionDataList(String key) {
        return new String[0];
    }

    @Override
    public void requestAllData(final WDDataCallBack cb) {

    }

    @Override
    public void syncTime(final WDDataCallBack dataCb) {

    }

    @Override
    public void sendClockDialData(byte[] originData, DialPanCallBack cb) {

    }

    /**
     * The fixed service and write UUIDs and the optional crypto go to the library with the bytes;
     * the current and total counts and the bytes it reports on success reach the listener
     * unchanged.
     */
    public void sendDataPackage(byte[] justWrite, IMsgCrypto crypto, final WDWriteListener listener) {
        BleManager.getInstance()
                .write(
                        bleDevice,
                        crypto,
                        serviceUuid,
                        writeUuid,
                        justWrite,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Ilog.i(TAG, "onWriteSuccess write success, current: " + current
                                        + " total: " + total
                                        + " justWrite: " + justWrite.length + " bytes");
                                listener.onWriteSuccess(current, total, justWrite);
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Ilog.e(TAG, "onWriteFailure: " + exception.toString());
                                listener.onWriteFailure(exception);
                            }
                        });
    }
}
