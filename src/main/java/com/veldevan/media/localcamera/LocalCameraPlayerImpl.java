/*
 * Plays a camera's live or playback stream over a local connection: a shared async camera client
 * delivers video frames and audio packets through listener callbacks, video goes to a GL texture
 * view and audio to an AudioEngine, and both can also be written to an MP4 recorder. Callers set
 * the data source, then call prepare before start, because prepare creates the audio engine and
 * attaches to the client that start, pause, resume and stop rely on. The mode set and the state
 * field record what is active, and received frames are dropped unless the state is STATE_STARTED.
 * Player and error events are posted to the main thread and dispatched to registered listeners,
 * while three timers report bitrate, playback progress and recording length.
 */
package com.veldevan.media.localcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.audio.AudioParams;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.ILCameraClientListener;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.AVInfo;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecord;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.mp4.RecordInfo;
import com.veldevan.mp4.VideoRecord;
import com.veldevan.vrlib.GLTextureView;
import com.fentaria.loglib.Ilog;
import com.xiaomi.aaccodec.AACEncode;
import com.xiaomi.aaccodec.G711;
import com.xiaomi.audioprocess.AudioEngine;
import com.xiaomi.audioprocess.ByteDataBuffer;
import com.xiaomi.fastvideo.VideoFrame;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts both as the player the UI drives and as the listener the camera client calls back, so
 * commands flow out through client and media flows in through the onReceived callbacks.
 */
public class LocalCameraPlayerImpl implements ICameraPlayer, ILCameraClientListener {

    public static final String TAG = "LocalCameraPlayerImpl";

    private final Bundle progressBundle;

    /**
     * Period of the bitrate report; byteCount holds the bytes of one such period and is zeroed
     * after each report.
     */
    private static final int STATS_PERIOD_MS = 2000; // statistics
    /**
     * Active MODE_ constants; MODE_LIVE and MODE_PLAYBACK are swapped by setPlaybackMode, while
     * MODE_RECORDING and MODE_SPEAK guard against starting recording or talk twice.
     */
    private final Set<Integer> modes = new HashSet<>();
    private final AtomicInteger frameCount = new AtomicInteger();
    private final AtomicLong byteCount = new AtomicLong();
    private final AtomicLong totalByteCount = new AtomicLong();
    private final AtomicLong sessionByteCount = new AtomicLong();
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final AVInfo avInfo = new AVInfo();
    private Timer statsTimer;
    private IPlayer.OnPreparedListener preparedListener;

    private final Set<OnErrorEventListener> errorListeners;
    private final Set<OnPlayerEventListener> playerListeners;
    /**
     * Playback flag of the previous video frame; a change against the next frame switches the mode
     * and posts a mode event.
     */
    private volatile boolean lastPlayback;
    private AudioEngine audioEngine;
    private ILLocalASyncCameraClient client;
    private VideoGLTextureView textureView;
    private final LocalDeviceInfo deviceInfo;
    /**
     * False until an I-frame arrives; while false, non-key frames are not rendered and position
     * queries return 0.
     */
    private volatile boolean firstFrameReceived;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private Timer progressTimer;
    /**
     * Timestamp of the latest video frame as reported by getTimeStamp, sent with each progress
     * event.
     */
    private long currentTime;
    private Context context;
    private int playbackStartTime;
    private int playbackEndTime;
    private ILPwdKey pwdKey;
    private ILAVMode avMode;
    /**
     * Raw device timestamp of the latest frame, in seconds or milliseconds; getLastTimeStamp
     * normalizes it to milliseconds.
     */
    private long timeStamp;
    /**
     * A volume of exactly 0 counts as mute, which stops playback of received audio but not
     * recording of it.
     */
    private float volume;
    private int playbackOffsetTime;
    private AACEncode aacEncoder;
    private volatile IRecord recorder;
    private RecordInfo recordInfo;
    private int speed;
    private int state = STATE_IDLE;
    public static final int DEFAULT_VIDEO_RATE = 16000;
    public static final int DEFAULT_RECORD_RATE = 16000;
    public static final int DEFAULT_CHANNEL = 1;
    /**
     * Passed to the AudioEngine and also used as the audio sample rate in the recording info.
     */
    public int mVideoRate = DEFAULT_VIDEO_RATE;      // video rate
    /**
     * Sample rate given to the AAC encoder that re-encodes G.711 audio for recordings.
     */
    public int mRecordRate = DEFAULT_RECORD_RATE;       // mp4 record rate
    public int mAVChannel = DEFAULT_CHANNEL;
    public int mBit = 32000;

    private int audioCount = 0;
    private int videoCount = 0;


    /**
     * Starts the bitrate timer at once, so reports begin before prepare and continue until destroy
     * cancels the timer.
     */
    public LocalCameraPlayerImpl(LocalDeviceInfo deviceInfo) {
        this.playbackStartTime = 0;
        this.playbackOffsetTime = 0;
        this.playbackEndTime = 0;
        this.timeStamp = 0;
        this.currentTime = 0;
        this.volume = 1f;
        this.speed = 1;
        this.deviceInfo = deviceInfo;
        // media stats
        this.statsTimer = new Timer();
        this.statsTimer.schedule(statsTask, 0, STATS_PERIOD_MS);
        this.errorListeners = new HashSet<>();
        this.playerListeners = new HashSet<>();
        progressBundle = ILBundlePool.obtain();
    }

    /**
     * Sends a live start request to the client as an av-mode bundle; needs a non-null client, so
     * it only works after prepare.
     */
    private void sendLiveMode() {
        Bundle bundle = ILBundlePool.obtain();
        bundle.putSerializable("bundle_key_av_mode", createLiveAvMode());
        client.putBundle(bundle);
    }


    private void clearAudioQueue() {
        audioEngine.clearQueue();
    }

    /**
     * The client is a shared singleton; when already attached, removing then re-adding this
     * listener keeps a single registration, which matters after reset has removed it.
     */
    private void initClient2() {
        if (client != null) {
            client.removeClientListener(this);
            client.addClientListener(this);
            return;
        }

        client = ILLocalASyncCameraClient.getInstance();
        client.initClient();
        client.addClientListener(this);
    }

    /**
     * Both the mode set and the av mode must say playback; either alone is not enough.
     */
    private boolean isPlaybackMode() {
        return this.getMode().contains(MODE_PLAYBACK)
            && (avMode != null && avMode.getAvType() == ILAVMode.PLAYBACK);
    }

    @Override
    public AVInfo getAVInfo() {
        return avInfo;
    }

    private synchronized void initAudioEngine() {
        if (audioEngine == null) {
            audioEngine = new AudioEngine(context, mVideoRate, mRecordRate);
        }
    }

    /**
     * Returns the seconds played since the playback start. Example: start 1000, last timestamp
     * 1030000 ms and end 1600 give total 600, past 1030 - 1000 = 30 and progress 30. Values
     * outside 0..total yield 0, and a zero duration makes the float arithmetic NaN, which the int
     * cast turns into 0.
     */
    @Override
    public int getCurrentPosition() {
        if (!isPlaybackMode()) {
            return 0;
        }

        if (!firstFrameReceived) {
            return 0;
        }

        int totalTime = getDuration();
        float pastTime = getLastTimeStamp() / 1000 - playbackStartTime;
        int progress = (int) (pastTime / totalTime * totalTime);
        Log.d(TAG, "getCurrentPosition: "
            + "total " + totalTime
            + " past " + pastTime
            + "progress " + progress
            + "getLastTimeStamp() " + getLastTimeStamp()
            + " mPlaybackStartTime " + playbackStartTime
        );
        return (progress > totalTime || progress < 0) ? 0 : progress;
    }

    @Override
    public int getDuration() {
        if (!isPlaybackMode()) {
            return 0;
        }

        return playbackEndTime - playbackStartTime;
    }

    @Override
    public long getLastTimeStamp() {
        if (Long.valueOf(timeStamp).toString().length() >= 13) {
            return timeStamp;
        } else {
            return timeStamp * 1000;
        }
    }

    @Override
    public Set<Integer> getMode() {
        return modes;
    }

    @Override
    public int getSpeakVolume() {
        return 0;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getStreamConnectType() {
        return ILLinkType.LOCAL_TCP.info();
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isMute() {
        return volume == 0f;
    }

    @Override
    public boolean isPlaying() {
        return getState() == STATE_STARTED;
    }

    @Override
    public boolean isRecording() {
        return getMode().contains(MODE_RECORDING);
    }

    @Override
    public boolean isSpeaking() {
        return getMode().contains(MODE_SPEAK);
    }

    @Override
    public boolean isStopped() {
        return getState() == STATE_STOPPED;
    }

    /**
     * Only OPTION_CODE_CLIENT is handled, forwarding the bundle to the client unchanged; any other
     * command is ignored.
     */
    @Override
    public void option(int commandType, Bundle params) {
        switch (commandType) {
            case OPTION_CODE_CLIENT:
                client.putBundle(params);
                break;
            default:
        }
    }

    @Override
    public void destroy() {
        if (destroyed.get()) {
            return;
        }

        Ilog.i(TAG, "destroy()#: " + this);
        destroyed.set(true);
        stop();
        reset();
        if (null != statsTimer) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (null != aacEncoder) {
            aacEncoder.release();
            aacEncoder = null;
        }

        stopProgressTimer();
        stopRecordTimeTimer();
    }

    @Override
    public void pause() {
        Ilog.i(TAG, "pause()#: " + this);
        if (isClientMissing() || getState() == STATE_PAUSED) {
            return;
        }

        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }

        state = STATE_PAUSED;
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, ILBundlePool.obtain());
        firstFrameReceived = false;
        client.pause();
        clearAudioQueue();
    }

    @Override
    public void prepare(Context context) {
        Ilog.i(TAG, "prepare()#: " + this);

        this.context = context;
        state = STATE_PREPARE;
        initAudioEngine();
        initClient2();
        if (isPlaybackMode() && (playbackStartTime <= 0 || playbackEndTime <= 0)) {
            Ilog.e(TAG, "回看模式下, prepare()# 之前 未调用 setDataSource()# 或开始结束时间未设置");
        }
        notifyPrepared(OnPreparedListener.INIT_SUCCESS);
    }

    public void notifyPrepared(int eventCode) {
        Log.d(TAG, "notifyPrepared code -> " + eventCode);
        IPlayer.OnPreparedListener listener = this.preparedListener;
        if (listener != null) {
            listener.onPrepare(this, eventCode);
        }
    }

    @Override
    public void registerOnErrorEventListener(
        OnErrorEventListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void registerOnPlayerEventListener(
        OnPlayerEventListener listener) {
        playerListeners.add(listener);
    }

    @Override
    public void reset() {
        Ilog.i(TAG, "reset()#: ");
        state = STATE_IDLE;
        speed = 1;
        pendingSeekTime = -1;
        firstFrameReceived = false;
        resetModes();
        resetLastTimeStamp();
        if (null != client) {
            client.removeClientListener(this);
        }
    }

    /**
     * Also posts a buffering event so listeners show loading until the next I-frame sets the flag
     * again.
     */
    public void resetFirstFrame() {
        firstFrameReceived = false;
        timeStamp = 0;
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
    }

    public void resetLastTimeStamp() {
        timeStamp = 0;
    }

    @Override
    public void resume() {
        Ilog.i(TAG, "resume()#: " + this);

        if (isClientMissing() || getState() == STATE_STARTED
            || getState() == STATE_IDLE) {
            return;
        }

        clearAudioQueue();
        restorePlayback();
        resetFirstFrame();
        client.resume();
        audioEngine.startPlay();
        state = STATE_STARTED;
    }

    @Override
    @Deprecated
    public void screenshot(ISnapCallback callback) {
        if (null != textureView && getVideoWidth() != 0 && getVideoHeight() != 0) {
            Bitmap bitmap = textureView.getBitmap(getVideoWidth(), getVideoHeight());
            callback.onSnap(bitmap);
        } else {
            callback.onSnap(null);
        }
    }

    @Override
    public void screenshot(float xrate, float yrate, ISnapCallback callback) {
        screenshot(callback);
    }

    private int pendingSeekTime = -1;
    private boolean progressEnabled = true;

    /**
     * Only in playback while playing. Progress events are held back from sending until the device
     * answers or fails, so the timer does not report stale positions; a failure code is also
     * posted as an error event.
     */
    @Override
    public void seekTo(int time) {
        Log.d(TAG, "seekTo: " + time);
        if (!isPlaybackMode()) {
            return;
        }

        if (!isPlaying()) {
            return;
        }

        progressEnabled = false;

        JSON json = ILLocalAVAPIs.createPlaybackSeekJson(time);

        ILClientMessage cameraMessage = new ILClientMessage(0, json.toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int code, byte[] result) {
                progressEnabled = true;
                if (result == null) {
                    return;
                }

                Log.i(TAG, "seekTo onResponse: " + new String(result));
            }

            @Override
            public void onResult(int code) {
                progressEnabled = true;
                Log.i(TAG, "seekTo onError: " + code);
                postErrorEvent(code, ILBundlePool.obtain());
            }
        });

        client.sendCommandMessage(ILCommClient.Channel.IOCtrl, cameraMessage);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        pwdKey = (ILPwdKey) bundle.getSerializable("bundle_key_pwd");
        avMode = (ILAVMode) bundle.getSerializable("bundle_key_av_mode");
        if (avMode == null) {
            avMode = new ILAVMode(ILAVMode.LIVE, "");
        } else {
            int avType = avMode.getAvType();
            Log.d(TAG, "setDataSource avType: " + avType);
            if (avType == ILAVMode.PLAYBACK) {
                playbackStartTime = bundle.getInt("bundle_key_start_time");
                playbackEndTime = bundle.getInt("bundle_key_end_time", 0);
                playbackOffsetTime = bundle.getInt("bundle_key_offset_time", 0);
                pendingSeekTime = playbackStartTime;
            }
            setPlaybackMode(avType == ILAVMode.PLAYBACK);
        }
    }

    /**
     * Keeps MODE_LIVE and MODE_PLAYBACK exclusive when called; start later adds MODE_LIVE without
     * removing MODE_PLAYBACK.
     */
    private void setPlaybackMode(boolean playbackMode) {
        if (playbackMode) {
            this.getMode().remove(MODE_LIVE);
            this.getMode().add(MODE_PLAYBACK);
        } else {
            this.getMode().remove(MODE_PLAYBACK);
            this.getMode().add(MODE_LIVE);
        }
    }

    @Override
    public void setDisplay(Object surface) {
        if (surface instanceof GLTextureView) {
            textureView = (VideoGLTextureView) surface;
        } else {
            throw new IllegalArgumentException(" must be GLTextureView ");
        }
    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {

    }

    @Override
    public void setOnPreparedListener(
        IPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    @Deprecated
    public void setPlayTime(int startTime, int playTime, int endTime) {
        playbackStartTime = startTime;
        playbackEndTime = endTime;
        pendingSeekTime = startTime;

        if (startTime <= 0) {
            avMode = createLiveAvMode();
            sendLiveMode();
        } else {
            avMode = createPlaybackAvMode(startTime, playTime, endTime);
            sendPlaybackMode(startTime, playTime, endTime);
        }
        setPlaybackMode(startTime != 0);
        resetFirstFrame();
        resetLastTimeStamp();
    }

    /**
     * A positive playTime is taken as milliseconds and sent as seconds: 30000 becomes 30, while 0
     * or a negative value is sent unchanged.
     */
    private void sendPlaybackMode(int startTime, int playTime, int endTime) {
        Bundle bundle = ILBundlePool.obtain();
        bundle.putSerializable("bundle_key_av_mode", createPlaybackAvMode(startTime, playTime > 0 ? playTime / 1000 : playTime, endTime));
        client.putBundle(bundle);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        this.recordTimeListener = iRecordTimeListener;
    }

    /**
     * Applied through the static API call and cached for getSpeed; reset sets the cached value
     * back to 1.
     */
    @Override
    public void setSpeed(int speed) {
        Log.d(TAG, "setSpeed: speed " + speed);
        ILLocalAVAPIs.setSpeed(speed);
        this.speed = speed;
    }

    @Override
    public void setVoiceChangeType(int voiceChangeType) {

    }

    @Override
    public void setVolume(float audioVolume) {
        this.volume = audioVolume;
    }

    @Override
    public void start() {
        Ilog.i(TAG, "start()#: "
            + " getState()# " + getState()
            + " this -> " + this);

        if (isClientMissing() || getState() == STATE_STARTED) {
            return;
        }

        clearAudioQueue();
        resetFirstFrame();
        resetLastTimeStamp();


        state = STATE_STARTED;
        modes.add(MODE_LIVE);
        restoreStartMode();

        client.start();
        audioEngine.startPlay();
    }


    private volatile long firstFrameTime = 0;

    private volatile IRecordTimeListener recordTimeListener;


    /**
     * One timer per player: later calls return while it exists. Every 1000 ms it posts the latest
     * frame timestamp, reusing one bundle, and cancels itself once the player is no longer
     * playing.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            return;
        }

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isPlaying()) {
                    stopProgressTimer();
                    return;
                }

                if (progressEnabled) {
                    Log.d(TAG, "run: PLAYER_EVENT_ON_PROGRESS_CHANGE  "
                        + currentTime);
                    progressBundle.putLong("currentTime", currentTime);
                    postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE, progressBundle);
                } else {
                    Log.d(TAG, "run: PLAYER_EVENT_ON_PROGRESS_CHANGE return  "
                        + currentTime);
                }
            }
        }, 0, 1000);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }


    /**
     * Any running timer is replaced, so each recording counts from its own start; after 100 ms it
     * reports every 500 ms.
     */
    private void startRecordTimeTimer() {
        if (recordTimeTimer != null) {
            recordTimeTimer.cancel();
            recordTimeTimer = null;
        }

        recordTimeTimer = new Timer();
        recordTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordTimeListener != null) {
                    // Rounds down to whole seconds in milliseconds: 2345 becomes 2000.
                    recordTimeListener.upDateTime((recordedTime / 1000) * 1000);
                }
            }
        }, 100, 500);
    }

    /**
     * Also zeroes the recorded time, so the next recording starts counting from 0.
     */
    private void stopRecordTimeTimer() {
        recordedTime = 0;
        if (recordTimeTimer != null) {
            recordTimeTimer.cancel();
            recordTimeTimer = null;
        }
    }

    @Override
    public void startRecord(String path) {
        if (modes.contains(MODE_RECORDING)) {
            return;
        }

        modes.add(MODE_RECORDING);
        recorder = new VideoRecord();
        recorder.setRecordInfo(buildRecordInfo());
        postBooleanEvent(MODE_RECORDING, recorder.startRecord(path) == 0); // save video from now
        startRecordTimeTimer();
    }

    @Override
    public void stopRecord(IRecordListener listener) {
        if (!modes.contains(MODE_RECORDING)) {
            return;
        }

        modes.remove(MODE_RECORDING);
        if (null == recorder) {
            if (null != listener) {
                listener.onFailed(-1, "");
            }
            return;
        }

        postBooleanEvent(MODE_RECORDING, false);
        recorder.stopRecord(listener);
        recorder = null;
        stopRecordTimeTimer();
    }

    @Override
    public void startSpeak() {
        if (!client.isConnected() || modes.contains(MODE_SPEAK)) {
            return;
        }

        modes.add(MODE_SPEAK);
        audioEngine.startPlayAnSpeak();

        JSON json = ILLocalAVAPIs.createTalkJson();

        ILClientMessage cameraMessage = new ILClientMessage(0, json.toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            private void sendAudio(byte[] bytes, int i) {
                accumulateBytes(bytes.length);
                client.doSendAData(ILCommClient.SendData.AUDIO, bytes, i);
            }

            @Override
            public void onResponse(int code, byte[] result) {
                audioEngine.setAudioSender((data0, i) -> sendAudio(data0, i));
                if (result == null) {
                    return;
                }

                Log.i(TAG, "talk onResponse: " + new String(result));
            }

            @Override
            public void onResult(int code) {
                Log.i(TAG, "talk onError: " + code);
                // The absolute value of the code is posted, so listeners always see a non-negative
                // error code.
                postErrorEvent(Math.abs(code), ILBundlePool.obtain());
            }
        });


        client.sendCommandMessage(ILCommClient.Channel.IOCtrl, cameraMessage);
    }

    @Override
    public void stopSpeak() {
        if (!modes.contains(MODE_SPEAK)) {
            return;
        }

        client.doStopChannel(ILCommClient.Channel.AUDIO_SERVER);
        modes.remove(MODE_SPEAK);
        if (isMute()) {
            audioEngine.stop();
        }

        audioEngine.setAudioSender(null);
        Log.d(TAG, "stopSpeak: " + volume);
    }

    @Override
    public void stop() {
        if (isClientMissing() || getState() == STATE_STOPPED) {
            return;
        }

        Ilog.i(TAG, "stop()# "
            + ": " + this
            + "  getState() " + getState()
        );


        state = STATE_STOPPED;
        audioEngine.stop();
        client.stop();
        clearAudioQueue();
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, ILBundlePool.obtain());
    }

    @Override
    public void unRegisterOnErrorEventListener(
        OnErrorEventListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(
        OnPlayerEventListener listener) {
        playerListeners.remove(listener);
    }

    /**
     * Listeners run on the main thread, so they can touch views, and both listener sets are
     * iterated there.
     */
    private void postErrorEvent(final int eventCode, final Bundle info) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> dispatchErrorEvent(eventCode, info));
    }

    private void postPlayerEvent(final int eventCode, final Bundle param) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> dispatchPlayerEvent(eventCode, param));
    }

    @Override
    public void onClientEvent(int event, Bundle info) {
        switch (event) {
            case ILJniLocalCamera.CLI_CAM_EVT_CLOSED:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_CLOSED ");

            case ILJniLocalCamera.CLI_CAM_EVT_CONNECTING:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_CONNECTING ");

            case ILJniLocalCamera.CLI_CAM_EVT_LOGINING:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_LOGINING ");
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_CONNECTED:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_CONNECTED ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, info);
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_LOGIN_FAILED:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_LOGIN_FAILED ");
                info.putString("extra", "login fail");
                postErrorEvent(event, info);
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_DISCONNECTED:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_DISCONNECTED ");
                info.putString("extra", "disconnected");
                postErrorEvent(event, info);
                break;
            case ILLocalASyncCameraClient.PROGRESS_TYPE:
                Log.i(TAG, "onClientEvent: PROGRESS_TYPE ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS, info);
                break;
            default:
                Log.i(TAG, "onClientEvent: default eventCode " + event);
                postErrorEvent(event, info);
                break;
        }
    }

    @Override
    public void onErrorEvent(int error, String msg) {
        postErrorEvent(error, ILBundlePool.obtain());
    }

    @Override
    public void onReceivedAudioData(byte[] data, long timestamp, int codecId) {
        if (data == null || data.length == 0) {
            return;
        }

        if (!isPlaying()) {
            return;
        }


        if (isRecording()) {
            handleReceivedAudio(codecId, data);
        }

        if (isMute()) {
            return;
        }

        audioEngine.playAudio(data, timestamp, codecId);
    }

    @Override
    public void onReceivedMessageData(int messageType, byte[] data) {
        Log.d(TAG, "onReceivedMessageData: " + messageType);
        Bundle bundle = ILBundlePool.obtain();
        bundle.putByteArray("arg1", data);
        postPlayerEvent(messageType, bundle);
    }

    @Override
    public void onReceivedCommandMessage(int requestId, byte[] data) {

    }

    @Override
    public void onReceivedVideoData(ILAVFrame frame) {
        if (frame == null || frame.frmData.length == 0) {
            return;
        }

        if (!isPlaying()) {
            return;
        }

        // The first playback frame differs from the initial false value, so it switches to
        // playback mode and posts MODE_PLAYBACK as an event.
        if (lastPlayback != frame.isPlayback()) {
            setPlaybackMode(frame.isPlayback());
            postPlayerEvent(frame.isPlayback() ? MODE_PLAYBACK : MODE_LIVE, new Bundle());
        }

        if (!firstFrameReceived && frame.isIFrame()) {
            Ilog.i(TAG, "onReceivedVideoData: 到來第一帧 ");
            firstFrameReceived = true;
            firstFrameTime = System.currentTimeMillis();
            postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW, ILBundlePool.obtain());
        }

        accumulateBytes(frame.frmData.length);
        lastPlayback = frame.isPlayback();
        currentTime = frame.getTimeStamp();
        // The progress timer starts only for playback frames with a positive timestamp while in
        // playback mode; later calls are ignored by startProgressTimer.
        if (this.isPlaybackMode() && lastPlayback && currentTime > 0) {
            Log.d(TAG, "onReceivedVideoData: timeStamp" + currentTime);
            startProgressTimer();
        }
        // Size is taken from every frame and used by screenshots and recordings.
        videoWidth = frame.getVideoWidth();
        videoHeight = frame.getVideoHeight();
        if (isRecording()) {
            handleRecordVideo(frame);
        }
        try {
            // Updated before the key-frame check, so even unrendered frames move the position used
            // by getCurrentPosition and resume.
            timeStamp = frame.getTimeStampReal();
            if (!firstFrameReceived && !frame.isIFrame()) {
                return;
            }
            VideoFrame videoFrame = new VideoFrame(
                frame.frmData,
                frame.getFrmNo(),
                frame.getFrmSize(),

                frame.getVideoWidth(),
                frame.getVideoHeight(),
                frame.getTimeStamp(),

                frame.isIFrame(),
                frame.isWartTime(),

                frame.isPlayback(),
                frame.getCodecId());
            textureView.putVideoFrame(videoFrame);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onReceivedVideoData putVideoFrame exception: " + e);
        }
    }

    @Override
    public void onAudioStartedChannel() {

    }

    @Override
    public void onAudioStopChannel() {

    }


    @Override
    public void onVideoStartedChannel() {
        firstFrameReceived = false;
    }

    @Override
    public void onVideoStopChannel() {

    }

    /**
     * Adds to three counters: byteCount is zeroed after each bitrate report, the other two keep
     * running totals. Both video frames and sent talk audio are counted.
     */
    private void accumulateBytes(int bytes) {
        byteCount.set(byteCount.get() + bytes);
        totalByteCount.set(totalByteCount.get() + bytes);
        sessionByteCount.set(sessionByteCount.get() + bytes);
    }

    protected ILAVMode createLiveAvMode() {
        return new ILAVMode(ILAVMode.LIVE, ILLocalAVAPIs.createStartPlayJson().toString());
    }

    /**
     * Parameters arrive as start, offset, end and are passed to the JSON builder as start, end,
     * offset.
     */
    protected ILAVMode createPlaybackAvMode(int start, int pastTime, int nextTime) {
        JSON json = ILLocalAVAPIs.createStartPlayBackJson(start, nextTime, pastTime);
        return new ILAVMode(ILAVMode.PLAYBACK, json.toString());
    }

    /**
     * Used by start: the offset from the data source goes through sendPlaybackMode, so it is read
     * as milliseconds, e.g. 5000 is sent as 5.
     */
    private void restoreStartMode() {
        if (!isPlaybackMode()) {
            sendLiveMode();
            return;
        }

        sendPlaybackMode(playbackStartTime, playbackOffsetTime, playbackEndTime);
    }

    /**
     * Used by resume to continue where frames stopped. Example: start 1000 and last timestamp
     * 1030000 ms give 30 s, sent as 30000 ms, which sendPlaybackMode turns back into 30. A zero
     * timestamp or a negative offset restarts from the beginning.
     */
    private void restorePlayback() {
        if (!isPlaybackMode()) {
            sendLiveMode();
            return;
        }

        // continue from the last received frame position
        long offsetTime = getLastTimeStamp() / 1000 - this.playbackStartTime;
        if (getLastTimeStamp() == 0 || offsetTime < 0) {
            offsetTime = 0;
        }
        Log.d(TAG, "resume: offset " + offsetTime);
        sendPlaybackMode(playbackStartTime, (int) (offsetTime * 1000), playbackEndTime);
    }

    /**
     * Runs on the stats timer thread every 2000 ms from construction until destroy.
     */
    private final TimerTask statsTask = new TimerTask() {
        @Override
        public void run() {
            reportBitrate();
        }

        private void reportBitrate() {
            Bundle bundle = ILBundlePool.obtain();
            // Dividing the bytes of one 2000 ms period by 2048 gives kibibytes per second: 409600
            // bytes gives 200.
            bundle.putInt("bps", (int) (byteCount.get() / 2048));
            postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_INFO, bundle);
            frameCount.set(0);
            byteCount.set(0);
        }
    };

    /**
     * The value travels under mode_value_key with the mode code as event code.
     */
    private void postBooleanEvent(int eventCode, boolean value) {
        Bundle bundle = ILBundlePool.obtain();
        bundle.putBoolean("mode_value_key", value);
        postPlayerEvent(eventCode, bundle);
    }

    private boolean isClientMissing() {
        return client == null;
    }

    /**
     * Speak and recording are ended through their stop methods before the set is cleared, so the
     * channel is closed and the recording finished instead of only forgetting the mode.
     */
    private void resetModes() {
        if (getMode().contains(MODE_SPEAK)) {
            stopSpeak();
        }
        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }

        modes.clear();
    }

    private void dispatchPlayerEvent(final int eventCode, final Bundle param) {
        for (OnPlayerEventListener listener : playerListeners) {
            if (null != listener) {
                listener.onPlayerEvent(eventCode, param);
            }
        }
    }

    private void dispatchErrorEvent(final int eventCode, final Bundle info) {
        for (OnErrorEventListener listener : errorListeners) {
            if (null != listener) {
                listener.onErrorEvent(eventCode, info);
            }
        }
    }

    /**
     * Reused decode buffer for G.711 input; decoded PCM from one packet must fit in its 10240
     * bytes.
     */
    private byte[] decodeBuffer = null;
    private byte[] aacInputBuffer = null;
    /**
     * Collects PCM across packets so the encoder is always fed whole 1024-byte blocks.
     */
    private final ByteDataBuffer audioBuffer = new ByteDataBuffer();
    /**
     * Grows by five per frame count the recorder returns and is zeroed when the record timer
     * stops.
     */
    private int recordedTime = 0;
    private Timer recordTimeTimer;

    /**
     * Does nothing without a recorder. G.711A packets are decoded to PCM, buffered and re-encoded
     * to AAC in 1024-byte blocks; any leftover under 1024 bytes waits for the next packet. Other
     * codecs are written to the recorder unchanged.
     */
    protected void handleReceivedAudio(int codecId, byte[] audio) {
        if (null == recorder) {
            return;
        }

        // G.711 audio is decoded to PCM and re-encoded to AAC for the recording
        if (codecId == AudioParams.CODEC_G711A) {
            if (decodeBuffer == null) {
                decodeBuffer = new byte[10240];
            }
            final byte[] buf = decodeBuffer;
            final int len = G711.decode(audio, 0, audio.length, buf);

            if (aacEncoder == null) {
                // Created on first need with the record rate, channel count and 32000 bitrate, and
                // released in destroy; clearing the buffer here keeps only PCM meant for this
                // encoder.
                aacEncoder = new AACEncode();
                aacEncoder.initial(mRecordRate, mAVChannel, mBit);
                aacInputBuffer = new byte[1024];
                audioBuffer.clear();
            }

            byte[] pcm = new byte[len];
            System.arraycopy(buf, 0, pcm, 0, len);
            audioBuffer.put(pcm);
            while (audioBuffer.take(aacInputBuffer)) {
                final byte[] aacOutputBuffer = aacEncoder.encode(aacInputBuffer, 0, aacInputBuffer.length);
                recorder.writeAudioData(aacOutputBuffer);
            }
        } else {
            byte[] outBuf = audio;
            Log.d("countTest", "handleReceivedAudioData: audioCount " + audioCount++);
            recorder.writeAudioData(outBuf);
        }
    }


    /**
     * Writes the frame with its timestamp truncated to int, and adds five per frame count the
     * recorder returns to the recorded time.
     */
    private void handleRecordVideo(ILAVFrame frame) {
        if (null == recorder) {
            return;
        }

        long ptsMs = frame.getTimeStamp();
        Log.d(TAG, "handleReceivedVideoData: videoCount " + videoCount++
            + " timestamp " + ptsMs);
        final int frameCount = recorder.writeVideoData(frame.frmData, frame.isIFrame(), (int) ptsMs);
        recordedTime += frameCount * 5;
    }


    protected RecordInfo buildRecordInfo() {
        // The record info is built once and cached. Width and height are refreshed on every
        // recording, and a recording started before any frame arrived uses 0 for both.
        if (this.recordInfo == null) {
            this.recordInfo = new RecordInfo();
            this.recordInfo.videoCodecID = 1;
            this.recordInfo.container = 0;
            this.recordInfo.vFps = 20;
            // The audio rate comes from the playback rate field, not from the AAC encoder's rate.
            this.recordInfo.aSampleRate = mVideoRate;
            this.recordInfo.aChannel = mAVChannel;
        }
        this.recordInfo.vWidth = videoWidth;
        this.recordInfo.vHeight = videoHeight;
        return this.recordInfo;
    }
}
