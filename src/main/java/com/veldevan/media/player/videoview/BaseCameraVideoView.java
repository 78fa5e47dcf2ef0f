/*
 * Binds a camera player to the shared video view. Camera calls such as recording, talk-back,
 * screenshots and mode queries go straight to the player set by setCameraPlayProxy. Preparation
 * finishes in two main-thread steps: prepare runs the base preparation and sends MSG_INIT_PLAYER;
 * the handler binds the display and posts the prepared state, which reaches the prepared listener
 * through setupView. setCameraPlayProxy must run before prepare or any forwarded call, since those
 * use the player field directly.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.veldevan.media.player.ICameraOption;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.viewgroup.CameraViewGroup;
import com.veldevan.mp4.IRecordListener;

import java.util.Set;

/**
 * 抽象 Camera 业务方法.
 */
public abstract class BaseCameraVideoView extends BaseVideoView<ICameraPlayer, CameraViewGroup>
        implements ICameraPlayer, ICameraOption {

    public static final String TAG = "BaseCameraVideoView";
    public static final int MSG_INIT_PLAYER = 101;
    public static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";
    /**
     * 主线程 Handler
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_INIT_PLAYER is handled; the display is handed to the player before the
            // listener hears INIT_SUCCESS.
            if (msg.what == MSG_INIT_PLAYER) {
                setupListeners();
                postPrepared(OnPreparedListener.INIT_SUCCESS);
            }
        }
    };

    public BaseCameraVideoView(@NonNull Context context) {
        super(context);
    }

    public BaseCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CameraViewGroup getViewGroup() {
        // Called once from the base constructor; each call builds a new group, so getBaseViewGroup
        // is the way to reach the stored one.
        return new CameraViewGroup();
    }

    private void remeasureLayout() {
        // Queues the init step instead of running it now, so it runs after prepare returns.
        mHandler.sendEmptyMessage(MSG_INIT_PLAYER);
    }

    @UiThread
    protected void postPrepared(final int state) {
        // Posted rather than called, so even from handleMessage the listener runs on a later
        // main-thread pass.
        mHandler.post(() -> dispatchPrepared(state));
    }

    private void dispatchPrepared(int state) {
        setupView(state);
    }

    @Override
    public void drawFirstBitmap(Bitmap bitmap) {
        if (getPhotoGLTextureView() == null) {
            return;
        }
        if (bitmap != null) {
            getPhotoGLTextureView().drawFirstBitmap(bitmap);
        }
    }

    @Override
    public long getLastTimeStamp() {
        return player.getLastTimeStamp();
    }

    @Override
    public Set<Integer> getMode() {
        return player.getMode();
    }

    @Override
    public int getSpeakVolume() {
        return player.getSpeakVolume();
    }

    public boolean isPlayback() {
        // True when the player's mode set includes MODE_PLAYBACK, whatever other modes it also
        // holds.
        return getMode().contains(MODE_PLAYBACK);
    }

    @Override
    public boolean isSpeaking() {
        return player.isSpeaking();
    }

    @Override
    public void prepare(Context applicationContext) {
        applicationContext.getApplicationContext();
        super.prepare(applicationContext);
        remeasureLayout();
    }

    @Override
    public void screenshot(ISnapCallback snapCallback) {
        player.screenshot(snapCallback);
    }

    public void setCameraPlayProxy(ICameraPlayer cameraProxy) {
        // Routes the player's events and errors through the base view's internal listeners, then
        // gives the view group this view as its camera player.
        player = cameraProxy;
        player.registerOnPlayerEventListener(internalPlayerListener);
        player.registerOnErrorEventListener(internalErrorListener);
        mViewGroup.setCameraPlayer(this);
    }

    @Override
    public void setModeListener(IPlayerModeListener modeListener) {
        player.setModeListener(modeListener);
    }

    @Override
    public void setPlayTime(int startTime, int endTime, int currentTime) {
        player.setPlayTime(startTime, endTime, currentTime);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener listener) {
        player.setRecordTimeListener(listener);
    }

    @Override
    public void setVoiceChangeType(int type) {
        player.setVoiceChangeType(type);
    }

    @Override
    public void startRecord(String path) {
        player.startRecord(path);
    }

    @Override
    public void startSpeak() {
        player.startSpeak();
    }

    @Override
    public void stopRecord(IRecordListener recordListener) {
        player.stopRecord(recordListener);
    }

    @Override
    public void stopSpeak() {
        player.stopSpeak();
    }

    @Override
    public void screenshot(float rotate, float zoomFactor, ISnapCallback snapCallback) {
        player.screenshot(rotate, zoomFactor, snapCallback);
    }

}
