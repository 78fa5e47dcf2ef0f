/*
 * Runs BLE Wi-Fi provisioning and Wi-Fi state polling for one peripheral over an IWDConnection
 * obtained in init, which must run first. configWifiBleHelper subscribes to config acks and sends
 * the WifiInfo only once that subscription succeeds; the acks then reach configListener through
 * the handler. deviceNeedWifi reuses the peripheral stored by configWifiBleHelper, subscribes to
 * state acks and then polls the device every 2 s. Polling stops on the first matching ack, a write
 * failure or the retry limit. sendCount and the queued MSG_QUERY_STATE message are the state
 * shared by the poll, the ack handler and the write callback.
 */
package com.veldevan.link.telvelia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILBleMessage;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.BaseAck;
import com.veldevan.link.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.callback.WDMsgListener;
import com.veldevan.link.telvelia.callback.WDNotifyCallback;
import com.veldevan.link.telvelia.callback.WDWriteListener;
import com.veldevan.link.telvelia.datapackage.DataStack;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;

public class ILBleWifiConfigHelper implements IBleWifiConfigHelper {

    private static final String TAG = "IMIBleWifiConfigHelperTest";

    /**
     * Set by configWifiBleHelper and receives config results and subscription failures;
     * notifyConfigOnFailure checks it for null, while the handler calls it directly.
     */
    private IBleWifiConfigHelper.IBleWifiConfigListener configListener;

    /**
     * Upper bound for the counter that gates rescheduling of the state poll. Once sendCount
     * reaches it, one more query is still sent, and the check queued after it reports a timeout.
     */
    private static final int MAX_SEND_COUNT = 6;

    private static final int MSG_LOAD_STATE = 100;

    private static final int MSG_LOAD_ERROR = 101;


    private static final int MSG_SUCCESS_CONFIG = 102;

    private static final int MSG_SUCCESS_NOTIFY = 103;


    private static final int MSG_QUERY_STATE = 104;


    /**
     * Set by init; every send and subscribe in this class goes through it.
     */
    private IWDConnection connection;

    private ILBleCrypto crypto;

    /**
     * Set by deviceNeedWifi; receives state acks, poll timeouts and write errors from the state
     * query.
     */
    private WDMsgListener msgListener;

    /**
     * Stored by configWifiBleHelper and read again by the connection check in deviceNeedWifi.
     */
    private ILBlePeripheral peripheral;
    /**
     * Number of polls sent since the last reset; it goes back to 0 on a matching state ack, a
     * write failure or a timeout.
     */
    private int sendCount = 0;
    private WifiInfo wifiInfo;

    /**
     * Built with the Handler(Callback) constructor, so messages are handled on the Looper of the
     * thread that creates this helper; write errors, config acks and poll ticks are posted here to
     * reach the listeners on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Ilog.i(TAG, "handleMessage(@  " + msg.toString());
            switch (msg.what) {
                case MSG_QUERY_STATE:
                    // After this reset nothing more is queued, so polling ends with a single
                    // ERROR_CODE_TIMEOUT report to msgListener.
                    if (sendCount >= MAX_SEND_COUNT) {
                        sendCount = 0;
                        WDReqMessage timeoutMsg = new WDReqMessage();
                        timeoutMsg.code = BleException.ERROR_CODE_TIMEOUT;
                        msgListener.onLoad(timeoutMsg);
                        break;
                    }
                    // Incremented before queryWifiState, so its log and its scheduling check both
                    // see the new count.
                    sendCount++;
                    queryWifiState();
                    break;
                case MSG_LOAD_STATE:
                case MSG_LOAD_ERROR:
                    msgListener.onLoad((WDReqMessage) msg.obj);
                    break;
                case MSG_SUCCESS_CONFIG:
                // Config and token acks, and also config write errors, arrive here; the listener
                // tells them apart by code and cbContext.
                case MSG_SUCCESS_NOTIFY:
                    configListener.onSuccess((WDReqMessage) msg.obj);
                    break;

            }
            return false;
        }
    });


    /**
     * 查询设备wifi状态
     */
    private void queryWifiState() {
        WDReqMessage reqMessage = new WDReqMessage();
        try {
            // If building the payload throws, the exception is only printed and the request is
            // still sent.
            reqMessage.payload = ILBleMessage.createGetWifiStatePackData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ilog.d(TAG, "sendGetWifiState: Count  " + sendCount);

        // The next poll is scheduled 2 s ahead before this write goes out. With MAX_SEND_COUNT 6,
        // counts 0 to 5 each queue a retry, so there are up to seven queries in all. The last
        // query queues a final check that reports a timeout if no ack has arrived.
        if (sendCount <= MAX_SEND_COUNT) {
            Message message = new Message();
            message.what = MSG_QUERY_STATE;
            boolean sendResult = handler.sendMessageDelayed(message, 2000);
            Ilog.d(TAG, "onWriteFailure: sendMessageCount  " + sendCount + " sendResult " + sendResult);
        }
        connection.asyncSendRequest(reqMessage, crypto, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException e) {
                // Resets the count and drops the pending poll, so no later tick or timeout follows
                // the reported error.
                sendCount = 0;
                handler.removeMessages(MSG_QUERY_STATE);
                Ilog.e(TAG, "sendGetWifiState onWriteFailure: " + e.toString());
                WDReqMessage msg = new WDReqMessage();
                msg.code = e.getCode();
                // Posted rather than called, so msgListener.onLoad runs on the handler's thread.
                handler.obtainMessage(MSG_LOAD_ERROR, msg).sendToTarget();
                Ilog.d(TAG, "onWriteFailure: sendMessageCount  " + sendCount);
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "onWriteSuccess: sendMsg:" + Arrays.toString(justWrite));
                Ilog.d(TAG, "onWriteSuccess: sendMessageCount  " + sendCount);
            }
        });
    }


    /**
     * 蓝牙配网
     *
     * @param info wifi信息
     */
    private void sendWifiInfo(WifiInfo info) {
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = ILBleMessage.createConfigWifiPackData(info);

        connection.asyncSendRequest(reqMessage, crypto, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException e) {
                Ilog.e(TAG, "sendGetWifiState onWriteFailure: " + e.toString());
                WDReqMessage msg = new WDReqMessage();
                msg.code = e.getCode();
                // A write failure is posted as MSG_SUCCESS_CONFIG, so it reaches
                // configListener.onSuccess carrying the BLE error in code.
                handler.obtainMessage(MSG_SUCCESS_CONFIG, msg).sendToTarget();
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Called with progress as current and total; only the call where they are equal,
                // the last one, is logged.
                if (total != current) {
                    return;
                }
                Ilog.i(TAG, "sendWifiInfo onWriteSuccess: ");
            }
        });
    }

    /**
     * 配网失败通知
     *
     * @param ilBleAuthException 异常
     */
    private void notifyConfigOnFailure(ILBleAuthException ilBleAuthException) {
        // With no listener set, the failure is only logged.
        if (configListener != null) {
            configListener.onFailure(ilBleAuthException);
        } else {
            Ilog.e(TAG, " notifyConfigOnFailure " + ilBleAuthException.toString());
        }

    }

    private void handleWifiStateAck(WDReqMessage responseMessage) {
        byte[] ack = responseMessage.payload;
        // Only payloads matching isCommonAck with 12 and 5 are handled; anything else is ignored
        // and polling continues.
        if (DataStack.isCommonAck(ack, (byte) 12, (byte) 5)) {
            WifiStateAck wifiStateAck = ILBleMessage.parseACKWifiStatePackData(ack);
            Ilog.d(TAG, "onLoad: wifiStateAck " + wifiStateAck.toString());
            WDReqMessage reqMessage = new WDReqMessage();
            // A matching ack ends polling whatever state it reports.
            sendCount = 0;
            handler.removeMessages(MSG_QUERY_STATE);
            // Success puts the parsed ack in cbContext; failure puts the device state in code.
            if (wifiStateAck.isSuccess()) {
                reqMessage.cbContext = wifiStateAck;
            } else {
                reqMessage.code = wifiStateAck.getState();
            }
            // Called directly rather than through the handler, so it runs on the thread that
            // invokes this response listener.
            msgListener.onLoad(reqMessage);
        }
    }

    /**
     * requestMessage is the single message created in subscribeConfigWifi and shared by every ack
     * on that subscription, so cbContext and code set by an earlier ack stay on it for later ones.
     */
    private void handleConfigWifiAck(WDReqMessage requestMessage, WDReqMessage responseMessage) {
        byte[] ack = responseMessage.payload;
        Ilog.i(TAG, "onLoad: configWifiPackData " + HexUtil.printBytesToHexString(ack));
        // Acks matching 12/6 and 12/7 use different parsers but both post MSG_SUCCESS_NOTIFY; any
        // other payload is dropped.
        if (DataStack.isCommonAck(ack, (byte) 12, (byte) 6)) {
            // 设置WIFI
            BaseAck baseAck = ILBleMessage.parseAckConfigWifiPackData(ack);
            if (baseAck.isSuccess()) {
                requestMessage.cbContext = baseAck;
            } else {
                requestMessage.code = baseAck.getState();
            }
            handler.obtainMessage(MSG_SUCCESS_NOTIFY, requestMessage).sendToTarget();
        } else if (DataStack.isCommonAck(ack, (byte) 12, (byte) 7)) {
            // 接收通知
            NotifyTokenDevACK notifyTokenDevACK = ILBleMessage.parseAckTokenPackData(ack);
            Ilog.d(TAG, "onLoad: notifyToken " + notifyTokenDevACK.toString());
            if (notifyTokenDevACK.isSuccess()) {
                requestMessage.cbContext = notifyTokenDevACK;
            } else {
                requestMessage.code = notifyTokenDevACK.getState();
            }
            handler.obtainMessage(MSG_SUCCESS_NOTIFY, requestMessage).sendToTarget();
        }
    }


    /**
     * 订阅配网进度
     */
    private void subscribeWifiState() {
        WDReqMessage reqMessage = new WDReqMessage();
        // Polling starts only from onSuccess, after the subscription is in place; a subscribe
        // failure goes to configListener, not msgListener.
        connection.subscribe(reqMessage, crypto, this::handleWifiStateAck, new WDNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                Ilog.d(TAG, "onCharacteristicChanged: " + Arrays.toString(data));
            }

            @Override
            public void onNotifyFailure(BleException e) {
                notifyConfigOnFailure(new ILBleAuthException(e.getDescription(), e.getCode()));

            }

            @Override
            public void onSuccess() {
                queryWifiState();
            }
        });
    }


    /**
     * 订阅配网
     *
     * @param info wifi信息
     */
    private void subscribeConfigWifi(WifiInfo info) {
        WDReqMessage msg = new WDReqMessage();
        // The lambda captures msg, so every ack on this subscription fills the same message; the
        // WifiInfo is written only once subscribing succeeds.
        connection.subscribe(msg, crypto, responseMessage -> handleConfigWifiAck(msg, responseMessage), new WDNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                Ilog.d(TAG, "subscribeConfigWifi onCharacteristicChanged: " + Arrays.toString(data));
            }

            @Override
            public void onNotifyFailure(BleException e) {
                notifyConfigOnFailure(new ILBleAuthException(e.getDescription(), e.getCode()));
            }

            @Override
            public void onSuccess() {
                sendWifiInfo(info);
            }
        });
    }

    @Override
    public void configWifiBleHelper(ILBlePeripheral mPeripheral, WifiInfo wifiInfo, IBleWifiConfigListener listener) {
        this.configListener = listener;
        this.wifiInfo = wifiInfo;
        peripheral = mPeripheral;
        boolean isConnect = connection.isConnect(peripheral);
        Ilog.i(TAG, " connect " + isConnect);
        if (isConnect) {
            subscribeConfigWifi(wifiInfo);
        } else {
            // When not connected it fails at once on the caller's thread with
            // EXC_ERROR_BLE_NOT_LOGIN, and nothing is subscribed or sent.
            listener.onFailure(BleErrorConst.EXC_ERROR_BLE_NOT_LOGIN);
        }
    }


    @Override
    public void deviceNeedWifi(WDMsgListener listener) {
        this.msgListener = listener;
        if (connection.isConnect(peripheral)) {
            subscribeWifiState();
        } else {
            WDReqMessage reqMessage = new WDReqMessage();
            reqMessage.code = -102;
            listener.onLoad(reqMessage);
        }
    }

    @Override
    public void init(Context context, ILBleCrypto crypto) {
        connection = ILWDManager.getInstance().getWDConnection(context);
        this.crypto = crypto;
    }

}
