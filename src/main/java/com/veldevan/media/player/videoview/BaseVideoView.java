/*
 * Base for the video views: it wraps a player T behind the IPlayer interface and a group K of
 * components that draw covers and receive events. Playback calls go to the player, and pause,
 * resume and stop also reach this view and the group; methods guarded by addRootLayout(), which is
 * true while no player is set, do nothing then. Player events go to the external listener, the
 * subclass hook and the group in that order; errors go to the hook, then on the main thread to the
 * listener and the group. commitComponent, which initial calls, attaches the components.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.OnZoomScaleListener;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.media.player.AVInfo;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.BaseComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.player.viewgroup.BaseViewGroup;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.filters.PlaneViewOSDFilter;
import com.fentaria.loglib.Ilog;

import java.util.Set;

/**
 * 模版上层控制接口
 */
public abstract class BaseVideoView<T extends IPlayer, K extends BaseViewGroup>
        extends VideoViewGl implements IPlayer {

    public static final String TAG = "BaseVideoView";

    /**
     * 播放器 接口 ， 封装音视频接口
     */
    protected T player;

    /**
     * Last volume applied to the player; isMute treats exactly 0 as muted.
     */
    protected float volume;

    /**
     * 控制层管理
     */
    public K mViewGroup;

    /**
     * Volume to apply on the next start, -1 meaning none. setVolume always writes it, even with no
     * player. Example: setVolume(0.5f) with no player leaves volume unchanged and this at 0.5;
     * start then calls player.setVolume(0.5f), sets volume to 0.5 and this back to -1.
     */
    private float pendingVolume = -1.0f;

    /**
     * 播放器监听事件
     */
    private OnPlayerEventListener playerEventListener;

    /**
     * 错误信息监听
     */
    protected OnErrorEventListener errorEventListener;

    private IReceiverEventListener receiverEventListener;

    /**
     * The proxy setters give this to the player, so each player event fans out through
     * dispatchPlayerEvent.
     */
    protected OnPlayerEventListener internalPlayerListener =
            this::dispatchPlayerEvent;

    /**
     * Errors from the player enter here and are passed on by handleErrorEvent.
     */
    protected OnErrorEventListener internalErrorListener =
            this::handleErrorEvent;

    /**
     * 播放完成监听
     */
    private OnCompletionListener completionListener;

    private OnZoomScaleListener zoomScaleListener;

    public BaseVideoView(@NonNull Context context) {
        super(context);
        // getViewGroup runs from the constructor, before subclass fields are initialized, so
        // overrides must not depend on them.
        mViewGroup = getViewGroup();
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mViewGroup = getViewGroup();
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewGroup = getViewGroup();
    }

    protected abstract K getViewGroup();

    protected void setupListeners() {
        // Hands the display view to the player; needs the player to be set.
        setDisplay(getDisplayView());
    }

    private void invokeCompletionListener(IPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (playerEventListener != null) {
            playerEventListener.onPlayerEvent(eventCode, bundle);
        }
        onPlayerEventHook(eventCode, bundle);
        mViewGroup.dispatchPlayerEvent(eventCode, bundle);
    }

    protected void onPlayerEventHook(int eventCode, Bundle bundle) {

    }

    protected void onErrorEventHook(int eventCode, Bundle bundle) {

    }

    private void handleErrorEvent(int eventCode, Bundle bundle) {
        onErrorEventHook(eventCode, bundle);
        // The hook runs on the caller's thread; the listener and group are reached only after the
        // post to the main thread.
        postErrorToMainThread(eventCode, bundle);
    }

    public BaseVideoView addCameraViewComponent(String cameraTag, BaseComponent component) {
        // Only registers the component with the group; its view is not added until
        // commitComponent.
        mViewGroup.addViewCover(cameraTag, component);
        return this;
    }

    /**
     * 必须在主线程中操作ui
     */
    @UiThread
    protected void postErrorToMainThread(final int eventCode, final Bundle bundle) {
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (errorEventListener != null) {
                    errorEventListener.onErrorEvent(eventCode, bundle);
                }
                mViewGroup.dispatchErrorEvent(eventCode, bundle);
            }
        });
    }


    /**
     * 提交所有外部设置的Component
     */
    public void commitComponent() {
        commitComponent(getContext());
    }

    @Override
    public void destroy() {
        Ilog.d(TAG, "destroy: " + this);
        // Teardown order: the parent view's release, then stop and reset (both skipped with no
        // player), the group's destroy, then player destroy only when a player is set; the
        // external listeners are dropped last.
        release();
        stop();
        reset();
        mViewGroup.onDestroy();
        if (!addRootLayout()) player.destroy();
        errorEventListener = null;
        playerEventListener = null;
    }

    @Override
    public abstract void drawFirstBitmap(Bitmap bitmap);

    @Override
    public void option(int option, Bundle bundle) {

    }

    @Override
    public AVInfo getAVInfo() {
        return player.getAVInfo();
    }

    public K getBaseViewGroup() {
        return mViewGroup;
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public Set<Integer> getMode() {
        return player.getMode();
    }

    public T getPlayer() {
        return player;
    }

    @Override
    public int getSpeed() {
        return player.getSpeed();
    }

    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public void initial(RenderType renderType, int sensorCount, DecoderType decoderType) {
        super.initial(renderType, sensorCount, decoderType);
        setupListeners();
        commitComponent();
        Ilog.d(TAG, "initial  updateOSDWaterXY osdX " + osdX + " osdY  " + osdY + getPhotoGLTextureView());
        // Reapplies OSD values stored by updateOSDWaterXY before the GL view existed. Example:
        // osdX 0.2, osdY 0.3, timestamp 0 takes the second branch, which passes 1.1f; osdX or osdY
        // at 0 skips both.
        if (osdX != 0 && osdY != 0 && osdTimeStamp != 0) {
            updateOSDWaterXY(osdX, osdY, osdTimeStamp);
        } else if (osdX != 0 && osdY != 0) {
            updateOSDWaterXY(osdX, osdY);
        }
    }

    @Override
    public boolean isMute() {
        // Reads the cached volume, not the player, so it reflects the last volume that setVolume
        // or start applied to a player.
        return volume == 0.0f;
    }

    @Override
    public boolean isPlaying() {
        if (addRootLayout()) return false;
        return player.isPlaying();
    }

    @Override
    public boolean isRecording() {
        return player.isRecording();
    }

    @Override
    public boolean isStopped() {
        if (addRootLayout()) return false;
        return player.isStopped();
    }

    @Override
    public void pause() {
        if (addRootLayout()) return;
        Log.d(TAG, "pause()# called. " + getState());
        // Returns early in state 4, so neither this view, the group nor the player is paused.
        if (getState() == 4) {
            return;
        }
        Log.d(TAG, "pause: " + getState());
        onPause();
        mViewGroup.onPause();
        player.pause();
    }

    @Override
    public void prepare(Context applicationContext) {
        Log.d(TAG, "prepare()# called.");

        // A null context skips player.prepare but still sets the zoom listener; the player gets
        // the application context rather than the passed one.
        if (applicationContext != null) {
            applicationContext = applicationContext.getApplicationContext();
            player.prepare(applicationContext);
        }

        // Only an IPhotoView display gets the zoom listener, and only the one set before this
        // call.
        if (getDisplayView() instanceof IPhotoView) {
            ((IPhotoView) getDisplayView()).setZoomScaleListener(zoomScaleListener);
        }
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        // Kept here for postErrorToMainThread and also registered on the player itself.
        this.errorEventListener = listener;
        player.registerOnErrorEventListener(listener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener listener) {
        // Kept here for dispatchPlayerEvent and also registered on the player itself.
        this.playerEventListener = listener;
        player.registerOnPlayerEventListener(listener);
    }

    public void removeALlComponent() {
        // Removes the views of cover type 101 components from this view, then destroys the group.
        mViewGroup.doForeach(this::removeComponentView);
        mViewGroup.onDestroy();
    }

    @Override
    public void reset() {
        if (addRootLayout()) return;
        clearQueue();
        player.reset();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume: " + this);
        if (addRootLayout()) return;
        // State 5 throws IllegalStateException instead of resuming.
        if (getState() == 5) {
            throw new IllegalStateException(" The start function has not been called yet. ");
        }
        // States 3 and 1 return without resuming anything.
        if (getState() == 3 || getState() == 1) {
            Log.i(TAG, "resume: getState() == (STATE_STARTED | STATE_PREPARE) ");
            return;
        }
        onResume();
        // Reapplies the cached volume, which also stores it as pending for the next start.
        setVolume(volume);
        mViewGroup.onResume();
        player.resume();
    }

    @Override
    public void screenshot(ISnapCallback snapCallback) {
        player.screenshot(snapCallback);
    }

    @Override
    public void setDataSource(Bundle data) {

    }

    @Override
    public void seekTo(int time) {
        player.seekTo(time);
    }

    public void sendEventToComponent(String tag, int eventCode, Bundle bundle) {
        mViewGroup.sendEvent(tag, eventCode, bundle);
    }

    public void setAspectRatio(int scale) {
        Log.d(TAG, "setScale: " + scale);
        if (getDisplayView() instanceof IPhotoView) {
            ((IPhotoView) getDisplayView()).setAspectRatio(scale);
        }
    }

    @Override
    public void setDisplay(Object display) {
        player.setDisplay(display);
    }

    @Override
    public void setModeListener(IPlayerModeListener mModeListener) {
        player.setModeListener(mModeListener);
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener mRecordTimeListener) {
        player.setRecordTimeListener(mRecordTimeListener);
    }

    public void setScale(float scale) {
        Log.d(TAG, "setScale: " + scale);
        if (getDisplayView() instanceof IPhotoView) {
            ((IPhotoView) getDisplayView()).setScale(scale);
        }
    }

    @Override
    public void setSpeed(int speed) {
        player.setSpeed(speed);
    }

    public void setViewEventHandler(IReceiverEventListener onReceiverEventListener) {
        this.receiverEventListener = onReceiverEventListener;
        // Binds to every component the group holds now; components attached later get it through
        // attachComponent.
        mViewGroup.doForeach(this::bindReceiverListener);
    }

    @Override
    public void setVolume(float volume) {
        pendingVolume = volume;
        if (addRootLayout()) return;
        this.volume = volume;
        player.setVolume(volume);
    }

    public void setZoomScaleListener(OnZoomScaleListener zoomScaleListener) {
        this.zoomScaleListener = zoomScaleListener;
    }

    @Override
    public void start() {
        if (addRootLayout()) return;
        Log.d(TAG, "start()# called. " + getState());
        // Already playing returns before this view resumes or any pending volume is applied.
        if (isPlaying()) {
            return;
        }
        onResume();
        player.start();
        // A volume set before start is applied only after the player starts, then the pending
        // value is cleared.
        if (pendingVolume >= 0) {
            player.setVolume(pendingVolume);
            volume = pendingVolume;

            pendingVolume = -1;
        }

    }

    @Override
    public void startRecord(String path) {
        player.startRecord(path);
    }

    @Override
    public void stop() {
        if (addRootLayout()) return;
        Ilog.d(TAG, "stop()#: " + getState());
        // Returns when already stopped, so a repeated stop neither pauses this view nor notifies
        // the group again.
        if (isStopped()) return;
        onPause();
        mViewGroup.onStop();
        player.stop();
    }

    @Override
    public void stopRecord(IRecordListener mRecordListener) {
        player.stopRecord(mRecordListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        player.unRegisterOnErrorEventListener(listener);
        // The stored listener is cleared whichever listener is passed.
        errorEventListener = null;
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        player.unRegisterOnPlayerEventListener(listener);
        playerEventListener = null;
    }

    public void unViewEventHandler() {
        // Only clears the field; components already bound keep the listener they were given.
        this.receiverEventListener = null;
    }

    //视频水印宽高
    private float osdX = 0.0f, osdY = 0.0f, osdTimeStamp = 0.0f;

    /**
     * 更新水印显示的百分比
     *
     * @param osdXPercent 宽百分比值
     * @param osdYPercent 高百分比值
     */
    public void updateOSDWaterXY(float osdXPercent, float osdYPercent, float osdTimeStamp) {
        // Stored even when there is no GL view yet, so initial can reapply them.
        this.osdX = osdXPercent;
        this.osdY = osdYPercent;
        this.osdTimeStamp = osdTimeStamp;
        Ilog.d(TAG, "  updateOSDWaterXY osdX " + osdX + " osdY  " + osdY + getPhotoGLTextureView());
        if (getPhotoGLTextureView() == null) {
            return;
        }
        // The filter update is queued on the GL texture view rather than run here.
        getPhotoGLTextureView().queue(() -> updateOsdFilter(osdXPercent, osdYPercent, osdTimeStamp));
    }

    public void updateOSDWaterXY(float osdXPercent, float osdYPercent) {
        updateOSDWaterXY(osdXPercent, osdYPercent, 1.1f);
    }

    private void removeComponentView(BaseComponent baseComponent) {
        // attachComponent adds views only for cover type 101, so only those are removed.
        if (baseComponent.getCoverType() != 101) {
            return;
        }
        View view = baseComponent.getView();
        if (view == null) return;
        removeView(view);
    }

    public void commitComponent(Context context) {
        mViewGroup.doForeach(baseComponent -> attachComponent(context, baseComponent));
    }

    @Override
    public void screenshot(float rotate, float zoomFactor, ISnapCallback snapCallback) {
        player.screenshot(rotate, zoomFactor, snapCallback);
    }

    public void sendEventToComponent(String tag, int eventCode) {
        sendEventToComponent(tag, eventCode, null);
    }

    private void bindReceiverListener(BaseComponent baseComponent) {
        baseComponent.setReceiverEventListener(receiverEventListener);
    }

    public void sendEventToComponent(int eventCode, Bundle bundle) {
        // Sends with the tag key_all instead of a single component's tag.
        mViewGroup.sendEvent("key_all", eventCode, bundle);
    }


    //*********************** private *********************//

    protected boolean addRootLayout() {
        // True while no player is set; guarded methods return early or report false then.
        return player == null;
    }

    private void updateOsdFilter(float osdXPercent, float osdYPercent, float osdTimeStamp) {
        GlFilter mGlFilter = getPhotoGLTextureView().getGlRender().getGlFilter();
        // Only a PlaneViewOSDFilter takes OSD positions; any other filter leaves the call with no
        // effect.
        if (!(mGlFilter instanceof PlaneViewOSDFilter)) {
            return;
        }
        ((PlaneViewOSDFilter) mGlFilter).updateOSDXY(osdXPercent, osdYPercent, osdTimeStamp);
    }

    private void attachComponent(Context context, BaseComponent baseComponent) {
        // Each component is initialized, given the receiver listener and started whatever its
        // cover type; only type 101 also has its view added, with its own layout params when it
        // has them.
        baseComponent.initComponent(context);
        baseComponent.setReceiverEventListener(receiverEventListener);
        baseComponent.onStart();
        if (baseComponent.getCoverType() != 101) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = baseComponent.getLayoutParams();
        View view = baseComponent.getView();
        if (view == null) return;
        if (layoutParams == null) {
            addView(view);
        } else {
            addView(view, layoutParams);
        }
    }

    /**
     * 播放器异步回调接口
     */
    private IPlayer.OnPreparedListener preparedListener;

    /**
     * 播放器异步回调接口
     */
    protected void setupView(int state) {
        // Called from BaseCameraVideoView's main-thread post with the prepared state; does nothing
        // without a listener.
        if (null != preparedListener) {
            preparedListener.onPrepare(this, state);
        }
    }

    /**
     * 在线程池中回调 Completion 事件
     */
    @UiThread
    protected void notifyCompletion(final IPlayer player) {
        // The listener runs on the default thread pool, not on the caller's thread.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> invokeCompletionListener(player));
    }

}
