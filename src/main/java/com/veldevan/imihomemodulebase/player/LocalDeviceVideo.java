/*
 * Plays a local camera device through a single shared video view, using LocalCameraPlayerImpl as
 * the player proxy. Playback always uses hardware decoding on a SurfaceTexture, with the sound on.
 * Each doPlayDevVideo call destroys any existing view and builds a new one through start, so
 * covers, data source and listeners are set fresh for each device. The instance is created through
 * a holder class the first time getInstance reads it.
 */
package com.veldevan.imihomemodulebase.player;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.media.localcamera.LocalCameraPlayerImpl;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.fentaria.loglib.Ilog;

public class LocalDeviceVideo {
    private static final String TAG = "LocalDeviceVideo";

    /**
     * The private constructor plus the holder class keeps the instance from getInstance the only
     * one.
     */
    private LocalDeviceVideo() {
    }

    public static LocalDeviceVideo getInstance() {
        return LocalDevVideoViewHolder.instance;
    }

    //单例对象
    private static final class LocalDevVideoViewHolder {
        /**
         * JVM class initialisation creates this lazily and thread-safely on the first getInstance
         * call, without explicit locking.
         */
        final static LocalDeviceVideo instance = new LocalDeviceVideo();
    }

    private LocalDeviceInfo mDeviceInfo;
    /**
     * Null means no view exists; stopPlay leaves it set, and only destroy clears it.
     */
    private BaseCameraVideoView mCameraVideoView;

    private IReceiverEventListener mReceiverEventListener;
    private OnHandleListener mHandleListener;
    private OnErrorEventListener mOnErrorEventListener;

    private boolean isLite;


    /**
     * 是否是轻量接入
     */
    public void setLite(boolean lite) {
        isLite = lite;
    }

    /**
     * Reuses the view only if one still exists; doPlayDevVideo always destroys it first, so in
     * practice a new view is built with no covers added.
     */
    private void start(LocalDeviceInfo info) {
        this.mDeviceInfo = info;
        Ilog.i(TAG, "  doPlayDevVideo isLite " + isLite);
        if (mCameraVideoView == null) {
            mCameraVideoView = CameraViewCompat.create(BaseApp.getContext());
            mCameraVideoView.setCameraPlayProxy(new LocalCameraPlayerImpl(info));
        }

        mCameraVideoView.removeALlComponent();
        Bundle data = ILBundlePool.obtain();

        // The local player reads the device under its own key, which differs from the list
        // player's key.
        data.putParcelable("bundle_key_local_device_info", info);
        RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
        renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
        mCameraVideoView.setDataSource(data);
        mCameraVideoView.prepare(BaseApp.getContext());
        // Volume 1 keeps sound on, unlike the muted list preview.
        mCameraVideoView.setVolume(1);
        // Playback starts only on INIT_SUCCESS; the null check covers destroy having run before
        // the callback arrives.
        mCameraVideoView.setOnPreparedListener((iplayer, state) -> {
            if (state == IPlayer.OnPreparedListener.INIT_SUCCESS) {
                if (mCameraVideoView == null) {
                    Ilog.e(TAG, " mCameraVideoView == null ");
                    return;
                }
                mCameraVideoView.start();
            }
        });
        // A fresh view is always initialised with hardware decoding; the commit branch applies
        // only to a view that is already initialised.
        if (!mCameraVideoView.isIsInitialled()) {
            mCameraVideoView.setViewEventHandler(mReceiverEventListener);
            mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
            DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
            mCameraVideoView.initial(renderType, decoderType);
        } else {
            mCameraVideoView.commitComponent();
        }
    }

    /**
     * 切换PlayerContainer显示位置
     *
     * @param playerContainer
     */
    public void changePlayerContainer(ViewGroup playerContainer) {
        Log.i(TAG, "changePlayerContainer: mPlayerContainer " + playerContainer + " mCameraVideoView " + mCameraVideoView);
        if (mCameraVideoView == null) {
            return;
        }
        // A View can have only one parent, so it is detached first. Removing all views also clears
        // every other child of the old parent.
        ViewGroup parent = (ViewGroup) mCameraVideoView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        playerContainer.removeAllViews();
        playerContainer.addView(mCameraVideoView);
    }

    /**
     * 完全释放资源
     */
    public void destroy() {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.removeALlComponent();
        mCameraVideoView.destroy();
        // Nulling the field makes the next doPlayDevVideo create a new view.
        mCameraVideoView = null;
    }


    /**
     * 开始播放
     */
    public void doPlayDevVideo(final LocalDeviceInfo info) {
        if (mCameraVideoView == null) {
            start(info);
            return;
        }
        {
            // No preview snapshot is saved here; the old view is destroyed right away and rebuilt
            // for the new device.
            destroy();
            start(info);
        }
    }

    public BaseCameraVideoView getCameraVideoView() {
        return mCameraVideoView;
    }

    public void sendEventToComponent(int eventCode, Bundle bundle) {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.sendEventToComponent(eventCode, bundle);
    }

    public boolean isPlaying() {
        Log.i(TAG, "isPlaying: mCameraVideoView" + mCameraVideoView);
        if (mCameraVideoView == null) {
            return false;
        }
        return mCameraVideoView.isPlaying();
    }

    public void setViewEventHandler(IReceiverEventListener listener) {
        this.mReceiverEventListener = listener;
    }

    public void setOnHandleListener(OnHandleListener listener) {
        this.mHandleListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        this.mOnErrorEventListener = onErrorEventListener;
    }

    public interface OnHandleListener {
        /**
         * 返回
         */
        void onBack();

        /**
         * 切换横竖屏
         */
        void onToggleScreen();
    }

    public void stopPlay() {
        Log.i(TAG, "stopPlay start .");
        if (mCameraVideoView == null) {
            return;
        }
        // Destroys the view but keeps the reference, so a later doPlayDevVideo goes through its
        // destroy-and-rebuild path.
        mCameraVideoView.destroy();
        Log.i(TAG, "stopPlay end .");
    }
}
