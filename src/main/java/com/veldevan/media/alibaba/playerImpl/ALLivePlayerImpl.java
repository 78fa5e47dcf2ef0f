/*
 * Wraps the SDK live player and its two-way intercom behind ICameraPlayer, so a camera's live
 * stream can be shown, recorded, snapshotted and talked back to. Playback state lives in one int
 * that start, pause, stop and reset move between. Recording and speaking are flags in the modes
 * set. The intercom is built lazily on the first start, using the audio format and talk mode
 * supplied earlier through option. Decoded frames are pulled into an external GL view, and a
 * one-second timer reports bitrate while playing. Every event, error and mode change is posted to
 * the main thread before it reaches the registered listeners.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomVoiceChangeListener;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.audio.AudioParams;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.media.player.AVInfo;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.GLTextureView;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.fenrotor.soundtouch.SoundTouchHelper;
import com.xiaomi.audioprocess.ByteDataBuffer;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ALLivePlayerImpl implements ICameraPlayer {
    /**
     * Interval for the stats timer; the record timer uses its own literal periods.
     */
    private static final int ONE_SECOND_MS = 1000;
    /**
     * 音调升高
     */
    public static final int VOICE_TYPE_JOKER = 1;
    /**
     * 音调升高
     */
    public static final int VOICE_TYPE_YANGER = 2;
    /**
     * 大叔的声音,音调低
     */
    public static final int VOICE_TYPE_UNCLE = 3;
    /**
     * 没有特效音
     */
    public static final int VOICE_TYPE_ORIGINAL = 0;

    private final String logTag = "ALLivePlayerImpl";

    /**
     * Updated only in getYuvFrame, so this and videoHeight stay 0 until the GL view has pulled a
     * first frame; screenshot treats 0 as no picture yet.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Moves IDLE by construction or reset, PREPARE by prepare, STARTED by start or resume, PAUSED
     * by pause, STOPPED by stop or a player error.
     */
    private int state = STATE_IDLE;

    private DeviceInfo deviceInfo;

    private final LVLivePlayer livePlayer;
    /**
     * Holds MODE_RECORDING and MODE_SPEAK while those are active; resetModes stops both and then
     * clears the set.
     */
    private final Set<Integer> modes = new HashSet<>();

    /**
     * Read from setDataSource, defaulting to true, and only logged by setVolume.
     */
    private boolean isSpecialCallChannel = true;

    /**
     * Passed to the SDK in the constructor; true means frames go to photoView instead of an
     * SDK-owned surface, which also decides which screenshot path is taken.
     */
    private boolean useExternalVideoRender = true;
    private boolean useExternalAudioRender = false;

    private final int defaultDelayMs = 1000;

    /**
     * Path of the recording in progress, handed back to the IRecordListener by stopRecord on
     * success.
     */
    private String recordFilePath;
    /**
     * Set in start and read in onRenderedFirstFrame to measure how long the first frame took to
     * appear.
     */
    private long connectStartTime;
    /**
     * Tagged with device model and id, and reused for every monitor event this player sends.
     */
    private final EventOption eventOption;

    private Timer statsTimer;

    /**
     * Non-null only while a recording is running; startRecordTimer replaces it and stopRecordTimer
     * cancels it.
     */
    private Timer recordTimer;
    /**
     * Volatile because the record timer thread reads it while callers may replace it from another
     * thread.
     */
    private volatile IRecordTimeListener recordTimeListener;

    private IPlayer.OnPreparedListener preparedListener;

    private IPhotoView photoView;

    /**
     * Created once by initIntercom on the first start and released only in destroy.
     */
    private LVLiveIntercom intercom;

    /**
     * Supplied through option with OPT_AV_FORMAT_KEY and read only when the intercom is built, so
     * it must arrive before the first start.
     */
    private AudioParams audioParams;

    /**
     * Read on the intercom audio thread to decide whether captured audio goes through SoundTouch;
     * VOICE_TYPE_ORIGINAL lets it pass unchanged.
     */
    private int voiceChangeType = VOICE_TYPE_ORIGINAL;

    /**
     * Only compared with exactly 0f; any other value counts as unmuted, and the level itself is
     * not sent to the SDK.
     */
    private float volume = 1f;

    /**
     * Default talk mode; option can switch it to SingleTalk, but only before initIntercom has run.
     */
    private LVLiveIntercomMode intercomMode = LVLiveIntercomMode.DoubleTalkWithLive;

    /**
     * Sets up the SDK player with hardware-first decoding and three reconnect attempts, starts the
     * stats timer at once, and installs the render and player listeners. A null device gives an
     * EventOption built from empty model and id strings.
     */
    public ALLivePlayerImpl(DeviceInfo deviceinfo) {
        this.deviceInfo = deviceinfo;
        if (deviceInfo != null) {
            eventOption = EventOption.getDevOption(deviceInfo.getModel(), this.deviceInfo.getDeviceId());
        } else {
            eventOption = EventOption.getDevOption("", "");
        }
        livePlayer = new LVLivePlayer(BaseApp.getApplication());
        livePlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
        Log.d(logTag, "ALLivePlayerImpl mLivePlayer : " + livePlayer);
        livePlayer.setReconnectCount(3);

        statsTimer = new Timer();
        statsTimer.schedule(statsTask, 0, ONE_SECOND_MS);
        setUseExternalRender(useExternalVideoRender, useExternalAudioRender);
    }

    /**
     * reset runs first so speaking and recording are stopped and the SDK player is reset before
     * release; then the intercom, both timers and the view references are dropped.
     */
    @Override
    public void destroy() {
        Ilog.d(logTag, " destroy#()");
        reset();
        livePlayer.release();
        if (intercom != null) {
            intercom.release();
            intercom = null;
        }
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        stopRecordTimer();
        photoView = null;
        yuvRenderResolve = null;
    }


    /**
     * No AV info is provided by this player.
     */
    @Override
    public AVInfo getAVInfo() {
        return null;
    }

    @Deprecated
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Deprecated
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public Set<Integer> getMode() {
        return modes;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Reports the connection type the SDK chose, as text.
     */
    @Override
    public String getStreamConnectType() {
        if (livePlayer != null) {
            return livePlayer.getStreamConnectType().toString();
        }
        return "";
    }
    @Deprecated
    @Override
    public long getLastTimeStamp() {
        return 0;
    }

    @Override
    public int getSpeakVolume() {
        return 0;
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * True only when the last setVolume value was exactly 0.
     */
    @Override
    public boolean isMute() {
        return this.volume == 0f;
    }

    @Override
    public boolean isPlaying() {
        // Playing means the state is STARTED, so a prepared but unstarted player is not playing.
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
        Log.d(logTag, "isStopped ");
        return getState() == STATE_STOPPED;
    }

    /**
     * Posts to the main thread so the prepared listener is never called on the caller's thread.
     */
    public void notifyPrepared(int code) {
        Log.d(logTag, "notifyPrepared code -> " + code);
        ILThreadPool.MainThreadHandler
                .getInstance().post(() -> dispatchPrepared(code));

    }

    /**
     * Bundle keys are audio_params for OPT_AV_FORMAT_KEY and intercom_mode_params for code 100.
     * Only the value SingleTalk changes the intercom mode; any other value keeps the current one.
     */
    @Override
    public void option(int code, Bundle option) {
        if (code == OPT_AV_FORMAT_KEY) {
            audioParams = (AudioParams) option.getSerializable("audio_params");
        }
        if (code == 100) {
            String intercomMode = option.getString("intercom_mode_params");
            if (TextUtils.equals(intercomMode, "SingleTalk")) {
                this.intercomMode = LVLiveIntercomMode.SingleTalk;
            }
        }
    }

    /**
     * Stops any recording before halting the stream, because the SDK recording runs on the live
     * stream. The pause event is posted before livePlayer.stop is called.
     */
    @Override
    public void pause() {
        if (isPlayerNull() || getState() == STATE_PAUSED) {
            return;
        }
        Ilog.d(logTag, " pause#()");
        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        // Set before the SDK stop so that a STATE_READY arriving meanwhile is ignored by the
        // player listener.
        state = STATE_PAUSED;
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, ILBundlePool.obtain());
        livePlayer.stop();
    }

    /**
     * No SDK work is done here; it only marks the state and reports INIT_SUCCESS asynchronously.
     */
    @Override
    public void prepare(Context context) {
        this.state = STATE_PREPARE;
        notifyPrepared(OnPreparedListener.INIT_SUCCESS);
    }

    /**
     * Holds processed voice between intercom audio callbacks, because SoundTouch output may not
     * line up with input chunk sizes; it is cleared on each onTalkReady.
     */
    private final ByteDataBuffer voiceBuffer = new ByteDataBuffer();

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener callback) {
        errorListeners.add(callback);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener callback) {
        playerListeners.add(callback);
    }

    /**
     * Speaking and recording are stopped through resetModes before the SDK player is reset.
     */
    @Override
    public void reset() {
        Ilog.d(logTag, " reset#()");
        state = STATE_IDLE;
        resetModes();
        livePlayer.reset();
    }

    /**
     * Works only from PAUSED, PREPARE or STOPPED; IDLE is rejected because no data source has been
     * prepared. Unlike start, it does not build the intercom or restart the connect timer.
     */
    @Override
    public void resume() {
        if (isPlayerNull()) {
            return;
        }
        if (getState() == STATE_STARTED ||
                getState() == STATE_IDLE) {
            return;
        }
        Ilog.d(logTag, " resume#()");
        state = STATE_STARTED;
        livePlayer.start();
    }

    /**
     * With external render the bitmap is read from the GL view at the last frame size. It returns
     * null if there is no view, no frame has been seen yet, or the view is not a
     * PhotoGLTextureView. Without external render the SDK snapshot is used.
     */
    @Override
    public void screenshot(ISnapCallback callback) {
        Ilog.d(logTag, "screenshot " + useExternalVideoRender + " width " + getVideoWidth()
                + " height " + getVideoHeight());
        if (useExternalVideoRender) {
            if (photoView == null || getVideoWidth() == 0 || getVideoHeight() == 0) {
                callback.onSnap(null);
                return;
            }
            if (!(photoView instanceof PhotoGLTextureView)) {
                callback.onSnap(null);
                return;
            }
            Bitmap bitmap = ((PhotoGLTextureView) photoView).getBitmap(getVideoWidth(), getVideoHeight());
            callback.onSnap(bitmap);
        } else {
            callback.onSnap(livePlayer.snapShot());
        }
    }

    /**
     * Always uses the SDK snapshot and scales it by width and height ratios. For example, a
     * 1920x1080 snapshot asked for 960x540 gets scale 0.5 on both axes. A width or height of 0 or
     * less returns the snapshot unscaled.
     */
    @Override
    public void screenshot(float width, float height, ISnapCallback callback) {
        Bitmap bitmap = livePlayer.snapShot();
        if (width > 0 && height > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
            Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            callback.onSnap(scaleBitmap);
        } else {
            callback.onSnap(bitmap);
        }
    }

    @Override
    public void seekTo(int position) {
    }

    /**
     * @param bundle 包含DeviceInfo 对象
     */
    @Override
    public void setDataSource(Bundle bundle) {
        this.deviceInfo = bundle.getParcelable("bundle_key_device_info");

        isSpecialCallChannel = bundle
                .getBoolean("bundle_key_call_channal_is_special",
                        true);

        if (deviceInfo != null) {
            livePlayer.setLiveDataSource(deviceInfo.getDeviceId(), LVStreamType.LV_STREAM_TYPE_MAJOR, 2000);
        } else {
            try {
                throw new IllegalAccessException(" DeviceInfo cannot be empty ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first display is kept; later calls just resume that view and ignore the new object.
     * The object must be a GLTextureView. A PhotoGLTextureView gets getYuvFrame as its frame
     * provider, so it pulls frames on each render.
     */
    @Override
    public void setDisplay(Object object) {
        if (photoView != null) {
            photoView.onResume();
            return;
        }
        Ilog.d(logTag, "setDisplay " + object);
        if (!(object instanceof GLTextureView)) {
            throw new IllegalArgumentException(" must be GLSurfaceView ");
        }
        this.photoView = (IPhotoView) object;
        if (object instanceof PhotoGLTextureView) {
            ((PhotoGLTextureView) object).setYuvFrameProvider(() -> getYuvFrame());
        }
        Log.d(logTag, "setDisplay: mLivePlayer " + object);
    }

    @Override
    public void setPlayTime(int hour, int minute, int sec) {

    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    private YUVRenderResolve yuvRenderResolve;

    @Override
    public void setRecordTimeListener(IRecordTimeListener recordTimeListener) {
        this.recordTimeListener = recordTimeListener;
    }

    /**
     * Audio data is only logged and answered with false. For video, each new SDK frame triggers
     * requestRender, which makes the view call back into getYuvFrame.
     */
    public void setUseExternalRender(boolean useExternalVideoRender, boolean useExternalAudioRender) {
        livePlayer.setUseExternalRender(useExternalVideoRender, useExternalAudioRender, new ILVPlayerExternalRenderListener() {
            @Override
            public boolean onAudioData(byte[] bytes, int length) {
                Ilog.d(logTag, "onAudioData: " + bytes);
                return false;
            }

            @Override
            public void onAudioHeader(int audioBitPerSample, int audioSamplesPerSec, int audioChannel) {
                Ilog.d(logTag, "onAudioHeader: " + "audioBitPerSample " + audioBitPerSample + " audioSamplesPerSec " +
                        audioSamplesPerSec + " audioChannel " + audioChannel);
            }

            @Override
            public void onVideoFrameUpdate(int width, int height, long ntp) {
                if (photoView instanceof PhotoGLTextureView) {
                    ((PhotoGLTextureView) photoView).requestRender();
                }
            }
        });

        livePlayer.setPlayerListener(new ILVPlayerListener() {
            // Records the sub code for monitoring, stops speaking and recording, then stops
            // playback. The stop event is therefore queued on the main thread before the error
            // event, whose code is the SDK sub code.
            @Override
            public void onError(LVPlayerError playerError) {
                eventOption.setCode(String.valueOf(playerError.getSubCode()));
                EventLogHelper.monitor("Live_PlayerErrorCode", eventOption);
                Ilog.e(logTag, "onError PlayerException -> code : "
                        + playerError.getCode() + " message " + playerError.getMessage() + " subCode: " + playerError.getSubCode());
                resetModes();
                stop();
                Bundle errorBundle = ILBundlePool.obtain();
                errorBundle.putString("arg1", playerError.toString());
                postErrorEvent(playerError.getSubCode(), errorBundle);
            }

            @Override
            public void onPlayerStateChange(LVPlayerState playerState) {
                switch (playerState) {
                    case STATE_ENDED:
                        Ilog.i(logTag, " STATE_ENDED ");
                        break;
                    // A READY that arrives while not STARTED, such as after pause or stop, is
                    // dropped so no preview event fires.
                    case STATE_READY:
                        if (!isPlaying()) {
                            return;
                        }
                        Ilog.i(logTag, " STATE_READY ");
                        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW, ILBundlePool.obtain());
                        Ilog.i(logTag, "  getPlayerType  " + livePlayer.getPlayerState() +
                                " getStreamConnectType() " + livePlayer.getStreamConnectType() + " getStreamType " + livePlayer.getStreamConnectType());
                        EventLogHelper.monitor("Live_ConnectType", "" + livePlayer.getStreamConnectType(), eventOption);
                        break;
                    case STATE_BUFFERING:
                        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
                        break;
                    case STATE_IDLE:
                        Ilog.i(logTag, " STATE_IDLE ");

                        break;

                }
            }

            @Override
            public void onRenderedFirstFrame(int i) {
                Log.i(logTag, "first frame!");
                long mConnectTotalTime = System.currentTimeMillis() - connectStartTime;
                Ilog.i(logTag, " onRenderedFirstFrame mConnectTotalTime " + mConnectTotalTime);
                eventOption.setTakeTime(mConnectTotalTime);
                EventLogHelper.monitor("Live_ConnectTotalTime", eventOption);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.i(logTag, "onVideoSizeChanged: " + "width: " + width + " height: " + height);
            }

            @Override
            public void onVideoJitterBufferEmpty() {
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {
            }
        });
    }



    /**
     * Has effect only after start has built the intercom; earlier calls are ignored. An unknown
     * type is stored and turns SoundTouch on, but leaves the pitch as it was.
     */
    @Override
    public void setVoiceChangeType(int type) {
        Ilog.i(logTag, " onChangeVoice callback.type:" + type + " mLiveIntercom " + intercom);
        if (intercom != null) {
            voiceChangeType = type;
            SoundTouchHelper.getInstance().setChangeSwitch(true);
            switch (type) {
                //音调升高
                case VOICE_TYPE_JOKER:
                    // Six semitones up; VOICE_TYPE_YANGER below uses three, and VOICE_TYPE_UNCLE
                    // uses five down.
                    SoundTouchHelper.getInstance().setPitchSemiTones(6);
                    break;
                //音调升高
                case VOICE_TYPE_YANGER:
                    SoundTouchHelper.getInstance().setPitchSemiTones(3);
                    break;
                //大叔的声音,音调低
                case VOICE_TYPE_UNCLE:
                    SoundTouchHelper.getInstance().setPitchSemiTones(-5);
                    break;
                //原声
                case VOICE_TYPE_ORIGINAL:
                    SoundTouchHelper.getInstance().setChangeSwitch(false);
                    SoundTouchHelper.getInstance().setPitchSemiTones(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the audio focus and then mutes or unmutes the SDK player from isMute, so only the zero
     * or non-zero distinction reaches the player.
     */
    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        Ilog.i(logTag, "setVolume()# volume " + volume + " mIsSpecialCallChannel " + isSpecialCallChannel + " volume == 0 " + (volume == 0) + " contains(MODE_SPEAK) " + modes.contains(MODE_SPEAK) + "  mLivePlayer.getVolume()  " + livePlayer.isMute());
        LVPlayerCode code = livePlayer.audioFocus();
        LVPlayerCode result = livePlayer.mute(isMute());
        Ilog.e(logTag, "audioFocus() " + code + " mute() " + result);
    }

    /**
     * Builds the intercom on the first start only, so option values for audio format and talk mode
     * must be set before this. The connect clock starts here, not at the first frame request.
     */
    @Override
    public void start() {
        if (isPlayerNull() || getState() == STATE_STARTED) {
            return;
        }
        initIntercom(BaseApp.getApplication());
        connectStartTime = System.currentTimeMillis();
        state = STATE_STARTED;
        LVPlayerCode code = livePlayer.start();
        Ilog.d(logTag, " star#() " + code);
    }

    /**
     * A second call while recording is ignored. The mode is added before the SDK call and kept
     * whatever code comes back; listeners learn the outcome from the posted mode event. The
     * listener is first told 0, then updated by the record timer.
     */
    @Override
    public void startRecord(String path) {
        if (getMode().contains(MODE_RECORDING)) {
            return;
        }
        modes.add(MODE_RECORDING);
        if (recordTimeListener != null) {
            recordTimeListener.upDateTime(0);
        }
        recordFilePath = path;
        LVPlayerCode code = livePlayer.startRecordingContent(path);
        boolean result = code == LVPlayerCode.LV_PLAYER_SUCCESS;
        postModeChanged(MODE_RECORDING, result);
        startRecordTimer();
    }

    /**
     * Needs a non-null deviceInfo and, when the id is not empty, an intercom built by start. The
     * voice type is reset to original, so captured audio passes through unchanged until
     * setVoiceChangeType is called again. The mode event reports true even when the id is empty
     * and no talk is started.
     */
    @Override
    public void startSpeak() {
        if (getMode().contains(MODE_SPEAK)) {
            return;
        }
        voiceChangeType = VOICE_TYPE_ORIGINAL;
        modes.add(MODE_SPEAK);
        String deviceId = deviceInfo.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            intercom.setGainLevel(3);
            intercom.start(deviceId);
        }
        Ilog.i(logTag, " startSpeak()# log.getVolume " + livePlayer.isMute());

        postModeChanged(MODE_SPEAK, true);
    }

    /**
     * The stop event is posted before the SDK stop; a second call in STOPPED does nothing.
     */
    @Override
    public void stop() {
        if (isPlayerNull() || getState() == STATE_STOPPED) {
            return;
        }
        Ilog.d(logTag, " stop#()");
        state = STATE_STOPPED;
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, ILBundlePool.obtain());
        livePlayer.stop();
    }

    /**
     * Mode removal, the mode event and timer cancel all happen before the SDK finishes the file. A
     * null listener, as pause and resetModes pass, just skips the result callback.
     */
    @Override
    public void stopRecord(IRecordListener listener) {
        if (!getMode().contains(MODE_RECORDING)) {
            return;
        }
        modes.remove(MODE_RECORDING);
        postModeChanged(MODE_RECORDING, false);
        stopRecordTimer();
        Log.d(logTag, "run:stopRecord  recordDuration " + livePlayer.getCurrentRecordingContentDurationInMs());
        LVPlayerCode code = livePlayer.stopRecordingContent();
        boolean result = code == LVPlayerCode.LV_PLAYER_SUCCESS;
        if (listener == null) {
            return;
        }
        if (result) {
            listener.onSuccess(recordFilePath);
        } else {
            listener.onFailed(IRecordListener.ERROR_CODE_SAVE, " save failed ");
        }
    }

    /**
     * Removing the mode first means a repeat call returns early, and an intercom error is not
     * needed to clear the flag.
     */
    @Override
    public void stopSpeak() {
        if (!getMode().contains(MODE_SPEAK)) {
            return;
        }
        modes.remove(MODE_SPEAK);
        if (intercom != null) {
            intercom.stop();
        }
        voiceChangeType = VOICE_TYPE_ORIGINAL;
        postModeChanged(MODE_SPEAK, false);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener callback) {
        errorListeners.remove(callback);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener callback) {
        playerListeners.remove(callback);
    }

    /**
     * Runs on the stats timer thread every second from construction. It sends a
     * PLAYER_EVENT_ON_VIDEO_INFO bundle only while STARTED.
     */
    private final TimerTask statsTask = new TimerTask() {
        @Override
        public void run() {
            reportBitrate();
        }

        private void reportBitrate() {
            if (!isPlaying()) {
                return;
            }
            Bundle statsData = ILBundlePool.obtain();
            // Integer division of the SDK bitRate by 1024 and then by 8; for example, 819200 gives
            // 800 and then 100.
            statsData.putInt("bps", livePlayer.getCurrentPlayInfo().bitRate / 1024 / 8);
            postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_INFO, statsData);
        }
    };
    private final Set<OnErrorEventListener> errorListeners = new HashSet<>();
    private final Set<OnPlayerEventListener> playerListeners = new HashSet<>();

    /**
     * Stops speaking before recording, each through its public stop method so listeners get
     * mode-off events, then clears anything else left in the set.
     */
    private void resetModes() {
        Ilog.d(logTag, " resetMode#()");
        boolean isPlaying = modes.contains(MODE_PLAYBACK);
        if (modes.contains(MODE_SPEAK)) {
            stopSpeak();
        }
        if (modes.contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        modes.clear();
    }

    /**
     * Any earlier timer is cancelled first, so only one record timer runs. The task starts after
     * 1000 ms and repeats every 800 ms. It cancels itself once recording has stopped, and
     * otherwise passes the SDK recording duration in ms, cast to int, to the listener.
     */
    private void startRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isRecording()) {
                    stopRecordTimer();
                    return;
                }
                long recordDuration = livePlayer.getCurrentRecordingContentDurationInMs();

                Ilog.i(logTag, " startRecordTimesTimer recordDuration : " + recordDuration);
                int recordDurationTime = (int) recordDuration;
                if (recordTimeListener != null) {
                    recordTimeListener.upDateTime(recordDurationTime);
                }
            }
        }, 1000, 800);
    }

    private boolean isPlayerNull() {
        return livePlayer == null;
    }

    /**
     * Called by the GL view on its render thread. It returns null when the SDK has no frame,
     * lazily creates the resolver, and records the frame size for getVideoWidth and
     * getVideoHeight. For example, a 1280x720 frame sets 1280 and 720 before being wrapped for
     * rendering.
     */
    private YUVRenderFrame getYuvFrame() {
        if (livePlayer == null) {
            return null;
        }
        Yuv420pFrame yuv420pFrame = livePlayer.getYuv420pFrame();
        if (yuv420pFrame == null) {
            return null;
        }
        if (yuvRenderResolve == null) {
            yuvRenderResolve = new YUVRenderResolve();
        }
        videoWidth = yuv420pFrame.width;
        videoHeight = yuv420pFrame.height;
        return yuvRenderResolve.createFrame(yuv420pFrame.width, yuv420pFrame.height, yuv420pFrame.getDirectBuffer());
    }

    private void dispatchPrepared(int code) {
        if (preparedListener != null) {
            preparedListener.onPrepare(this, code);
        }
    }

    /**
     * Maps the app AudioParams to the SDK's by reference comparison; unmatched or missing values
     * keep mono 16k G711A. The intercom starts muted, the talk mode is applied, and SoundTouch is
     * set up with the chosen channel count and sample rate so voice changing matches the capture
     * format.
     */
    private void initIntercom(Context context) {
        if (intercom != null) {
            return;
        }
        LVPlayerCode code = livePlayer.audioFocus();

        AudioParams currentParams = this.audioParams;
        com.aliyun.iotx.linkvisual.media.audio.AudioParams intercomV2AudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_16K_G711A;
        if (currentParams != null) {
            if (currentParams == AudioParams.AUDIO_PARAM_MONO_8K_G711A) {
                intercomV2AudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_8K_G711A;
            } else if (currentParams == AudioParams.AUDIO_PARAM_MONO_16K_AAC_LC) {
                intercomV2AudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_16K_AAC_LC;
            } else if (currentParams == AudioParams.AUDIO_PARAM_MONO_8K_AAC_LC) {
                intercomV2AudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_8K_AAC_LC;
            }
        }
        intercom = new LVLiveIntercom(context, intercomV2AudioParams);
        intercom.mute(true);
        intercom.setLiveIntercomMode(intercomMode);
        Ilog.i(logTag, " intercomV2AudioParams " + intercomV2AudioParams.toString());
        SoundTouchHelper.getInstance().init(intercomV2AudioParams.mChannelCount, intercomV2AudioParams.mSampleRate);

        boolean setUseV2Change = intercom.setUseExternalVoiceChange(true, new ILVLiveIntercomVoiceChangeListener() {
            @Override
            public boolean onAudioData(byte[] bytes, int length) {

                if (voiceChangeType == VOICE_TYPE_ORIGINAL) {
                    Log.i(logTag, "onAudioData: true1");
                    return true;
                }

                SoundTouchHelper.AudioFrame audioFrame = new SoundTouchHelper.AudioFrame(bytes, length);

                ByteDataBuffer byteDataBuffer = SoundTouchHelper.getInstance().engineSoundTouch(voiceBuffer, audioFrame);
                if (byteDataBuffer.take(bytes)) {
                    Log.i(logTag, "onAudioData: true2");
                    return true;
                }
                Log.i(logTag, "onAudioData: false");
                return false;
            }
        });
        Ilog.d(logTag, "initLiveIntercom: " + setUseV2Change);

        //通话消息回调
        intercom.setLiveIntercomListener(new ILVLiveIntercomListener() {
            @Override
            public void onError(LVLiveIntercomError liveIntercomError) {
                Ilog.e(logTag, "LiveIntercom onError: " + liveIntercomError.getMessage() + "  error.getCode() " + liveIntercomError.getCode());
                reportIntercomError(liveIntercomError.getMessage(), liveIntercomError.getCode());
            }

            @Override
            public void onRecorderEnd() {
                Ilog.d(logTag, "onRecordEnd: ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_STOP, ILBundlePool.obtain());
            }

            @Override
            public void onRecorderStart() {
                Ilog.d(logTag, "onRecordStart: ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_START, ILBundlePool.obtain());
            }

            @Override
            public void onRecorderVolume(int i) {

            }

            @Override
            public void onTalkReady() {
                voiceBuffer.clear();
                Ilog.d(logTag, "onTalkReady: ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_READY, ILBundlePool.obtain());
            }
        });
    }

    /**
     * Every player event, including mode changes, is delivered on the main thread in posting
     * order.
     */
    private void postPlayerEvent(int event, Bundle data) {
        ILThreadPool.MainThreadHandler
                .getInstance().post(() -> dispatchPlayerEvent(event, data));
    }

    private void dispatchPlayerEvent(int event, Bundle data) {
        for (OnPlayerEventListener playerEventListener : playerListeners) {
            playerEventListener.onPlayerEvent(event, data);
        }
    }

    private void postErrorEvent(int event, Bundle data) {
        Ilog.e(logTag, " onErrorEvent errorCode : " + event);
        ILThreadPool.MainThreadHandler
                .getInstance().post(() -> dispatchErrorEvent(event, data));
    }

    /**
     * Intercom failures go out as error code -88002, with MODE_SPEAK in arg1, the message in arg2
     * and the SDK code in arg3. The speak mode stays set.
     */
    private void reportIntercomError(String error, int code) {
        Bundle errorDataBundle = ILBundlePool.obtain();
        errorDataBundle.putInt("arg1", MODE_SPEAK);
        errorDataBundle.putString("arg2", error);
        errorDataBundle.putInt("arg3", code);
        postErrorEvent(-88002, errorDataBundle);
    }

    private void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Null entries are skipped, since the HashSet accepts one null registration.
     */
    private void dispatchErrorEvent(int event, Bundle data) {
        for (OnErrorEventListener errorEventListener : errorListeners) {
            if (errorEventListener == null) {
                continue;
            }
            errorEventListener.onErrorEvent(event, data);
        }
    }

    /**
     * Hops to the main thread and then posts again through postPlayerEvent. The event id is the
     * mode constant itself, and the on or off value travels under mode_value_key.
     */
    private void postModeChanged(int mode, boolean enable) {
        ILThreadPool.MainThreadHandler
                .getInstance().post(() -> sendModeValue(enable, mode));
    }

    private void sendModeValue(boolean value, int mode) {
        Bundle eventBundle = ILBundlePool.obtain();
        eventBundle.putBoolean("mode_value_key", value);
        postPlayerEvent(mode, eventBundle);
    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {

    }

    @Override
    public void setSpeed(int speed) {

    }

}
