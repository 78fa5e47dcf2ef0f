/*
 * Plays recorded video through an LVVodPlayer behind the IMIBsePlayer contract, taking either a
 * cloud record file name or a local record time range. setDataSource picks the source from a
 * Bundle, prepare reports success or -88000 without loading media, and the playback calls forward
 * to the LVVodPlayer. Decoded YUV frames are pulled by a PhotoGLTextureView through a frame
 * provider, and each frame update asks that view to redraw. Two Timers tick on their own threads:
 * one posts the playback position every 500 ms from the first rendered frame on, the other posts
 * the recording duration every 800 ms while recording. destroy cancels both timers before
 * releasing the player.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.IYuvFrameProvider;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.media.player.IMIBsePlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * desc   : 云存播放器 实现类
 */

public class ALVodPlayerImpl extends IMIBsePlayer {
    public final String TAG = "ALVodPlayerImpl";
    private static final int DEFAULT_CODE = 0;
    /**
     * Assigned once in the constructor with the application context, so it is non-null for the
     * life of this object.
     */
    private final LVVodPlayer vodPlayer;
    private IPhotoView photoView;
    private String deviceId;
    /**
     * Stays -1 until setDataSource runs; prepare treats a negative start or end time as no time
     * range.
     */
    private int startTime = -1;
    private int endTime = -1;
    /**
     * Set only by the frame provider installed in setDisplay, so it stays 0 until a frame has been
     * pulled, and the external screenshot path returns null while it is 0.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Keys read by setDataSource; the file name key takes priority over the time keys.
     */
    public static final String BUNDLE_KEY_START_TIME = "bundle_key_start_time";
    public static final String BUNDLE_KEY_END_TIME = "bundle_key_end_time";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";
    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_fileName";
    private String fileName;


    /**
     * The integer is passed straight to the player; getSpeed does not read it back and returns 0.
     */
    @Override
    public void setSpeed(int i) {
        Ilog.i(TAG, " setSpeed()# " + i);
        vodPlayer.setPlaybackSpeed(i);
    }

    /**
     * 获取录像时间监听器  用来获取录像的时间回调
     */
    private volatile IRecordTimeListener recordTimeListener;
    private String recordFilePath;
    private Timer recordTimer;
    private Timer positionTimer;
    public static final int EVENT_CODE_FILE_NAME = 820;
    /**
     * Passed unchanged as the last argument of setDataSourceByLocalRecordTime.
     */
    private final int localRecordMode = 99;

    /**
     * The player's millisecond long is cast to int; this is also called from the position timer
     * thread.
     */
    @Override
    public int getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition: " + vodPlayer.getCurrentPositionMs());

        return (int) vodPlayer.getCurrentPositionMs();
    }

    /**
     * Registered on the player by setUseExternalRender, which the constructor calls.
     */
    private final ILVPlayerListener playerListener = new ILVPlayerListener() {
        // Starts the position timer with no delay; if a timer is already running it is replaced.
        @Override
        public void onRenderedFirstFrame(int i) {
            Log.i(TAG, "first frame!");
            startPositionTimer(0);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
        }

        @Override
        public void onPlayerStateChange(LVPlayerState playerState) {
            Log.d(TAG, "onPlayerStateChange playerState- > " + playerState);

            switch (playerState) {

                case STATE_BUFFERING:
                    notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());

                    break;
                case STATE_READY:
                    notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW, ILBundlePool.obtain());

                    break;
                // Stops progress events at the end of playback; the timer is started again only by
                // a later first frame.
                case STATE_ENDED:
                    stopPositionTimer();
                    break;
                default:
                    break;
            }
        }

        // Any recording is stopped and the mode set emptied before listeners get the error code,
        // with the error's text under "arg1".
        @Override
        public void onError(LVPlayerError error) {
            clearMode();
            Bundle bundle = ILBundlePool.obtain();
            bundle.putString("arg1", error.toString());
            notifyErrorEvent(error.getCode(), bundle);
            Ilog.e(TAG, "onError PlayerException -> code : " + error.getCode() + " message " + error.getMessage() + " subCode: " + error.getSubCode());
        }

        @Override
        public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

        }

        @Override
        public void onVideoJitterBufferEmpty() {
        }
    };
    private final int defaultTimeout = 1000;


    /**
     * stopRecord runs while the mode still contains MODE_RECORDING, and with a null listener no
     * save result is reported.
     */
    protected void clearMode() {
        // 104: recording mode
        if (mCurrentMode.contains(MODE_RECORDING)) {
            stopRecord(null);
        }

        mCurrentMode.clear();

    }

    /**
     * The field initializers run before this body, so the player starts with external video render
     * on and external audio off.
     */
    public ALVodPlayerImpl(DeviceInfo deviceInfo, Context context) {
        this.deviceId = deviceInfo.getDeviceId();
        vodPlayer = new LVVodPlayer(context.getApplicationContext());
        vodPlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
        setUseExternalRender(useExternalRender, useExternalAudio);

    }

    /**
     * A non-empty file name selects a cloud record file; otherwise a start time above 0 selects
     * local records by time; otherwise only an error is logged. A missing start key reads as 0 and
     * a missing end or offset key reads as 0, so with no file name and no start key no source is
     * set.
     */
    @Override
    public void setDataSource(Bundle extras) {
        startTime = extras.getInt(BUNDLE_KEY_START_TIME);
        endTime = extras.getInt(BUNDLE_KEY_END_TIME, 0);
        int offsetTime = extras.getInt(BUNDLE_KEY_OFFSET_TIME, 0);
        fileName = extras.getString(BUNDLE_KEY_FILE_NAME);
        Log.d(TAG, "VodPlayer setDataSource: StartTime :" + startTime + " EndTime : " + endTime + " this " + this + " file " + fileName);
        if (!TextUtils.isEmpty(fileName)) {

            vodPlayer.setDataSourceByCloudRecordFileName(deviceId, fileName, offsetTime);
        } else if (startTime > 0) {
            vodPlayer.setDataSourceByLocalRecordTime(deviceId, startTime, endTime, offsetTime, localRecordMode);
        } else {
            Log.e(TAG, "VodPlayer setDataSource:  StartTime " + startTime);
        }
    }


    /**
     * Only checks the stored inputs. With startTime still -1 because setDataSource never ran and
     * no file name, listeners get -88000; with a file name, success is reported even if the times
     * are negative.
     */
    @Override
    public void prepare(Context context) {
        super.prepare(context);
        Ilog.d(TAG, "prepare getPlayState-> : " + vodPlayer.getPlayerState() + "this " + this);

        Ilog.d(TAG, "prepare mCurrentVideoStartTime-> : " + startTime + " mCurrentVideoEndTime " + endTime);

        boolean timeCheck = startTime < 0 || endTime < 0;
        boolean fileEmpty = TextUtils.isEmpty(fileName);

        if (timeCheck && fileEmpty) {
            notifyPrepared(-88000);
            return;
        }
        notifyPrepared(OnPreparedListener.INIT_SUCCESS);
    }


    @Override
    public void start() {
        super.start();
        Log.d(TAG, " start getPlayState-> : " + vodPlayer.getPlayerState());

        vodPlayer.start();
    }


    /**
     * An active recording is stopped before the player pauses; the null listener means its save
     * result is not reported.
     */
    @Override
    public void pause() {
        super.pause();
        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        vodPlayer.pause();
    }

    @Override
    public void resume() {
        super.resume();
        vodPlayer.resume();
    }

    /**
     * Both timers are cancelled before the player is released so no tick queries it afterwards.
     * Clearing photoView lets a later setDisplay accept a view again.
     */
    @Override
    public void destroy() {
        super.destroy();
        stopPositionTimer();
        stopRecordTimer();
        vodPlayer.reset();

        vodPlayer.release();

        photoView = null;
        yuvRenderResolve = null;
    }

    @Override
    public void stop() {
        super.stop();
        Ilog.d(TAG, "mVodPlayer  stop");
        vodPlayer.stop();
    }

    /**
     * The position in msec is passed through unchanged; when isPlaying() is false the inherited
     * mCurrentState is set to 3 first.
     */
    @Override
    public void seekTo(int msec) {
        Log.d(TAG, "seekTo: position" + msec);
        if (!isPlaying()) {
            mCurrentState = 3;
        }

        vodPlayer.seekTo(msec);
    }

    @Override
    public boolean isMute() {
        return vodPlayer.isMute();
    }

    /**
     * The record timer starts with no delay before startRecordingContent is called, and the mode
     * event carries whether the player returned LV_PLAYER_SUCCESS.
     */
    @Override
    public void startRecord(String filePath) {
        super.startRecord(filePath);
        startRecordTimer(0);

        this.recordFilePath = filePath;
        boolean success = vodPlayer.startRecordingContent(filePath) == LVPlayerCode.LV_PLAYER_SUCCESS;
        notifyModeEvent(MODE_RECORDING, success);

    }

    /**
     * The duration is read before stopping only for the log. With a null listener the result is
     * dropped; on success the listener gets the path stored by the last startRecord.
     */
    @Override
    public void stopRecord(IRecordListener listener) {
        super.stopRecord(listener);
        stopRecordTimer();
        long recordDuration = vodPlayer.getCurrentRecordingContentDurationInMs();
        Log.d(TAG, "run:stopRecord  recordDuration " + recordDuration);
        boolean success = vodPlayer.stopRecordingContent() == LVPlayerCode.LV_PLAYER_SUCCESS;
        if (listener == null) {
            return;
        }

        if (success) {
            listener.onSuccess(recordFilePath);
        } else {
            listener.onFailed(IRecordListener.ERROR_CODE_SAVE, " save failed ");
        }
    }


    @Override
    public String getStreamConnectType() {
        return vodPlayer != null ? vodPlayer.getStreamConnectType().toString() : "";
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        super.registerOnErrorEventListener(listener);

    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        super.unRegisterOnErrorEventListener(listener);
    }


    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener listener) {
        super.registerOnPlayerEventListener(listener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        super.unRegisterOnPlayerEventListener(listener);
    }


    /**
     * With useExternal set, the image is read from a PhotoGLTextureView at the last pulled frame
     * size; with no view, a zero size or another view type the callback gets null. Otherwise the
     * player's own snapshot is returned.
     */
    @Override
    public void screenshot(ISnapCallback callback) {
        if (useExternal) {

            if (photoView == null) {
                callback.onSnap(null);
                return;
            }

            if (getVideoWidth() == 0 || getVideoHeight() == 0) {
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
            callback.onSnap(vodPlayer.snapShot());
        }
    }

    /**
     * Always uses the player's snapshot. A width or height of 0 or less returns it unscaled;
     * otherwise, for example, a 1920x1080 frame with 640x360 requested gives scale factors of 1/3
     * and 1/3 and a 640x360 bitmap.
     */
    @Override
    public void screenshot(float width, float height, ISnapCallback callback) {
        Bitmap bitmap = vodPlayer.snapShot();

        if (!(width > 0 && height > 0)) {
            callback.onSnap(bitmap);
            return;
        }

        Matrix matrix = new Matrix();
        float scaleWidth = width / bitmap.getWidth();
        float scaleHeight = height / bitmap.getHeight();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), matrix, true);
        callback.onSnap(bitmap);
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
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
    }

    /**
     * Created on the first pulled frame and reused for later frames; destroy clears it.
     */
    private YUVRenderResolve yuvRenderResolve;

    /**
     * Chooses the screenshot path in the single-callback screenshot.
     */
    private boolean useExternal = true;

    /**
     * Read by the constructor when it calls setUseExternalRender.
     */
    private boolean useExternalRender = true;

    private boolean useExternalAudio = false;

    /**
     * Only the first display is kept; later calls return early until destroy clears photoView.
     * Anything other than a TextureView throws IllegalArgumentException.
     */
    @Override
    public void setDisplay(Object display) {

        if (photoView != null) {
            return;
        }

        Log.d(TAG, "setDisplay: mExoHlsPlayer " + display);

        if (!(display instanceof TextureView)) {

            throw new IllegalArgumentException(" must be TextureView  ");
        }
        photoView = (IPhotoView) display;

        if (display instanceof PhotoGLTextureView) {

            ((PhotoGLTextureView) photoView).setYuvFrameProvider(new IYuvFrameProvider() {
                // Returns null when the player has no frame. Otherwise it stores each frame's size
                // for screenshots and wraps the frame's direct buffer through the shared
                // YUVRenderResolve.
                @Override
                public YUVRenderFrame poolYuvFrame() {
                    if (vodPlayer == null) {
                        return null;
                    }
                    Yuv420pFrame yuv420pFrame = vodPlayer.getYuv420pFrame();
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
            });
        }


    }

    public void setUseExternal(boolean external) {
        this.useExternal = external;
    }

    /**
     * Audio data and headers are ignored. Each video frame update asks a PhotoGLTextureView to
     * redraw, and the player listener is registered again on every call.
     */
    public void setUseExternalRender(boolean externalRender, boolean externalAudio) {

        vodPlayer.setUseExternalRender(externalRender, externalAudio, new ILVPlayerExternalRenderListener() {
            @Override
            public boolean onAudioData(byte[] pcmBuffer, int bufferSize) {
                return false;
            }

            @Override
            public void onAudioHeader(int bitDepth, final int sampleRate, final int channelCount) {

            }

            @Override
            public void onVideoFrameUpdate(int frameWidth, int frameHeight, long streamTimestamp) {
                if (photoView instanceof PhotoGLTextureView) {
                    ((PhotoGLTextureView) photoView).requestRender();
                }
            }

        });

        vodPlayer.setPlayerListener(playerListener);

    }

    /**
     * 设置音量
     */
    @Override
    public void setVolume(float volume) {
        vodPlayer.mute(volume == 0);
    }

    /**
     * A single Bundle reused by every progress tick, so its "currentTime" value is overwritten
     * every 500 ms.
     */
    private final Bundle positionBundle = ILBundlePool.obtain();

    /**
     * 定时器获取播放进度
     */
    private void startPositionTimer(int timeout) {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }

        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isPlaying()) {
                    return;
                }

                long recordDuration = getCurrentPosition();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                positionBundle.putLong("currentTime", recordDuration);
                notifyPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE, positionBundle);
            }
        }, timeout, 500);

    }

    /**
     * Any earlier record timer is cancelled first. Ticks come every 800 ms, cast the recording
     * duration to int milliseconds for the listener, and cancel the timer once isRecording() is
     * false.
     */
    private void startRecordTimer(int timeout) {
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

                long recordDuration = vodPlayer.getCurrentRecordingContentDurationInMs();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                int time = (int) recordDuration;

                if (recordTimeListener != null) {
                    recordTimeListener.upDateTime(time);
                }
            }
        }, timeout, 800);
    }

    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }

    }

    private long lastRecordDuration = 0;

    /**
     * Called both from caller threads and from the record timer's own tick.
     */
    private void stopRecordTimer() {
        lastRecordDuration = 0;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

    }

    /**
     * Only true if the player is null, which the constructor's assignment rules out afterwards.
     */
    @Override
    public boolean unAvailable() {
        return vodPlayer == null;
    }

    /**
     * The player's millisecond duration is cast to int.
     */
    @Override
    public int getDuration() {
        return (int) vodPlayer.getDurationMs();
    }

    /**
     * An active recording is stopped through clearMode before the player is reset.
     */
    @Override
    public void reset() {
        super.reset();
        clearMode();
        vodPlayer.reset();
    }


    /**
     * 设置 录像时间 回调监听器    录像期间 实时去刷新 录像时间
     *
     * @param recordTimeListener 录像时间回调监听器
     */
    @Override
    public void setRecordTimeListener(IRecordTimeListener recordTimeListener) {
        this.recordTimeListener = recordTimeListener;
    }

    /**
     * Each call installs a new completion listener on the player, which reports completion with
     * this player as the source.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        super.setOnCompletionListener(completionListener);
        vodPlayer.setVodCompletionListener(new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                notifyCompletion(ALVodPlayerImpl.this);
            }
        });

    }
}
