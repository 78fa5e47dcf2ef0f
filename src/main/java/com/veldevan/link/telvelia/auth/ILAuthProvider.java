/*
 * Runs two Bluetooth authentication handshakes with a device, login and registration (bind), as
 * chains of asynchronous callbacks. Each chain connects through the shared WD connection,
 * subscribes to notifications, writes a request, and then reacts to device acks in
 * onLoginDeviceData or handleBindAck. Between device steps it calls the cloud API and writes the
 * cloud's answer back to the device. The steps share state in fields: the crypto object and hex
 * app key and secret from createAppCrypto, the LMTK result, the device name and the model, so each
 * step relies on earlier ones having set them. Most failures go through notifyAuthFailure, which
 * reports once, cancels the commit timeout and disconnects.
 */
package com.veldevan.link.telvelia.auth;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.api.ILBleApi;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILBleMessage;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.BaseAck;
import com.veldevan.link.telvelia.auth.message.bean.BindDevACK;
import com.veldevan.link.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthProviderListener;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.callback.WDNotifyCallback;
import com.veldevan.link.telvelia.callback.WDWriteListener;
import com.veldevan.link.telvelia.datapackage.DataStack;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.LMTKResult;
import com.veldevan.link.telvelia.model.TKResult;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * One instance holds the state of one handshake at a time, because every flow step reads and
 * overwrites the same fields. Starting a second login or registration on the same instance
 * replaces the listener, peripheral and keys of the first.
 */
public class ILAuthProvider implements IAuthProvider {

    private static final String TAG = "IMIAuthProvider";

    /**
     * 30000 ms, so 30 s. requestLmtkForCloud passes it to sendDeviceCommit as the wait for the
     * device's commit ack.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Only this message code is ever posted to or removed from the handler. That lets
     * notifyAuthFailure, release and the commit-ack branch cancel the timeout with removeMessages.
     */
    private static final int TIMEOUT_MSG_WHAT = 1;

    /**
     * The peripheral being authenticated. isLogin and logout2 use it to query or drop the
     * connection, and release sets it to null.
     */
    private ILBlePeripheral peripheral;

    /**
     * The last code passed to notifyState (for example 2402 or 2406); registerDevice resets it to
     * 0.
     */
    private int state;
    /**
     * Taken from the peripheral's extData. The finishing steps write the model and device name
     * back into it before handing the peripheral to the listener.
     */
    private DeviceInfo deviceInfo;

    private IAuthStateListener stateListener;
    private IAuthProviderListener providerListener;

    private String model = "";
    private String deviceName = "";

    /**
     * Created in createAppCrypto and handed to the listener on success. isLogin requires it to be
     * non-null, so a login counts as done only after a key pair was made.
     */
    private ILBleCrypto crypto;
    /**
     * Only registerDevice assigns this; getWdConnection passes it to ILWDManager on every call.
     */
    private Context context;

    /**
     * Hex form of the app's ECDH public key. It is sent in the login cloud data, the change-crypto
     * message and the bind-success message.
     */
    private String appPublicKey;
    private String appSecretText;
    /**
     * Filled from the device-init TK response during login.
     */
    private String cloudSignature;

    /**
     * The cloud's LMTK response. handleBindAck reads its cloud key, secret text and signature when
     * the commit ack arrives, so that ack must come after getLMTK succeeded.
     */
    private LMTKResult lmtkResult;

    private ILBleCrypto.AppCryptoBean appCryptoBean = null;

    /**
     * 重试连接 计数
     * 超过3次 不再重试
     */
    private int connectRetryCount = 0;

    /**
     * Copied from the last failure's errorCode. The commit-ack branch of handleBindAck stops
     * without sending anything when it equals 2. registerDevice resets it to 0.
     */
    private int errorCode;
    /**
     * 倒计时 Handler
     */
    private final Handler handler = new Handler(Looper.myLooper()) {

        // The handler is tied to the looper of the thread that built this provider, so the timeout
        // failure is reported on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message delivered here counts as a commit timeout: the what value is not
            // checked, since TIMEOUT_MSG_WHAT is the only one posted.
            notifyAuthFailure(BleErrorConst.EXC_WAIT_DEV_COMMIT_TIMEOUT);
        }
    };

    /**
     * Last step of registration, called by the user of the provider after confirmLmtk reported
     * success. The device's reply to this write arrives in handleBindAck as the code-14 ack, and
     * after the Wi-Fi check it ends in onActionListener.onComplete.
     */
    @Override
    public void bindResultAck(boolean isSuccess, IAuthProviderListener onActionListener) {
        this.providerListener = onActionListener;
        sendBindSuccess(isSuccess);
    }

    /**
     * True only when all three objects exist and the connection reports this peripheral as
     * connected.
     */
    @Override
    public boolean isLogin() {
        return peripheral != null
                && getWdConnection() != null
                && crypto != null
                && getWdConnection().isConnect(peripheral);
    }

    /**
     * Throws IllegalArgumentException unless extData is a DeviceInfo. If the peripheral has no
     * MAC, the MAC is first fetched from the cloud by device id. An empty id or an empty "mac"
     * value ends in a failure callback instead of a scan.
     */
    @Override
    public void loginDevice(final Context context, final ILBlePeripheral blePeripheral, IAuthStateListener authStateListener) {
        Ilog.i(TAG, "loginBleDev called.   blePeripheral " + blePeripheral.toString() + " authStateListener  " + authStateListener);
        Object extData = blePeripheral.getExtData();
        if (extData instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo) extData;
            model = deviceInfo.getModel();
        } else {
            throw new IllegalArgumentException("please set extData from DeviceInfo or mac");
        }
        this.stateListener = authStateListener;
        this.peripheral = blePeripheral;

        //如果已经有MAC地址 直接开启流程
        if (!TextUtils.isEmpty(blePeripheral.getDevMac())) {
            startLoginFlow(context, blePeripheral);
            return;
        }
        //如果没有mac 地址 请求
        String devId = deviceInfo.getDeviceId();
        // Without a MAC or a device id there is nothing to scan for or look up, so the flow stops
        // here.
        if (TextUtils.isEmpty(devId)) {
            notifyAuthFailure(BleErrorConst.EXC_PK_DN_NULL);
            return;
        }
        ILBleApi.getInstance().getDeviceExtraInfo(devId, new ILCallback<Map<String, String>>() {
            @Override
            public void onFailed(ILException errorInfo) {
                notifyAuthFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode()));
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                // The cloud answer is a string map, and only its "mac" entry is used. It is stored
                // on the peripheral so the scan filter can match it.
                String devMac = result.get("mac");
                if (TextUtils.isEmpty(devMac)) {
                    notifyAuthFailure(BleErrorConst.EXC_ERROR_INVALID_PARAM);
                    return;
                }
                blePeripheral.setDevMac(devMac);
                startLoginFlow(context, blePeripheral);
            }
        });
    }

    /**
     * Starts registration. It resets state and errorCode so a value of 2 left by an earlier
     * failure does not suppress the commit ack. Connecting leads to subscribeRegisterNotify, and
     * that leads to the bind request.
     */
    @Override
    public void registerDevice(final Context context, ILBlePeripheral blePeripheral, IAuthStateListener authStateListener) {
        state = 0;
        errorCode = 0;
        Object extData = blePeripheral.getExtData();
        if (extData instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo) extData;
            model = deviceInfo.getModel();
        } else {
            throw new IllegalArgumentException("please set extData from device Info");
        }
        // Must be set before getWdConnection is called just below, because the connection is
        // looked up with this context.
        this.context = context;
        stateListener = authStateListener;
        this.peripheral = blePeripheral;
        getWdConnection().startConnect(blePeripheral, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                subscribeRegisterNotify();
            }

            @Override
            public void onDisConnected() {
                notifyAuthFailure(BleErrorConst.EXC_DISCONNECT);
            }

            @Override
            public void onFailed() {
                notifyAuthFailure(BleErrorConst.EXC_CONNECT_FAIL);
            }
        });
    }

    /**
     * Cancels the pending commit timeout first, so it cannot fire notifyAuthFailure after the
     * fields are cleared. The model, deviceName, lmtkResult and context keep their values.
     */
    @Override
    public void release() {
        Ilog.i(TAG, "release()#");
        handler.removeMessages(TIMEOUT_MSG_WHAT);
        if (getWdConnection() != null) {
            getWdConnection().release();
        }
        stateListener = null;
        providerListener = null;
        peripheral = null;
        crypto = null;
        appCryptoBean = null;
        appPublicKey = null;
        appSecretText = null;
        cloudSignature = null;
        deviceInfo = null;
    }

    /**
     * The connection is fetched from the ILWDManager singleton on every call rather than cached,
     * so connectDevice and logout2 check it for null each time.
     */
    private IWDConnection getWdConnection() {
        return ILWDManager.getInstance().getWDConnection(context);
    }

    /**
     * Builds a one-element list whose filter matches only the peripheral's MAC. ScanFilter.Builder
     * rejects an address that is not a valid Bluetooth MAC.
     */
    private static List<ScanFilter> buildScanFilters(ILBlePeripheral peripheral) {
        List<ScanFilter> scanFilterList = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // 设置蓝牙的Mac地址过滤扫描。
        builder.setDeviceAddress(peripheral.getDevMac());
        scanFilterList.add(builder.build());
        return scanFilterList;
    }

    /**
     * Stops with EXC_ERROR_INVALID_PARAM on an empty MAC. An already connected session returns at
     * once through finishLogin. Otherwise it scans for up to 10 * 1000 ms = 10 s, and each
     * matching device found is handed to connectDevice.
     */
    private void startLoginFlow(final Context context, final ILBlePeripheral peripheral) {
        if (TextUtils.isEmpty(peripheral.getDevMac())) {
            notifyAuthFailure(BleErrorConst.EXC_ERROR_INVALID_PARAM);
            return;
        }

        if (isLogin()) {
            Ilog.i(TAG, " 已经登录成功 无需再次登录，直接返回登录成功的数据");
            finishLogin();
            return;
        }
        // The filters are passed as a lambda, so buildScanFilters runs when the scanner asks for
        // them, using the peripheral given to this method.
        ILWDManager.getInstance().getBluetoothDevScanner(context).
                startScan(() -> buildScanFilters(peripheral), 10 * 1000L, new IBluetoothDevScanner.IBluetoothDevListener() {
                    @Override
                    public void onError(int errorCode, String errorInfo) {
                        notifyAuthFailure(new ILBleAuthException(errorInfo, errorCode));
                    }

                    @Override
                    public void onFinish(List<ILBlePeripheral> list) {
                        // A scan that ends with matches does nothing here, because onScanData has
                        // already started connecting.
                        if (list.isEmpty()) {
                            notifyAuthFailure(BleErrorConst.EXC_CODE_SCAN_DEVICE_NOT_FOUND);
                        }
                    }

                    @Override
                    public void onScanData(ILBlePeripheral iBlePeripheral) {
                        // Each device found starts a fresh run of connection retries.
                        connectRetryCount = 0;
                        connectDevice(iBlePeripheral);
                    }
                });
    }

    /**
     * Retries on onFailed until connectRetryCount reaches 3. The count goes 0→1→2→3 across three
     * retries, so the fourth failed attempt reports EXC_ERROR_CONNECT_TIMEOUT. A successful
     * connection moves on to the login subscription.
     */
    private void connectDevice(final ILBlePeripheral scanPeripheral) {
        if (getWdConnection() == null) {
            Ilog.i(TAG, "Ble Has been release -> return.");
            return;
        }
        getWdConnection().startConnect(scanPeripheral, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                subscribeLoginNotify();
            }

            @Override
            public void onDisConnected() {
                notifyAuthFailure(BleErrorConst.EXC_DISCONNECT);
            }

            @Override
            public void onFailed() {
                if (connectRetryCount >= 3) {
                    notifyAuthFailure(BleErrorConst.EXC_ERROR_CONNECT_TIMEOUT);
                    return;
                }
                connectRetryCount++;
                connectDevice(scanPeripheral);
            }
        });
    }

    /**
     * Records the code in state and forwards it to the listener while one is still attached.
     */
    private void notifyState(int code) {
        Ilog.i(TAG, "notifyState " + code);
        state = code;
        if (stateListener != null) {
            stateListener.onState(code);
        }
    }

    // ================================ 登录 ===============================================================================================

    private void subscribeLoginNotify() {
        WDReqMessage reqMessage = new WDReqMessage();
        // Device notifications are routed to onLoginDeviceData. The login request is written only
        // after the subscription succeeds, so the device's first ack cannot arrive before anything
        // is listening.
        getWdConnection().subscribe(reqMessage, this::onLoginDeviceData, new WDNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.d(TAG, "onCharacteristicChanged: " + HexUtil.printBytesToHexString(data));
            }

            @Override
            public void onNotifyFailure(BleException e) {
                notifyAuthFailure(new ILBleAuthException(e.getDescription(), e.getCode()));
            }

            @Override
            public void onSuccess() {
                sendLoginRequest();
            }
        });
    }

    /**
     * Writes the opening login message. The reply comes back through the subscription, not through
     * this write listener, which only logs chunks.
     */
    private void sendLoginRequest() {
        byte[] data = ILBleMessage.createLoginData();
        WDReqMessage wdReqMessage = new WDReqMessage();
        wdReqMessage.payload = data;
        getWdConnection().asyncSendRequest(wdReqMessage, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }
        });
    }

    /**
     * Handles both login replies by ack code. Code 3 carries the device's pda, dn and dsign and
     * starts the cloud round trip. Code 4 reports whether the device accepted the cloud data, and
     * success finishes the login. Any other payload is ignored.
     */
    private void onLoginDeviceData(WDReqMessage message) {
        byte[] payload = message.payload;
        if (payload == null || payload.length == 0) {
            notifyAuthFailure(BleErrorConst.EXC_ACK_DATA_NULL);
            return;
        }
        Log.d(TAG, "subscribeLoginDevice onLoad payload: " + HexUtil.printBytesToHexString(payload));
        boolean isLoginPackAck = DataStack.isCommonAck(payload, (byte) 12, (byte) 3);
        boolean isLoginSuccessAck = DataStack.isCommonAck(payload, (byte) 12, (byte) 4);

        if (isLoginPackAck) {
            LoginDevACK baseAck = ILBleMessage.parseAckLoginPackData(payload);
            if (baseAck.isSuccess()) {
                appCryptoBean = createAppCrypto(baseAck.pda);
                // createAppCrypto has already called the listener's onFailure when it returns
                // null, so the flow just stops.
                if (appCryptoBean == null) return;
                this.deviceName = baseAck.dn;
                this.appPublicKey = HexUtil.encodeHexStr(appCryptoBean.getAppPublicKey());
                this.appSecretText = HexUtil.encodeHexStr(appCryptoBean.getAppSecretText());
                // The hex app public key and secret are passed along with the device's pda and
                // dsign. The cloud's signature is what sendLoginCloudData then writes to the
                // device.
                requestDeviceInitTk(deviceName, model, baseAck.pda, baseAck.dsign, appPublicKey, appSecretText);
            } else {
                Ilog.i(TAG, "baseAck parseAckLoginPackData" + (int) baseAck.getState());
                notifyAuthFailure(BleErrorConst.EXC_ACK_LOGIN);
            }
            return;
        }
        // Reaching this point needs the code-3 step to have sent the cloud data; on success the
        // key made there is what finishLogin returns.
        if (isLoginSuccessAck) {
            BaseAck baseAck = ILBleMessage.parseAckLoginSuccessData(payload);
            if (!baseAck.isSuccess()) {
                notifyAuthFailure(BleErrorConst.EXC_ACK_LOGIN);
                return;
            }
            finishLogin();
        }
    }

    /**
     * Its failures go straight to the listener with extra code 1004 and not through
     * notifyAuthFailure. The connection stays up and the listener stays attached.
     */
    private void requestDeviceInitTk(String dn, String pk, String pda, String dsign, final String publicKey, final String secretText) {
        ILBleApi.getInstance().deviceInitTK(dn, pk, pda, dsign, publicKey, secretText,
                new ILCallback<TKResult>() {
                    @Override
                    public void onFailed(ILException errorInfo) {
                        Log.d(TAG, "getLMTKForCloud failed errorInfo: " + errorInfo.getMessage());
                        if (stateListener != null) {
                            stateListener.onFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode(), 1004));
                        }
                    }

                    @Override
                    public void onSuccess(TKResult result) {
                        cloudSignature = result.getCloudSignature();
                        if (TextUtils.isEmpty(cloudSignature)) {
                            Ilog.e(TAG, " CloudSignature nul , cloud check please");
                        }
                        // Empty keys or an empty signature are only logged; the cloud data is
                        // still written to the device.
                        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(secretText) || TextUtils.isEmpty(cloudSignature)) {
                            Ilog.e(TAG, "appPublicKey appSecretText appSecretText mCloudSignature  null,"
                                    + publicKey + ","
                                    + secretText
                                    + ", mCloudSignature");
                        }
                        sendLoginCloudData(publicKey, secretText, cloudSignature);
                    }
                });
    }

    /**
     * Packs the app key, app secret and cloud signature into one message. A write failure is
     * reported directly to the listener, without notifyAuthFailure's disconnect.
     */
    private void sendLoginCloudData(String appPublicKey, String appSecretText, String mCloudSignature) {
        byte[] loginResultData = ILBleMessage.createLoginCloudData(appPublicKey, appSecretText, mCloudSignature);
        WDReqMessage wdReqMessage = new WDReqMessage();
        wdReqMessage.payload = loginResultData;
        getWdConnection().asyncSendRequest(wdReqMessage, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                if (stateListener != null) {
                    stateListener.onFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
                }
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "sendLoginResultToDev onWriteSuccess "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + justWrite.length + " bytes");
            }
        });
    }

    /**
     * Writes the model and the device name from the code-3 ack back into deviceInfo. The listener
     * then receives the peripheral together with the crypto object for later encrypted traffic.
     */
    private void finishLogin() {
        deviceInfo.setModel(model);
        deviceInfo.setDeviceName(deviceName);
        peripheral.setExtData(deviceInfo);
        notifySuccess(peripheral, crypto);
    }

    /**
     * Does nothing once notifyAuthFailure has cleared the listener, so a late success after a
     * failure is not reported.
     */
    private void notifySuccess(ILBlePeripheral peripheral, ILBleCrypto crypto) {
        if (stateListener != null) {
            stateListener.onSuccess(peripheral, crypto);
        }
    }

    /**
     * The single exit for most failures. It sets errorCode, cancels the commit timeout, calls
     * onFailure at most once by clearing the listener afterwards, and disconnects the peripheral.
     */
    private void notifyAuthFailure(ILBleAuthException exception) {
        errorCode = exception.errorCode;
        // Cancelled before reporting, so the timeout cannot add a second failure for the same
        // attempt.
        handler.removeMessages(TIMEOUT_MSG_WHAT);
        Ilog.e(TAG, " notifyAuthStateFailure " + exception);
        if (stateListener != null) {
            stateListener.onFailure(exception);
            stateListener = null;
        }
        logout2();
    }

    /**
     * Disconnects only this peripheral and drops the ECDH pair. The crypto object is kept, but
     * isLogin still reads false once the connection is gone.
     */
    private void logout2() {
        Ilog.i(TAG, "logout()# WdConnection :" + getWdConnection());
        if (peripheral != null && getWdConnection() != null) {
            getWdConnection().disConnect(peripheral);
        }
        appCryptoBean = null;
    }

    // ========================= 注册流程 =============================================================================================


    private void subscribeRegisterNotify() {
        Ilog.d(TAG, " subscribeRegisterDevice()# called. ");
        WDReqMessage reqMessage = new WDReqMessage();
        // Bind-flow notifications go to handleBindAck. The bind request is written only after
        // subscribing succeeds.
        getWdConnection().subscribe(reqMessage, this::handleBindAck, new WDNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.d(TAG, "onCharacteristicChanged: " + HexUtil.printBytesToHexString(data));
            }

            @Override
            public void onNotifyFailure(BleException e) {
                notifyAuthFailure(new ILBleAuthException(e.getDescription(), e.getCode()));
            }

            @Override
            public void onSuccess() {
                Ilog.d(TAG, " subscribeRegisterDevice onSuccess()# callback");
                sendStartBind();
            }
        });
    }

    /**
     * Writes the request that opens binding; the device answers with the code-1 ack handled in
     * handleBindAck.
     */
    private void sendStartBind() {
        WDReqMessage wdReqMessage = new WDReqMessage();
        wdReqMessage.payload = ILBleMessage.createBindPackData();
        getWdConnection().asyncSendRequest(wdReqMessage, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "sendStartBindMsg onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "sendStartBindMsg onWriteSuccess "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }
        });
    }

    /**
     * Dispatches each device reply in the bind flow by ack code. Code 1 leads to getLMTK and the
     * commit write. Code 13 confirms the commit and leads to the change-crypto write. Code 2 leads
     * to the cloud LMTK confirmation. Code 14 follows bindResultAck and leads to the Wi-Fi check.
     * A failed ack of any kind reports the device's state byte as the error code.
     */
    private void handleBindAck(WDReqMessage reqMessage) {
        byte[] payload = reqMessage.payload;
        boolean isBindAck = DataStack.isCommonAck(payload, (byte) 12, (byte) 1);
        if (isBindAck) {
            BindDevACK bindDevACK = ILBleMessage.parseAckBindPackData(payload);
            Ilog.i(TAG, "bindDevACK:" + bindDevACK);
            if (!bindDevACK.isSuccess()) {
                notifyAuthFailure(new ILBleAuthException("device ack fail", bindDevACK.getState()));
                return;
            }
            this.deviceName = bindDevACK.dn;
            // model and deviceName are passed in this order and swapped into getLMTK's argument
            // order inside requestLmtkForCloud.
            requestLmtkForCloud(model, deviceName, bindDevACK.pda, bindDevACK.pdc, bindDevACK.dsign);
            return;
        }
        boolean changeCryptoAck = DataStack.isCommonAck(payload, (byte) 12, (byte) 2);
        if (changeCryptoAck) {
            Ilog.i(TAG, "changeCryptoAck:" + changeCryptoAck);
            BaseAck baseAck = ILBleMessage.parseAckChangeCryptoData(payload);
            if (!baseAck.isSuccess()) {
                notifyAuthFailure(new ILBleAuthException("device ack fail", baseAck.getState()));
                return;
            }

            // deviceName comes from the code-1 ack and model from extData; an empty one of either
            // means the cloud confirmation cannot name the device.
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(model)) {
                notifyAuthFailure(BleErrorConst.EXC_PK_DN_NULL);
                return;
            }
            confirmLmtk(deviceName, model);
            return;
        }
        boolean devCommitAck = DataStack.isCommonAck(payload, (byte) 12, (byte) 13);

        if (devCommitAck) {
            BaseAck ack = ILBleMessage.parseACKDeviceCommitSuccess(payload);
            Ilog.e(TAG, " devCommitAck： " + ack.toString());
            if (!ack.isSuccess()) {
                notifyAuthFailure(new ILBleAuthException("device ack fail", ack.getState()));
                return;
            }
            // 取消超时，避免设备状态重复收到状态
            handler.removeMessages(TIMEOUT_MSG_WHAT);
            // A failure with errorCode 2 recorded before this ack ends the flow here without
            // sending the change-crypto message.
            if (errorCode == 2) {
                return;
            }

            // 2406 is reported before the change-crypto write, right after the commit was
            // acknowledged.
            notifyState(2406);
            // lmtkResult is set in requestLmtkForCloud before the commit is written, which is what
            // makes this ack possible.
            String cloudPublicKey = lmtkResult.getCloudPublicKey();
            String secretText = lmtkResult.getCloudSecretText();
            String cloudSignature = lmtkResult.getCloudSignature();

            sendChangeBindCrypto(appPublicKey, appSecretText, cloudPublicKey, secretText, cloudSignature);
            return;
        }
        boolean isBindSuccess = DataStack.isCommonAck(payload, (byte) 12, (byte) 14);
        if (isBindSuccess) {
            BaseAck baseAck = ILBleMessage.parseBindSuccess(payload);
            Ilog.d(TAG, " ackDeviceSuccess ack . " + baseAck.toString());
            if (!baseAck.isSuccess()) {
                notifyAuthFailure(new ILBleAuthException("device ack fail", baseAck.getState()));
                return;
            }
            // App 通知设备配网
            // 需要判断 设备 需要配网的 情况
            IBleWifiConfigHelper helper = new ILBleWifiConfigHelper();
            // The helper is given the crypto object from the bind exchange. onDeviceNeedWifi
            // receives its result.
            helper.init(BaseApp.getContext(), crypto);
            helper.deviceNeedWifi(this::onDeviceNeedWifi);
        }
    }

    /**
     * Combines the app's key material with the cloud's LMTK key, secret text and signature into
     * one message. The device answers with the code-2 ack.
     */
    private void sendChangeBindCrypto(String appPublicKey, String appSecretText,
                                      String cloudPublicKey, String secretText, String cloudSignature) {
        byte[] changeData = ILBleMessage.createBindCryptoData(appPublicKey, appSecretText, cloudPublicKey, secretText, cloudSignature);
        HexUtil.printBytesToHexString(changeData);
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = changeData;

        Log.i(TAG, "sendChangeBindCryptoMsg " + changeData.length + " bytes");
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "sendChangeBindCryptoMsg onWriteSuccess "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + justWrite.length + " bytes");
            }
        });
    }

    /**
     * 向云端确认 LMTK
     */
    private void confirmLmtk(String deviceName, String model) {
        // On success the listener gets the peripheral and crypto through onSuccess. The returned
        // string is only logged. Failures carry extra code 1003.
        ILBleApi.getInstance().lmtkConfirm(deviceName, model, new ILCallback<String>() {
            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(TAG, "lmtkConfirm failed errorInfo : " + errorInfo.getMessage());
                notifyAuthFailure(
                        new ILBleAuthException(errorInfo.getMessage()
                                , errorInfo.getCode()
                                , 1003));
            }

            @Override
            public void onSuccess(String secretText) {
                Log.d(TAG, "onSuccess: " + secretText);
                // release may have run while the cloud call was pending; in that case the result
                // is dropped without any callback.
                if (deviceInfo == null || peripheral == null) {
                    return;
                }
                deviceInfo.setDeviceName(deviceName);
                peripheral.setExtData(deviceInfo);
                notifySuccess(peripheral, crypto);
            }
        });
    }

    /**
     * 绑定成功 通知设备
     *
     * @param success 绑定标识
     */
    private void sendBindSuccess(boolean success) {
        // appPublicKey comes from requestLmtkForCloud, so this needs the registration flow to have
        // run on this instance first.
        byte[] bBindLmtkSuccess = ILBleMessage.createSendBindSuccessMsg(success, appPublicKey);
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = bBindLmtkSuccess;
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "sendDeviceBindSuccess onWriteSuccess "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }
        });
    }


    /**
     * A fresh ECDH pair is made from the device's pda for every bind ack. The hex key and secret
     * are stored for the later change-crypto and bind-success messages. A cloud failure carries
     * extra code 1002.
     */
    private void requestLmtkForCloud(String model, String deviceName, String pda, String pdc, String dsign) {
        appCryptoBean = createAppCrypto(pda);
        if (appCryptoBean == null) return;
        appPublicKey = HexUtil.encodeHexStr(appCryptoBean.getAppPublicKey());
        appSecretText = HexUtil.encodeHexStr(appCryptoBean.getAppSecretText());
        Ilog.i(TAG, " getLMTKForCloud()# called. ");
        ILBleApi.getInstance().getLMTK(deviceName, model, pda, pdc, dsign, appPublicKey, appSecretText,
                new ILCallback<LMTKResult>() {
                    @Override
                    public void onFailed(ILException errorInfo) {
                        notifyAuthFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode(), 1002));
                    }

                    @Override
                    public void onSuccess(LMTKResult result) {
                        lmtkResult = result;
                        // The commit is written only after the LMTK result is stored, because the
                        // code-13 ack reads it.
                        sendDeviceCommit(TIMEOUT_MS);
                    }
                });
    }


    /**
     * The write may arrive in chunks, and onWriteSuccess runs per chunk. Only the last one, where
     * current equals total, reports 2402 and arms the timeout; with total 3, chunks 1 and 2 return
     * early and chunk 3 arms it.
     */
    private void sendDeviceCommit(int waitTimeoutMS) {
        byte[] textBytes = ILBleMessage.createSendCommit();
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = textBytes;

        Ilog.i(TAG, "sendDeviceCommit " + HexUtil.printBytesToHexString(textBytes));
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.i(TAG, "sendDeviceCommit onWriteSuccess "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
                if (current != total) {
                    return;
                }
                Ilog.i(TAG, "sendDeviceCommit finish "
                        + " , current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
                notifyState(2402);
                // 接收设备端对密钥的验证结果
                handler.removeMessages(TIMEOUT_MSG_WHAT);
                // Any earlier timeout is removed first so only one is pending. Unless the code-13
                // ack cancels it, the handler reports EXC_WAIT_DEV_COMMIT_TIMEOUT after
                // waitTimeoutMS.
                handler.sendEmptyMessageDelayed(TIMEOUT_MSG_WHAT, waitTimeoutMS);
            }
        });
    }

    private void onDeviceNeedWifi(WDReqMessage req) {
        Ilog.i(TAG, "disConnect()# deviceNeedWifi callback called. ");
        // A non-zero code from the helper becomes the failure's error code. With zero, cbContext
        // is cast to WifiStateAck and passed to the provider listener.
        if (req.code != 0) {
            notifyAuthFailure(new ILBleAuthException("device ack fail", req.code));
            return;
        }
        notifyComplete((WifiStateAck) req.cbContext);
    }

    /**
     * Goes to the listener given to bindResultAck; without one the result is dropped.
     */
    private void notifyComplete(Object object) {
        if (providerListener != null) {
            providerListener.onComplete(object);
        }
    }

    /**
     * Resets crypto and the pair before building new ones, so a failed attempt leaves both null.
     * Then isLogin is false and the caller sees null.
     */
    private ILBleCrypto.AppCryptoBean createAppCrypto(String pda) {
        crypto = null;
        appCryptoBean = null;
        try {
            crypto = new ILBleCrypto();
            appCryptoBean = crypto.appCreateECDHPair(pda);
        } catch (InvalidKeyException
                | NoSuchAlgorithmException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidAlgorithmParameterException
                | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // Checked exceptions from key creation are printed and turned into EXC_AUTH_CRYPTO_CREATE,
        // sent directly to the listener. There is no disconnect, and the listener stays attached.
        if (appCryptoBean == null && stateListener != null) {
            stateListener.onFailure(BleErrorConst.EXC_AUTH_CRYPTO_CREATE);
        }
        return appCryptoBean;
    }

}
