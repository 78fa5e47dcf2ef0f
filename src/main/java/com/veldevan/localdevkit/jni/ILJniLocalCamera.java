/*
 * Wraps a native camera client behind a process-wide singleton: the constructor gets a native
 * handle and starts a worker HandlerThread, and every native call is given that handle. Outgoing
 * JSON commands and media reach native code on the worker thread. A command sent with an
 * ILResponse waits in mCmdArray under its JSON id until a reply with the same id arrives. Native
 * code calls onJniServerEvent, onJniClientMsgCallback and onJniClientMedia, which update the
 * connection flags and fan out to the state, receive and media listeners. A token request from the
 * device is answered automatically.
 */
package com.veldevan.localdevkit.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.BaseTcpAck;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILMediaInfo;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.utils.ILLocalCameraUtils;
import com.fentaria.loglib.Ilog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class ILJniLocalCamera {

    private static final String TAG = "ILJniLocalCamera";

    /**
     * 局域网 摄像头 默认 ip
     */
    public static final String DEFAULT_DEVICE_IP = "192.168.14.1";

    /**
     * Sent as the token field of the automatic reply to a device token request.
     */
    public static final String DEFAULT_DEVICE_TOKEN = "222222";

    /**
     * Default value of password below.
     */
    public static final String DEFAULT_SDK_DEVICE_TOKEN = "11111111";

    /** Where the camera answers and its password: the defaults unless set (a test sets this machine). */
    public static String host = DEFAULT_DEVICE_IP;
    public static String password = DEFAULT_SDK_DEVICE_TOKEN;

    /**
     * type 登录关闭事件
     **/
    public static final int CLI_CAM_EVT_CLOSED = 0;
    /**
     * 正在连接
     **/
    public static final int CLI_CAM_EVT_CONNECTING = 1;
    /**
     * 正在登录
     **/
    public static final int CLI_CAM_EVT_LOGINING = 2;
    /**
     * 已经连接
     **/
    public static final int CLI_CAM_EVT_CONNECTED = 3;
    /**
     * 已经断开
     **/
    public static final int CLI_CAM_EVT_DISCONNECTED = 4;
    /**
     * 登录失败
     **/
    public static final int CLI_CAM_EVT_LOGIN_FAILED = 11;
    /**
     * 缓存 命令
     */
    private final SparseArray<ILResponse> mCmdArray = new SparseArray<>();
    /**
     * 是否已经连接 标识
     */
    private volatile boolean isConnect;

    /**
     * 是否正在连接 标识
     */
    private volatile boolean isConnecting;
    /**
     * Only one media listener is kept: setOnClientMediaListener replaces it, and setting null
     * stops frame delivery.
     */
    private IClientMediaListener clientMediaListener;
    /**
     * Started once by initialP2PThread. Its Looper backs workerHandler, so native send, sendMedia,
     * disConnect and release calls run one at a time, in posting order.
     */
    HandlerThread workerThread;
    Handler workerHandler;
    /**
     * Null until the first register or unregister call; every notify method checks for null first.
     */
    private List<IServerStateCallback> mServerStateCallbackList;

    private List<IReceiveListener> onReceiveListenerList;
    /**
     * Created on the first frame and refilled for each later one, so listeners receive this same
     * instance every time.
     */
    private ILMediaInfo mediaInfo;
    /**
     * Handle returned by native_create. Every native method takes it to reach this instance's
     * native client, and it stays fixed for the life of the instance.
     */
    private final long self;


    /**
     * Runs the native connect on the caller's thread, not the worker, while holding this
     * instance's lock. A return of 0 while already connected means nothing was done, and a
     * negative result is only logged. isConnect turns true only later, when native code reports
     * CLI_CAM_EVT_CONNECTED through onJniServerEvent. Until that event, a disconnect event,
     * disConnect or release, isConnecting stays true.
     */
    public synchronized int clientConnect(String ip, String deviceToken, String sdkToken) {
        if (isAlreadyConnect()) {
            Log.d(TAG, " clientConnect 已经连接上了.");
            return 0;
        }
        int result;
        isConnecting = true;
        Ilog.d(TAG, "camera client start connect");
        result = connect(ip, deviceToken, sdkToken, self);
        Log.d(TAG, "camera client connect： " + result);
        if (result < 0) {
            Log.e(TAG, "connect: fail  " + result);
        }
        return result;
    }

    /**
     * Needs both flags: connected, and not in the middle of a connect. It is therefore false
     * between clientConnect and the connected event.
     */
    public synchronized boolean isAlreadyConnect() {
        return isConnect() && !isConnecting();
    }

    /**
     * Receives connection changes. onConnected comes for event 3; onDisConnected comes for event
     * 4, disConnect and release; onEvent gets every other event code.
     */
    public interface IServerStateCallback {
        /**
         * 服务端 相关事件
         *
         * @param evtId
         */
        void onEvent(int evtId);

        /**
         * 连接成功
         */
        void onConnected();

        /***
         * 断开
         * @param e
         */
        void onDisConnected(Exception e);
    }

    /**
     * Gets the raw bytes of every message passed to onJniClientMsgCallback, wrapped in an
     * ILClientMessage. It runs on the main thread, after any matching ILResponse.
     */
    public interface IReceiveListener {
        void onReceiveMessage(ILClientMessage clientMessage);
    }

    /**
     * Called for each frame on whatever thread native code uses to call onJniClientMedia.
     */
    public interface IClientMediaListener {
        void onClientMedia(ILMediaInfo mediaInfo);

    }

    private static volatile ILJniLocalCamera mInstance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads. Once release has run on the worker thread, mInstance is null, and the next call
     * builds a new instance with a new native handle and worker thread.
     */
    public static ILJniLocalCamera getInstance() {
        if (mInstance == null) {
            synchronized (ILJniLocalCamera.class) {
                if (mInstance == null) {
                    mInstance = new ILJniLocalCamera();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param msg
     */
    public void sendMsg(String msg) {
        // Posted rather than called directly, so native sends run on the worker thread in posting
        // order. The call returns before the message goes out.
        workerHandler.post(() -> {
            send(msg, self);
        });
    }

    /**
     * @return 返回 上次 连接 是否是 正在连接中 标识
     */
    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * @return 上次 操作后 是否是已连接标识
     */
    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Returns at once; the work runs on the worker thread. The native return code goes into the
     * ILException given to onDisConnected, with 0 meaning success. Pending ILResponse entries are
     * dropped without any callback. The flags are cleared only after the callbacks, so isConnect
     * still holds its old value inside onDisConnected.
     */
    public synchronized void disConnect() {
        workerHandler.post(() -> {
            int retCode = disConnect(self);
            if (retCode == 0) {
                doNotifyDisConnected(new ILException(retCode, "disConnect success !"));
            } else {
                doNotifyDisConnected(new ILException(retCode, "disConnect failed !"));
            }
            synchronized (mCmdArray) {
                mCmdArray.clear();
            }
            isConnecting = false;
            isConnect = false;
        });
    }

    /**
     * Runs on the worker thread in this order: drop receive listeners, clear the flags, notify
     * state callbacks with an IOException, drop them, release the native handle, drop pending
     * responses, and forget the singleton. State callbacks are told before being cleared, so they
     * hear of the teardown. Calls on the old instance afterwards still pass the released handle.
     */
    public synchronized void release() {
        workerHandler.post(() -> {
            if (onReceiveListenerList != null) {
                onReceiveListenerList.clear();
            }
            isConnect = false;
            isConnecting = false;
            doNotifyDisConnected(new IOException());
            if (mServerStateCallbackList != null) {
                mServerStateCallbackList.clear();
            }
            release(self);
            synchronized (mCmdArray) {
                mCmdArray.clear();
            }
            mInstance = null;
        });
    }

    /**
     * @param type       类型
     * @param headBuf    头部
     * @param contentBuf 数据
     */
    public void sendMediaMsg(int type, byte[] headBuf, byte[] contentBuf) {
        // Shares the worker queue with sendMsg, so media and commands keep their relative order.
        workerHandler.post(() -> {
            sendMedia(type, headBuf, contentBuf, self);
        });
    }

    /**
     * 注册接收服务端数据
     *
     * @param listener ReceiveListener
     */
    public void registerOnReceiveListener(IReceiveListener listener) {
        // Null is ignored, and the list is created on first use. Duplicates are found by reference
        // (==), so two distinct listeners that are equal are both kept.
        if (listener == null) {
            return;
        }
        if (onReceiveListenerList == null) {
            onReceiveListenerList = new LinkedList<>();
        }

        for (IReceiveListener item : onReceiveListenerList) {
            //同一句柄引用去重
            if (item != null) {
                if (item == listener) {
                    return;
                }
            }
        }

        Log.d(TAG, "registerOnReceiveListener: listener " + listener);
        onReceiveListenerList.add(listener);
    }

    /**
     * @param msg
     * @param responseListener
     */
    public void sendMsg(String msg, ILResponse responseListener) {
        // Registers the listener under the message's own id before sending, so a reply can find
        // it. org.json optInt gives 0 when id is missing or not a number, so such messages share
        // slot 0. Ids from ILLocalCameraUtils.getID are random in 100000..999999, so two pending
        // commands can collide; the later put then replaces the first listener, which is never
        // called. If msg is not valid JSON, no listener is stored but the message is still sent.
        Log.i(TAG, "req sendMsg: msg " + msg);

        if (responseListener != null) {

            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(msg);
                int id = jsonObject.optInt("id");

                synchronized (mCmdArray) {
                    ILResponse listener = mCmdArray.get(id);

                    if (listener != null) {
                        Ilog.e(TAG, "sendMsg: id 重复，考虑为id 重复bug  ");
                    }

                    mCmdArray.put(id, responseListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendMsg(msg);
    }

    /**
     * SDK 事件回调 JNI , 原生控制线程
     * 目前 主要是 服务端 消息回调   3 连接成功， 4 服务端 关闭通道
     *
     * @param evt
     */
    public void onJniServerEvent(int evt) {
        // Runs on the native thread and calls state callbacks right there, whereas messages are
        // moved to the main thread. Only events 3 and 4 change the flags. Every other code,
        // including 0, 1, 2 and 11, only reaches onEvent.
        Ilog.i(TAG, "sendMsg  收到服务端消息 event :" + evt);
        if (evt == CLI_CAM_EVT_CONNECTED) {//连接成功
            isConnect = true;
            isConnecting = false;
            doNotifyConnected();
        } else if (evt == CLI_CAM_EVT_DISCONNECTED) {//关闭连接
            isConnect = false;
            isConnecting = false;
            // Passes null, whereas disConnect passes an ILException and release an IOException, so
            // callbacks can tell the cases apart.
            doNotifyDisConnected(null);
        } else { //其他事件
            doNotifyEvent(evt);
        }
    }

    /**
     * SDK 消息回调 JNI , 原生控制线程
     * 大部分 都是 直接 响应者 回调，这种 是 接收 服务端 主动推送，或者没有绑定响应者 的相关消息，由业务层 自己处理
     */
    public void onJniClientMsgCallback(byte[] msg) {

        if (msg == null) {
            return;
        }
        Log.d(TAG, "sendMsg resp 收到服务消息 msg :" + new String(msg));

        // msg is captured by the lambda, and parsing plus every listener call happen later on the
        // main thread.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {

            BaseTcpAck response = ILLocalAVAPIs.parseAckPackDataJson(msg, 0);

            Ilog.d(TAG, "sendMsg resp 收到服务消息--------- msg :" + response.toString());

            int id = response.getId();

            ILResponse listener;
            // Only the lookup is locked; the listener runs with the lock released.
            synchronized (mCmdArray) {
                listener = mCmdArray.get(id);
            }

            if (listener != null) {
                // On success the listener gets the data object re-encoded as UTF-8 bytes, or
                // length 0 and a null buffer when there is none. On failure it gets only the state
                // code.
                if (response.isSuccess()) {

                    org.json.JSONObject dataJson = response.getDataJson();

                    byte[] buffer = null;

                    if (dataJson != null) {
                        buffer = dataJson.toString().getBytes(StandardCharsets.UTF_8);
                    }

                    listener.onResponse(buffer == null ? 0 : buffer.length, buffer);
                } else {
                    listener.onResult(response.getState());
                }
                synchronized (mCmdArray) {
                    // Removed after the callback, so each id answers one request. A reply whose id
                    // has no entry goes straight to the steps below.
                    mCmdArray.remove(id);
                }
            }
            // Every message, matched or not, is checked for a device request and then passed raw
            // to receive listeners. A reply can therefore reach both its ILResponse and the
            // receive listeners.
            doSendInitDevData(response);
            doOnReceiveMessage(new ILClientMessage(1, msg, null));
        });
    }
    /**
     * 做一次 服务端推送消息处理，
     *
     * @param response
     */
    private void doSendInitDevData(BaseTcpAck response) {
        // Only a token request triggers anything. The reply reuses the request's id and carries
        // cmd TOKEN_RESP, code 0 and message ok. Under result it holds the UTC time in seconds,
        // DEFAULT_DEVICE_TOKEN and the default zone id. It is sent with its own ILResponse, which
        // waits in mCmdArray under that same id and only logs what comes back.
        int cmd = response.getCmd();
        switch (cmd) {
            case CMDs.WIFI_DIRECT_CMD_TOKEN_REQ: {
                String timeZone = TimeZone.getDefault().getID();
                // Epoch milliseconds do not depend on the calendar's zone. Integer division below
                // drops the remainder, so 1,234,567 ms becomes 1234 s.
                long currentUtcTimeMilli = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime();
                JSONObject dataJson = new JSONObject();
                dataJson.put("time", ((currentUtcTimeMilli / 1000)));
                dataJson.put("token", DEFAULT_DEVICE_TOKEN);
                dataJson.put("timeZone", timeZone);
                //构建数据
                JSON packCommandDataJson = ILLocalCameraUtils.createPackRespDataJson(response.getId(), CMDs.WIFI_DIRECT_CMD_TOKEN_RESP, dataJson);
                Log.i(TAG, "doSendInitDevData: packCommandDataJson.toString() " + packCommandDataJson.toString());
                sendMsg(packCommandDataJson.toString(), new ILResponse() {
                    @Override
                    public void onResponse(int length, byte[] buffer) {
                        if (buffer == null) {
                            return;
                        }
                        Log.i(TAG, "WIFI_DIRECT_CMD_TOKEN_RESP: onResponse() data" + new String(buffer));
                    }

                    @Override
                    public void onResult(int result) {
                        Log.i(TAG, "WIFI_DIRECT_CMD_TOKEN_RESP: onResult error: " + result);
                    }
                });

            }
            default: {
                //do nothing...
                break;
            }
        }
    }

    /**
     * @param clientMediaListener SDK 视频回调 JNI , 原生控制线程
     */
    public void setOnClientMediaListener(IClientMediaListener clientMediaListener) {
        this.clientMediaListener = clientMediaListener;
    }


    /**
     * 注册服务端事件
     *
     * @param serverListener
     */
    public void registerOnServerStateCallback(IServerStateCallback serverListener) {
        // Same rules as registerOnReceiveListener: null is ignored, the list is created on first
        // use, and duplicates are found by reference.
        if (serverListener == null) {
            return;
        }

        if (mServerStateCallbackList == null) {
            mServerStateCallbackList = new LinkedList<>();
        }

        for (IServerStateCallback item : mServerStateCallbackList) {
            //同一句柄引用去重
            if (item != null) {
                if (item == serverListener) {
                    return;
                }
            }
        }
        Log.d(TAG, "registerOnServerStateCallback: listener " + serverListener);
        mServerStateCallbackList.add(serverListener);
    }

    /**
     * 取消注册
     *
     * @param serverListener
     */
    public void unRegisterOnServerStateCallback(IServerStateCallback serverListener) {
        // Called before any registration, it only creates the empty list. Just the first matching
        // entry is removed, and the return right after the removal keeps the for-each iterator
        // from advancing over the changed list.
        if (serverListener == null) {
            return;
        }

        if (mServerStateCallbackList == null) {
            mServerStateCallbackList = new LinkedList<>();
            return;
        }
        for (IServerStateCallback item : mServerStateCallbackList) {
            if (item != null) {
                if (item == serverListener) {
                    mServerStateCallbackList.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * 取消注册
     *
     * @param receiveListener
     */
    public void unRegisterReceiveListener(IReceiveListener receiveListener) {
        // Same removal rules as unRegisterOnServerStateCallback.
        if (receiveListener == null) {
            return;
        }

        if (onReceiveListenerList == null) {
            onReceiveListenerList = new LinkedList<>();
            return;
        }
        for (IReceiveListener item : onReceiveListenerList) {
            //同一句柄引用去重
            if (item != null) {
                if (item == receiveListener) {
                    onReceiveListenerList.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * The native handle is created first, then the worker thread, and both exist before
     * getInstance returns, so the send methods can post straight away.
     */
    private ILJniLocalCamera() {
        self = native_create();
        initialP2PThread();
    }

    /**
     * Repeated calls reuse the existing thread and handler instead of making new ones.
     */
    private synchronized void initialP2PThread() {
        if (workerThread == null) {
            this.workerThread = new HandlerThread("LocalClient_");
            workerThread.start();
        }
        if (workerHandler != null) {
            return;
        }
        this.workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Iterates a copy of the list, so a callback may register or unregister during notification
     * without a ConcurrentModificationException.
     */
    private void doNotifyConnected() {

        if (mServerStateCallbackList != null && mServerStateCallbackList.size() > 0) {
            for (IServerStateCallback item : new ArrayList<>(mServerStateCallbackList)) {
                if (item != null) {
                    item.onConnected();
                    Log.d(TAG, "doNotify: doNotifyConnected " + item);
                }
            }
        }
    }

    /**
     * Same copy-before-iterate as doNotifyConnected.
     */
    private void doNotifyEvent(int evt) {
        if (mServerStateCallbackList != null && mServerStateCallbackList.size() > 0) {
            for (IServerStateCallback item : new ArrayList<>(mServerStateCallbackList)) {
                if (item != null) {
                    Log.d(TAG, "doNotify: doNotifyEvent listener: " + item + " ,code: " + evt);
                    item.onEvent(evt);
                }
            }
        }
    }

    /**
     * Same copy-before-iterate. e is null when native code reported the disconnect.
     */
    private void doNotifyDisConnected(@Nullable Exception e) {

        if (mServerStateCallbackList != null && mServerStateCallbackList.size() > 0) {
            for (IServerStateCallback item : new ArrayList<>(mServerStateCallbackList)) {
                if (item != null) {
                    item.onDisConnected(e);
                    Log.d(TAG, "doNotify: doNotifyConnected listener: " + item
                            + " ,exception: " + e);
                }
            }
        }
    }


    private void doNotifyReceiveClientMedia(ILMediaInfo mediaInfo) {
        if (clientMediaListener != null) {
            clientMediaListener.onClientMedia(mediaInfo);
        }
    }

    /***
     * sdk 收到服务端消息 回调监听
     */
    private void doOnReceiveMessage(@Nullable ILClientMessage message) {
        // Called on the main thread from onJniClientMsgCallback, with the raw message bytes and
        // type 1.
        if (onReceiveListenerList != null && onReceiveListenerList.size() > 0) {
            for (IReceiveListener item : onReceiveListenerList) {
                if (item != null) {
                    item.onReceiveMessage(message);
                    Log.d(TAG, "onReceiveMessage listener: " + item + " ,message: " + message);
                }
            }
        }
    }

    /**
     * JNI 实现 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
     */

    /**
     * 回调 音视频 数据
     *
     * @param frameIndex
     * @param frameType
     * @param frameInfo
     * @param frameInfoLength
     * @param data
     * @param dataLength
     */
    public void onJniClientMedia(int frameIndex, int frameType, byte[] frameInfo, int frameInfoLength, byte[] data, int dataLength) {
        // Lazily created once, so the listener gets the same object reference for every frame.
        if (mediaInfo == null) {
            mediaInfo = new ILMediaInfo();
        }
        mediaInfo.setFrameIndex(frameIndex)
                .setFrameType(frameType)
                .setFrameInfo(frameInfo)
                .setInfoLen(frameInfoLength)
                .setData(data)
                .setDataLen(dataLength);
        doNotifyReceiveClientMedia(mediaInfo);
    }

    //~~~~~~~~~~~~~~~~~~~~~~~ jni start ~~~~~~~~~~~~~~~~~

    private native long native_create();

    /**
     * Every native call takes self, the handle from native_create.
     */
    private native void send(String msg, long self);

    private native void sendMedia(int type, byte[] header, byte[] data, long self);

    private native void release(long self);

    /**
     * clientConnect treats a negative return as failure.
     */
    private native int connect(String ip, String deviceToken, String sdkToken, long self);

    /**
     * disConnect treats a return of 0 as success.
     */
    private native int disConnect(long self);

    //~~~~~~~~~~~~~ jni end ~~~~~~~~~~~~~~~~~

    static {
        // Runs when the class loads, before native_create in the constructor, so the native
        // methods are bound before first use.
        System.loadLibrary("camera_sdk");
    }
}
