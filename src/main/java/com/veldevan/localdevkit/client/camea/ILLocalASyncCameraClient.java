/*
 * Runs one local camera session as a process-wide singleton. start marks playback as wanted and
 * calls connect, which registers this object with ILJniLocalCamera and then either plays at once
 * or connects on a pool thread, in which case playback waits for onConnected. startPlay sends the
 * JSON start request of the ILAVMode given through putBundle and announces the started channels.
 * Media frames are split into audio and video and delivered to listeners on the thread that
 * supplied them, while progress, events and start/stop notices are posted to the main looper.
 */
package com.veldevan.localdevkit.client.camea;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILImiClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientInfo;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILMediaInfo;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.fentaria.loglib.Ilog;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves both as the client API and as the receiver of ILJniLocalCamera callbacks; connect
 * registers those callbacks, and onDisConnected or unInitClient removes them.
 */
public class ILLocalASyncCameraClient implements ILImiClient,
    ILJniLocalCamera.IServerStateCallback, ILJniLocalCamera.IReceiveListener {
    public static final String TAG = ILLocalASyncCameraClient.class.getSimpleName();

    /**
     * 进度事件类型
     */
    public static final int PROGRESS_TYPE = 100;



    /**
     * start sets START, and pause and stop turn START into PAUSE or STOP; only START lets connect
     * and onConnected begin playback.
     */
    public static final int AV_STATE_IDLE = 0;
    public static final int AV_STATE_START = 1001;
    public static final int AV_STATE_STOP = -1001;
    public static final int AV_STATE_PAUSE = 1002;

    private final boolean isBigOrder;

    private volatile boolean audioServer;

    /**
     * Copy-on-write set: it is read on the main thread and on the thread delivering media, so
     * changes while a dispatch runs do not disturb the iteration.
     */
    private final Set<ILCameraClientListener> mClientListenerSet;

    protected volatile ILPwdKey pwdKey;
    // 100: 未连接, 101: 已连接
    protected volatile int clientState = StatusInitial;

    protected ILClientInfo clientInfo = new ILClientInfo();


    private volatile boolean isTalking;

    /**
     * Set by putBundle; startAVChannel needs it to send a start request, and a PLAYBACK type
     * selects the stop request and the video frame flag.
     */
    private ILAVMode mAVMode;



    /**
     * Holder idiom: the JVM builds the instance once, on the first use of getInstance, without
     * explicit locking.
     */
    public static class SingletonHolder {
        public static final ILLocalASyncCameraClient instance = new ILLocalASyncCameraClient();
    }

    private ILLocalASyncCameraClient() {
        isBigOrder = false;
        mClientListenerSet = new CopyOnWriteArraySet<>();
    }

    public static ILLocalASyncCameraClient getInstance() {
        return SingletonHolder.instance;
    }

    private ILAVFrame mAudioFrame;
    private ILAVFrame mVideoFrame;


    @Override
    public void initClient() {
    }


    /**
     * Drops null or empty buffers, so nothing empty reaches ILLocalAVAPIs.sendMediaMsg.
     */
    private void doSendAudioData(byte[] bufData, int bufSize) {
        if (bufData == null || bufData.length == 0) {
            return;
        }
        startAudioChannel(bufData, bufSize);
    }


    private String getPassWord() {
        if (pwdKey == null) {
            return "";
        } else {
            return pwdKey.mPwd;
        }
    }

    /**
     * Refills the reused audio frame only to read its codec type and timestamp; listeners then get
     * mediaInfo's own data array together with those values.
     */
    private void handleClientAudioInfo(ILMediaInfo mediaInfo) {
        byte[] frameInfo = mediaInfo.getFrameInfo();
        int dataLen = mediaInfo.getDataLen();
        byte[] data = mediaInfo.getData();
        if (mAudioFrame == null) {
            mAudioFrame = new ILAVFrame();
        }


        mAudioFrame.setAVFrame((byte) 0, frameInfo, data, dataLen, false, true);

        dispatchAudioData(mAudioFrame.codecType, mAudioFrame.getTimeStamp(), mediaInfo.getData());
    }

    /**
     * Frame types other than 1 and 0 are dropped without notice.
     */
    private void handleClientMediaInfo(ILMediaInfo mediaInfo) {
        // 帧类型: 1 音频, 0 视频
        if (1 == mediaInfo.getFrameType()) {
            handleClientAudioInfo(mediaInfo);
        } else if (mediaInfo.getFrameType() == 0) {
            handleClientVideoInfo(mediaInfo);
        }

    }

    private void handleClientVideoInfo(ILMediaInfo mediaInfo) {
        byte[] frameInfo = mediaInfo.getFrameInfo();
        int dataLen = mediaInfo.getDataLen();
        byte[] data = mediaInfo.getData();
        if (mVideoFrame == null) {
            mVideoFrame = new ILAVFrame();
        }

        // The fifth argument is true only while the mode is PLAYBACK; a null mode gives false.
        mVideoFrame.setAVFrame((byte) 0, frameInfo, data, dataLen, mAVMode != null && mAVMode.getAvType() == ILAVMode.PLAYBACK, false);
        // Delivered synchronously; the same mVideoFrame instance, created on the first frame, is
        // refilled and passed on for every later frame.
        dispatchVideoFrame(mVideoFrame);
    }


    private volatile boolean avReceived;
    private int mVideoBlockTimes = 0;
    private volatile int mSessionId = -1;

    /**
     * When not connected, this calls reconnect instead of sending; the request then goes out on a
     * later startPlay, such as the one onConnected runs while avState is START.
     */
    private void startAVChannel() {
        mVideoBlockTimes = 0;
        if (!isConnected()) {
            reconnect(pwdKey);
            return;
        }

        if (mAVMode != null) {
            Log.d(TAG, "startVideoChannel: " + mAVMode.toString());
            sendCommIOMessage(0, mAVMode.getDataJson().getBytes(StandardCharsets.UTF_8));
        } else {
            // A missing mode is reported only as a printed stack trace; the exception is caught
            // here and nothing is sent.
            try {
                throw new IllegalAccessException(" please call putBundle();");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs mAVMode; does nothing when putBundle has not set a mode.
     */
    private void stopAVChannel() {
        if (mAVMode == null) {
            return;
        }

        Log.d(TAG, "stopVideoChannel: AvType " + mAVMode.getAvType());
        avReceived = false;

        String json;
        // 902: 回放
        if (mAVMode.getAvType() == ILAVMode.PLAYBACK) {
            json = ILLocalAVAPIs.createStopPlayBackJson().toString();
        } else {
            json = ILLocalAVAPIs.createStopPlayJson().toString();
        }
        // Sent even when disconnected; in that case sendCommandMessage only logs it, because the
        // message has no response callback.
        sendCommIOMessage(0, json.getBytes(StandardCharsets.UTF_8));
    }

    private void stopAudioChannel() {
        Log.d(TAG, "stopAudioChannel: ");
        ILLocalAVAPIs.stopTalk();
    }

    private void stopAudioServer() {
        Log.d(TAG, "stopAudioServer:   ");
        audioServer = false;
    }


    /**
     * Does nothing unless avState is START, so an onConnected that follows pause or stop leaves
     * playback off. Progress runs 50, then 60, then 99 once the start request and the started
     * notices are queued.
     */
    private void startPlay() {
        if (avState == AV_STATE_START) {
            dispatchProgress(50);
            doStartChannel(ILCommClient.Channel.AV);
            dispatchProgress(60);

            // Reception is marked on after the start request is sent, the reverse of pause and
            // stop, which stop the channel before clearing reception.
            doReceivedResume(ILCommClient.Channel.AV);

            dispatchVideoStarted();
            dispatchAudioStarted();
            dispatchProgress(99);

        }
    }

    byte[] audioBuffer = new byte[256];


    private void startAudioChannel(byte[] buf, int size) {
        ILLocalAVAPIs.sendMediaMsg(1, audioBuffer, buf);
    }

    protected volatile int avState = AV_STATE_IDLE;

    @Override
    public void addClientListener(ILCameraClientListener listener) {
        mClientListenerSet.add(listener);
    }

    /**
     * Registers the JNI listeners on every call. A cold start reports progress 5, 10, 20, 30, 40
     * and 50 from the pool thread, and playback, with its own 50, 60 and 99, waits for
     * onConnected.
     */
    @Override
    public void connect(ILPwdKey key) {
        Ilog.i(TAG, "connect: " + key + " ClientStatus : " + clientState);
        boolean alreadyConnect = ILLocalAVAPIs.isAlreadyConnect();
        Log.d(TAG, "ILLocalASyncCameraClient: isAlreadyConnect : " + alreadyConnect);
        if (alreadyConnect){
            clientState = StatusConnected;
        }

        ILLocalASyncCameraClient client = this;
        ILJniLocalCamera.getInstance().setOnClientMediaListener(client::handleClientMediaInfo);
        ILJniLocalCamera.getInstance().registerOnReceiveListener(this);
        ILJniLocalCamera.getInstance().registerOnServerStateCallback(this);


        // sessionInvalid always returns false, so only isConnected decides this branch.
        if (isConnected() && !sessionInvalid()) {
            if (avState == AV_STATE_START) {
                startPlay();
            }
        } else {
            ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                dispatchProgress(5);
                // Connect address and password are ILJniLocalCamera's setting; the key argument is
                // not passed to the native connect.
                ILLocalAVAPIs.connect(ILJniLocalCamera.host, ILJniLocalCamera.password);
                dispatchProgress(10);
                dispatchProgress(20);
                dispatchProgress(30);
                dispatchProgress(40);
                getPassWord();
                dispatchProgress(50);
            });
        }
    }

    /**
     * Stops the AV stream and the audio server and marks the client as not connected, but, unlike
     * onDisConnected, keeps the JNI callbacks registered.
     */
    @Override
    public void disConnected() {
        Log.d(TAG, "_doDisConnect: ");
        doStopChannel(ILCommClient.Channel.AV);
        stopAudioServer();
        clientState = StatusInitial;

    }

    /**
     * Any channel stops the audio server; only AV also clears avReceived.
     */
    @Override
    public void doReceivedPause(ILCommClient.Channel channel) {
        Log.d(TAG, "doReceivedPause: " + channel);
        switch (channel) {
            case AV:
                avReceived = false;
                break;
            default:
                break;
        }
        stopAudioServer();
    }

    @Override
    public void doReceivedResume(ILCommClient.Channel channel) {
        Log.d(TAG, "doReceivedResume: " + channel);
        switch (channel) {
            case AV:
                avReceived = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void doSendAData(ILCommClient.SendData type, byte[] buf, int count) {
        doSendAudioData(buf, count);
    }

    @Override
    public void doStartChannel(ILCommClient.Channel channel) {
        Log.d(TAG, "doStartChannel: " + channel);
        switch (channel) {
            case AV:
                startAVChannel();
                break;
            default:
                break;
        }
    }

    /**
     * AV sends a stop request for the current mode, AUDIO_SERVER ends talk, and other channels are
     * ignored.
     */
    @Override
    public void doStopChannel(ILCommClient.Channel channel) {
        switch (channel) {
            case AV:
                stopAVChannel();
                break;
            case AUDIO_SERVER:
                stopAudioChannel();
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the main looper, so start and stop notices reach listeners on the UI thread in the
     * order they were posted.
     */
    protected void dispatchAudioStarted() {
        mMainHandler.post(() -> {

            for (ILCameraClientListener listener : mClientListenerSet) {
                listener.onAudioStartedChannel();

            }
        });

    }

    protected void dispatchAudioStopped() {
        mMainHandler.post(() -> {

            for (ILCameraClientListener listener : mClientListenerSet) {
                listener.onAudioStopChannel();

            }
        });
    }


    /**
     * Resets the shared info before returning it, so every caller gets the same object holding
     * sleepState -1 and code FALSE.
     */
    @Override
    public ILClientInfo getClientInfo() {
        clientInfo.resetSleepState();
        return clientInfo;
    }

    @Override
    public int getState() {
        return clientState;
    }


    protected void dispatchVideoStarted() {
        mMainHandler.post(() -> {

            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onVideoStartedChannel();

            }
        });
    }

    protected void dispatchVideoStopped() {
        mMainHandler.post(() -> {

            for (ILCameraClientListener listener : mClientListenerSet) {
                listener.onVideoStopChannel();

            }
        });
    }

    @Override
    public boolean isConnected() {
        return clientState == StatusConnected;
    }

    /**
     * Applies a mode set by putBundle: it sends the mode's start request when connected and
     * otherwise reconnects with the stored key.
     */
    @Override
    public void notifyBundle() {
        doStartChannel(ILCommClient.Channel.AV);
    }

    @Override
    public void onConnected() {
        clientState = StatusConnected;
        startPlay();
    }

    /**
     * Unregisters the receive and state callbacks, which the next connect registers again. avState
     * is left untouched, so playback restarts once the client is connected again if avState is
     * still START.
     */
    @Override
    public void onDisConnected(Exception e) {
        Log.d(TAG, "onDisConnected: " + e);

        clientState = StatusInitial;

        ILJniLocalCamera.getInstance().unRegisterReceiveListener(this);
        ILJniLocalCamera.getInstance().unRegisterOnServerStateCallback(this);
    }

    /**
     * Every event, whether listed above or not, is forwarded to listeners after logging.
     */
    @Override
    public void onEvent(int event) {
        Log.d(TAG, "onEvent code : " + event);
        switch (event) {
            //客户端已停止
            case ILJniLocalCamera.CLI_CAM_EVT_CLOSED:
                Log.d(TAG, "客户端已停止\n");
                break;
            //客户端正在连接
            case ILJniLocalCamera.CLI_CAM_EVT_CONNECTING:
                Log.d(TAG, "客户端正在连接\n");
                break;
            //客户端登录中
            case ILJniLocalCamera.CLI_CAM_EVT_LOGINING:
                Log.d(TAG, "客户端登录中\n");
                break;
            //客户端已登录
            case ILJniLocalCamera.CLI_CAM_EVT_CONNECTED:
                Log.d(TAG, "客户端已登录\n");
                break;
            //客户端已断开
            case ILJniLocalCamera.CLI_CAM_EVT_DISCONNECTED:
                Log.d(TAG, "客户端已断开\n");
                break;
            //客户端登录失败
            case ILJniLocalCamera.CLI_CAM_EVT_LOGIN_FAILED:
                Log.d(TAG, "客户端登录失败\n");
                break;
            default:
                break;
        }
        dispatchClientEvent(event);
    }

    /**
     * 设备主动透传给客户端的数据
     *
     * @param data 接收到的数据
     */
    @Override
    public void onReceiveMessage(ILClientMessage data) {
        Log.d(TAG, "onReceiveMessage: " + data.toString());
    }

    /**
     * Acts only from START: it stops the AV request, clears reception and the audio server, sets
     * PAUSE, then posts audio-stopped before video-stopped.
     */
    @Override
    public void pause() {
        if (avState == AV_STATE_START) {

            doStopChannel(ILCommClient.Channel.AV);

            doReceivedPause(ILCommClient.Channel.AV);

            avState = AV_STATE_PAUSE;
            dispatchAudioStopped();
            dispatchVideoStopped();
        }
    }


    /**
     * Only keys present in the bundle replace the stored key or mode, so one bundle may change
     * either one alone; nothing starts until start or notifyBundle is called.
     */
    @Override
    public void putBundle(Bundle extras) {
        if (extras.containsKey("bundle_key_pwd")) {
            pwdKey = (ILPwdKey) extras.getSerializable("bundle_key_pwd");
        }
        if (extras.containsKey("bundle_key_av_mode")) {
            mAVMode = (ILAVMode) extras.getSerializable("bundle_key_av_mode");
        }

    }

    @Override
    public void reconnect(ILPwdKey key) {
        this.pwdKey = key;
        connect(pwdKey);
    }

    @Override
    public void removeClientListener(ILCameraClientListener listener) {
        mClientListenerSet.remove(listener);
    }

    @Override
    public void resume() {
        start();
    }

    /**
     * Wraps the payload with no response callback, swaps null data for a 4-byte zero array, and
     * returns 0 whether or not anything was sent.
     */
    @Override
    public int sendCommIOMessage(int reqId, byte[] data) {
        ILClientMessage message = new ILClientMessage(reqId, data, null);
        if (message.data == null) {
            message.data = new byte[4];
        }
        sendCommandMessage(ILCommClient.Channel.IOCtrl, message);
        return 0;
    }

    /**
     * When not connected, the response callback, if any, gets ERROR_CODE_NOT_CONNECT and nothing
     * is sent. Otherwise the payload is decoded with the default charset, which is UTF-8 on
     * Android and matches the UTF-8 encoding used by the callers here, and passed to sendMsg as
     * text.
     */
    @Override
    public void sendCommandMessage(ILCommClient.Channel channel, ILClientMessage message) {
        if (!isConnected()) {
            Log.e(TAG, "sendCommIOMessage not Connected resp: " + message.resp);
            if (message.resp != null) {
                message.resp.onResult(message.ERROR_CODE_NOT_CONNECT);
            }
            return;
        }
        if (message.data != null) {

            String json = new String(message.data);
            Log.d(TAG, "sendCommIOMessage: data " + json);

            ILJniLocalCamera.getInstance().sendMsg(new String(message.data),message.resp);
        }
    }

    private final Bundle progressBundle = new Bundle();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Listeners get the raw event code with bundleEvent, a shared bundle that nothing here fills,
     * so only the code carries information.
     */
    protected void dispatchClientEvent(int event) {

        mMainHandler.post(() -> {
            for (ILCameraClientListener listener : mClientListenerSet) {
                if (listener != null) {
                    listener.onClientEvent(event, bundleEvent);
                }
            }
        });
    }

    private final Bundle bundleEvent = new Bundle();

    @Override
    public boolean sessionInvalid() {
        Log.d(TAG, "sessionInvalid  --- >  ret  --> mSessionId ：" + mSessionId);
        return false;
    }

    /**
     * Sets START before connecting, so both paths connect can take, an immediate startPlay or a
     * later onConnected, find playback wanted.
     */
    @Override
    public void start() {
        if (avState != AV_STATE_START) {
            avState = AV_STATE_START;
        }
        connect(pwdKey);
    }

    /**
     * Same steps as pause, but it ends in STOP; resume or start sets START again and restarts
     * playback through connect.
     */
    @Override
    public void stop() {
        if (avState == AV_STATE_START) {

            doStopChannel(ILCommClient.Channel.AV);

            doReceivedPause(ILCommClient.Channel.AV);

            avState = AV_STATE_STOP;
            dispatchAudioStopped();
            dispatchVideoStopped();
        }


    }


    /**
     * Removes the same two callbacks as onDisConnected, without touching clientState or avState.
     */
    @Override
    public void unInitClient(long sessionId) {
        ILJniLocalCamera.getInstance().unRegisterOnServerStateCallback(this);
        ILJniLocalCamera.getInstance().unRegisterReceiveListener(this);

    }

    protected void dispatchProgress(int progress) {
        Log.d(TAG, "onProgress: " + progress);
        mMainHandler.post(() -> {
            for (ILCameraClientListener listener : mClientListenerSet) {
                // The value is written inside the posted runnable rather than at post time, so the
                // one shared bundle still carries each post's own value: posts for 5 and then 10
                // run in order, and listeners see 5, then 10.
                progressBundle.putInt("progress", progress);
                if (listener != null) {
                    listener.onClientEvent(PROGRESS_TYPE, progressBundle);
                }
            }
        });
    }


    /**
     * Runs synchronously on the caller's thread rather than on the main looper, so a slow listener
     * holds up media delivery for the others.
     */
    protected void dispatchAudioData(int codecType, long timeStamp, byte[] buf) {
        for (ILCameraClientListener listener : mClientListenerSet) {
            if (listener != null) {
                listener.onReceivedAudioData(buf, timeStamp, codecType);
            }
        }
    }

    protected void dispatchVideoFrame(ILAVFrame videoFrame) {
        for (ILCameraClientListener listener : mClientListenerSet) {
            if (listener != null) {
                listener.onReceivedVideoData(videoFrame);
            }
        }
    }


}
