/*
 * Abstract camera client that turns connect, disconnect, start, pause, resume, stop and IO-control
 * requests into messages for one background HandlerThread, so they run one at a time in the order
 * they were sent. All listener notifications (connection events, progress, errors, audio and video
 * start or stop) are posted to the main looper. clientState is shared between the worker, the main
 * thread and callers, and decides whether connect, start, pause and stop do any work. initClient
 * must run before any request, because requests are silently dropped while the handler is null.
 * unInitClient later tears everything down on the main thread after a delay.
 */
package com.veldevan.localdevkit.client.camea;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.veldevan.localdevkit.client.ILClientListener;
import com.veldevan.localdevkit.client.ILCommClient.Channel;
import com.veldevan.localdevkit.client.ILImiClient;
import com.veldevan.localdevkit.client.bean.ILClientInfo;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILPwdKey;

import java.util.HashSet;
import java.util.Set;

/**
 * 一个客户端，将连接、断开回调改成同步回调。然后在异步线程执行，而不是由调用线程执行。
 * 事件回调由UI线程回调回去
 * 将所有的事件加入到消息队列，而不是直接执行。
 * 这样的好处是消息顺序是OK的
 */
public abstract class ILSyncCameraClient implements ILImiClient {

    private final String TAG = ILSyncCameraClient.class.getSimpleName();

    /**
     * 不做任何操作
     */
    public final static int AV_STATE_IDLE = 0;

    // 暂停音视频
    public final static int AV_STATE_PAUSE = 1000 + 1;
    // 继续音视频
    public final static int AV_STATE_RESUME = 1000 + 2;

    /**
     * Message codes for the worker handler. MSG_LAST bounds the loop in removePendingMessages,
     * which covers codes 0 to 9, so MSG_START_AV (11) is cleared only by the
     * removeCallbacksAndMessages(null) that follows it.
     */
    private final static int MSG_CONNECT = 1;
    private final static int MSG_DISCONNECT = 2;
    private final static int MSG_IO_REQ_RDT = 3;
    private final static int MSG_IO_REQ_CTRL = 4;
    private final static int MSG_START = 5;
    private final static int MSG_PAUSE = 6;
    public static final int MSG_RESUME = 7;
    private final static int MSG_STOP = 8;
    private final static int MSG_RELEASE = 9;
    private final static int MSG_LAST = 10;
    public final static int MSG_START_AV = 11;


    /**
     * Event type passed to onClientEvent with progressBundle, whose "progress" key holds a
     * percentage: 0 on reconnect, then 50, 60 and 99 during start or resume.
     */
    public final static int PROGRESS_TYPE = 100;


    /**
     * Created lazily in initialP2PThread and set back to null in releaseP2P. While mP2PHandler is
     * null, every queued request is ignored.
     */
    public HandlerThread mP2PHandlerThread;
    public Handler mP2PHandler;

    // 状态
    protected volatile int clientState = StatusInitial;

    /**
     * Every dispatch method posts here, so listeners are always called on the UI thread. It also
     * schedules releaseCallBack.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread. It quits the worker first, so disConnectInner runs right here and
     * not through the queue. The DISCONNECT event it posts runs after the clear below, so it
     * reaches no listener.
     */
    private final Runnable releaseCallBack = new Runnable() {
        @Override
        public void run() {
            releaseP2P();
            disConnectInner();
            mClientListenerSet.clear();
        }
    };

    /**
     * Added to and removed from the caller's thread and iterated on the main thread. Duplicate
     * listeners are stored once, and the order of notification is not defined.
     */
    private final Set<ILCameraClientListener> mClientListenerSet = new HashSet<>();
    /**
     * One Bundle is handed to every onClientEvent call, and nothing in this class puts values into
     * it.
     */
    private final Bundle bundleEvent = new Bundle();
    /**
     * Reused for each progress post. The value is written inside the loop before each listener
     * call, and posts run in order, so each listener sees the value from its own post.
     */
    private final Bundle progressBundle = new Bundle();

    /**
     * failWithError stores the last error code here.
     */
    protected ILClientInfo clientInfo = new ILClientInfo();


    /**
     * StatusStartedAV marks a running AV channel. startAV and resumeAV set it, and pauseAV and
     * stopAV move the state back to StatusConnected.
     */
    public static final int StatusSleep = 100 + 3;
    public static final int StatusStartedAV = 100 + 2;


    /**
     * Synchronized and idempotent: the thread and the handler are each created only while null.
     * After releaseP2P clears both, calling it again builds new ones.
     */
    private synchronized void initialP2PThread() {
        if (mP2PHandlerThread == null) {
            mP2PHandlerThread = new HandlerThread("LocalClient_");
            mP2PHandlerThread.start();
        }
        if (mP2PHandler == null) {
            // Bound to the worker looper, so every case below and doP2PHandleMessage run on the
            // worker thread, one message at a time.
            mP2PHandler = new Handler(mP2PHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {

                        case MSG_DISCONNECT: {
                            disConnectInner();
                            break;
                        }

                        // When a request throws CameraException, its case disconnects and then
                        // calls failWithError, which empties the queue and posts onErrorEvent to
                        // listeners.
                        case MSG_CONNECT: {
                            try {
                                connectInner();
                            } catch (CameraException e) {
                                Log.d(TAG, "handleMessage disConnectInner: MSG_CONNECT");
                                disConnectInner();
                                failWithError(e.getError(), e.getMessage());
                            }
                            break;
                        }

                        case MSG_IO_REQ_CTRL: {
                            sendIOTCMessage(msg);
                            break;
                        }

                        // A failed start also clears pending messages before disconnecting, so
                        // queued work is dropped before the teardown runs.
                        case MSG_START: {
                            try {
                                startAV();
                            } catch (CameraException e) {
                                removePendingMessages();
                                disConnectInner();
                                Log.d(TAG, "handleMessage disConnectInner: MSG_START");
                                failWithError(e.getError(), e.getMessage());
                            }
                            break;
                        }

                        case MSG_PAUSE: {
                            try {
                                pauseAV();
                            } catch (CameraException e) {
                                disConnectInner();
                                Log.d(TAG, "handleMessage disConnectInner: MSG_PAUSE");
                                failWithError(e.getError(), e.getMessage());
                            }
                            break;
                        }

                        case MSG_RESUME: {
                            try {
                                resumeAV();
                            } catch (CameraException e) {
                                disConnectInner();
                                Log.d(TAG, "handleMessage disConnectInner: MSG_RESUME");
                                failWithError(e.getError(), e.getMessage());
                            }
                            break;
                        }

                        case MSG_STOP: {
                            try {
                                stopAV();
                            } catch (CameraException e) {
                                disConnectInner();
                                Log.d(TAG, "handleMessage disConnectInner: MSG_STOP");
                                failWithError(e.getError(), e.getMessage());
                            }
                            break;
                        }

                        // Opens the AV channel and reports resume without changing clientState or
                        // notifying listeners, and it has no exception handling.
                        case MSG_START_AV: {
                            Log.d(TAG, "handleMessage:  MSG_START_AV  ");
                            doStartChannel(Channel.AV);
                            doReceivedResume(Channel.AV);
                            break;
                        }
                        default:
                            break;
                    }
                    // Called for every message, including the handled codes and any failure path,
                    // so a subclass sees each message after the built-in handling.
                    doP2PHandleMessage(msg);
                }
            };
        }
    }


    /**
     * Silently does nothing before initClient or after releaseP2P.
     */
    private void sendEmptyMessage(int what) {
        if (mP2PHandler != null) {
            mP2PHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Hook for subclasses, called on the worker thread. The default does nothing.
     */
    public void doP2PHandleMessage(Message msg) {

    }

    /**
     * Runs on the worker thread. A null obj or one that is not an ILClientMessage is ignored with
     * no callback. Null data is replaced by 4 zero bytes. When the client is not connected, resp
     * gets -1; otherwise resp gets the result of _sendIOCtrl.
     */
    private void sendIOTCMessage(Message msg) {

        Object obj = msg.obj;
        if (obj == null) {
            return;
        }

        if (!(obj instanceof ILClientMessage)) {
            return;
        }

        ILClientMessage message = (ILClientMessage) obj;
        if (message.data == null) {
            message.data = new byte[4];
        }

        if (!isConnected()) {
            if (message.resp != null) {
                message.resp.onResult(-1);
            }
            return;
        }

        int ret = _sendIOCtrl(message);
        Log.d(TAG, "sendIOTCMessage: ret " + ret);
        if (message.resp != null) {
            message.resp.onResult(ret);
        }
    }

    //--------------------------publish method ---------------------------------------------------------

    @Override
    public void addClientListener(ILCameraClientListener clientListener) {
        mClientListenerSet.add(clientListener);
    }

    @Override
    public void connect(ILPwdKey pwdKey) {
        // pwdKey is not used here. The worker's connectInner decides whether to call _doConnect.
        Log.d(TAG, "connect: ");
        sendEmptyMessage(MSG_CONNECT);
    }

    @Override
    public void disConnected() {
        sendEmptyMessage(MSG_DISCONNECT);
    }

    @Override
    public int getState() {
        return clientState;
    }

    @Override
    public void initClient() {
        // Must be called before connect, start or any other queued request.
        initialP2PThread();
    }

    @Override
    public synchronized boolean isConnected() {
        Log.d(TAG, "isConnected: mClientStatus " + clientState + " mClientStatus != ILImiClient.StatusInitial " + (clientState != StatusInitial));
        // Connected means clientState has left StatusInitial and the session is still valid. The
        // method is synchronized and logs on every call.
        return clientState != StatusInitial && !sessionInvalid();
    }

    public synchronized boolean isStartedAV() {
        return clientState == StatusStartedAV;
    }

    @Override
    public void pause() {
        sendEmptyMessage(MSG_PAUSE);
    }

    /**
     * Acts only while AV is started. It stops the AV channel, reports the pause, returns the state
     * to StatusConnected, and posts audio-stopped and then video-stopped.
     */
    protected void pauseAV() {
        if (clientState == StatusStartedAV) {
            doStopChannel(Channel.AV);
            doReceivedPause(Channel.AV);
            clientState = StatusConnected;
            dispatchAudioStopped();
            dispatchVideoStopped();
        }
    }

    @Override
    public void reconnect(ILPwdKey pwdKey) {
        // Pending requests are dropped first. Progress 0 is posted, then DISCONNECT and START are
        // queued in that order, so the worker tears down before startAV reconnects. pwdKey is not
        // used.
        removePendingMessages();
        dispatchProgress(0);
        sendEmptyMessage(MSG_DISCONNECT);
        sendEmptyMessage(MSG_START);
    }

    @Override
    public void removeClientListener(ILCameraClientListener clientListener) {
        mClientListenerSet.remove(clientListener);
    }

    @Override
    public void resume() {
        sendEmptyMessage(MSG_RESUME);
    }

    /**
     * Pending messages are removed while the handler still exists, before the looper is quit.
     * Nulling both fields makes later requests no-ops until initClient runs again.
     */
    protected synchronized void releaseP2P() {
        if (mP2PHandlerThread != null) {
            removePendingMessages();
            mP2PHandlerThread.quit();
            mP2PHandlerThread = null;
        }

        if (mP2PHandler != null) {
            mP2PHandler.removeCallbacksAndMessages(null);
            mP2PHandler = null;
        }
    }

    /**
     * connectInner runs first. Unlike startAV, this stops the AV channel before restarting it and
     * sets StatusStartedAV before the start call. If AV is already started, only progress 99 is
     * posted.
     */
    protected void resumeAV() {
        connectInner();
        if (clientState != StatusStartedAV) {
            dispatchProgress(50);
            doStopChannel(Channel.AV);
            clientState = StatusStartedAV;
            doStartChannel(Channel.AV);
            dispatchProgress(60);
            doReceivedResume(Channel.AV);
            dispatchVideoStarted();
            dispatchAudioStarted();
        }
        dispatchProgress(99);
    }

    /**
     * Example: from a connected, not-started state this posts progress 50, then 60, then video and
     * audio started, then 99. If AV is already started, only CONNECTED and 99 are posted.
     */
    protected void startAV() {
        connectInner();

        if (clientState != StatusStartedAV) {

            dispatchProgress(50);

            doStartChannel(Channel.AV);
            clientState = StatusStartedAV;
            dispatchProgress(60);

            doReceivedResume(Channel.AV);
            dispatchVideoStarted();
            dispatchAudioStarted();
        }
        dispatchProgress(99);
    }

    @Override
    public int sendCommIOMessage(int type, byte[] data) {

        // The message has no response callback, so the result of the IO control is never reported
        // back.
        ILClientMessage message = new ILClientMessage(type, data, null);
        if (message.data == null) {
            message.data = new byte[4];
        }

        // While not connected, this queues a connect, drops this message and returns -1. A return
        // of 0 means only that the message was handed on, not that it was sent.
        if (!isConnected()) {
            Log.d("", "sendCommIOMessage not Connected");
            sendEmptyMessage(MSG_CONNECT);
            return -1;
        }

        sendCommandMessage(Channel.IOCtrl, message);

        return 0;
    }

    @Override
    public void sendCommandMessage(Channel channel, ILClientMessage message) {

        // With no handler, both channels are ignored. RDT is sent at once on the caller's thread
        // and its result is discarded. IOCtrl goes through the worker queue. Any other channel is
        // ignored.
        if (mP2PHandler == null) {
            return;
        }
        switch (channel) {
            case RDT:
                _sendRDTMessage(message);
                break;
            case IOCtrl:
                Message msg = mP2PHandler.obtainMessage(MSG_IO_REQ_CTRL, message);
                msg.sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        sendEmptyMessage(MSG_START);
    }

    protected void stopAV() {
        if (clientState == StatusStartedAV) {
            doStopChannel(Channel.AV);
            doReceivedPause(Channel.AV);
            clientState = StatusConnected;
            dispatchAudioStopped();
            dispatchVideoStopped();
        }
    }

    @Override
    public void stop() {
        sendEmptyMessage(MSG_STOP);
    }

    @Override
    public void unInitClient(long delay) {
        // Removing the pending callback first means repeated calls restart the delay. For example,
        // unInitClient(500) followed by unInitClient(2000) releases once, 2000 ms after the second
        // call.
        mMainHandler.removeCallbacks(releaseCallBack);
        mMainHandler.postDelayed(releaseCallBack, delay);
    }


    protected void dispatchClientEvent(final int type) {
        mMainHandler.post(() -> {
            for (ILCameraClientListener eventListener : mClientListenerSet) {
                eventListener.onClientEvent(type, bundleEvent);
            }
        });
    }

    protected void removePendingMessages() {
        if (mP2PHandler == null) {
            return;
        }
        // The loop removes codes 0 to 9. The call after it then removes every remaining message
        // and Runnable, whatever its code.
        for (int i = 0; i < MSG_LAST; i++) {
            mP2PHandler.removeMessages(i);
        }
        mP2PHandler.removeCallbacksAndMessages(null);
    }

    protected void dispatchProgress(int progress) {
        Log.d(TAG, "onProgress: " + progress);
        mMainHandler.post(() -> {
            for (ILCameraClientListener eventListener : mClientListenerSet) {
                progressBundle.putInt("progress", progress);
                eventListener.onClientEvent(PROGRESS_TYPE, progressBundle);
            }
        });
    }

    protected void dispatchErrorEvent(final int errorCode, final String message) {
        Log.d(TAG, "onError: " + errorCode);
        mMainHandler.post(() -> {
            for (ILCameraClientListener errorListener : mClientListenerSet) {
                errorListener.onErrorEvent(errorCode, message);
            }
        });
    }

    /**
     * Runs on the worker after a failed request, so any request queued behind it is discarded, not
     * run against a broken connection.
     */
    protected void failWithError(int errorCode, String message) {
        //先去删除所有的，因为所有消息都不需要再处理了
        if (mP2PHandler != null) {
            mP2PHandler.removeCallbacksAndMessages(null);
        }
        clientInfo.code = errorCode;
        dispatchErrorEvent(errorCode, message);
    }

    /**
     * The four audio and video dispatchers below each post one Runnable that calls every listener
     * registered when it runs.
     */
    protected void dispatchVideoStarted() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onVideoStartedChannel();
            }
        });
    }

    protected void dispatchVideoStopped() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onVideoStopChannel();
            }
        });
    }

    protected void dispatchAudioStarted() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onAudioStartedChannel();
            }
        });
    }

    protected void dispatchAudioStopped() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onAudioStopChannel();
            }
        });
    }

    private void connectInner() {
        // If the client is already connected with a valid session, this only reports CONNECTED.
        // Otherwise it calls _doConnect and reports CONNECT. clientState is not changed here.
        if (clientState != StatusInitial && !sessionInvalid()) {
            dispatchClientEvent(ILClientListener.CONNECTED);
        } else {
            _doConnect();
            dispatchClientEvent(ILClientListener.CONNECT);
        }
    }

    private void disConnectInner() {
        // Skipped while clientState is StatusInitial, so a second disconnect sends no event.
        // clientState is not reset here.
        if (clientState != StatusInitial) {
            _doDisConnect();
            dispatchClientEvent(ILClientListener.DISCONNECT);
        }
    }

    //--------------------------- abstract method -----------------------------------------------------------

    public abstract void _doConnect();

    /**
     * Called on the worker thread, or on the main thread when releaseCallBack runs.
     */
    public abstract void _doDisConnect();

    /**
     * Called on the thread that calls sendCommandMessage, and its return value is not used.
     */
    public abstract int _sendRDTMessage(ILClientMessage message);

    /**
     * Called on the worker thread, and its return value is passed to the message's resp callback.
     */
    public abstract int _sendIOCtrl(ILClientMessage message);
}
