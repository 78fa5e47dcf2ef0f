/*
 * Keeps one shared camera video view for live previews in a device list and moves it between list
 * item containers. doPlayDevVideo builds the view on first use through start, which attaches
 * loading, error and controller covers, passes the device in a bundle as the data source, mutes
 * the sound and starts playback once preparation reports success. When a view already exists, it
 * first saves a preview bitmap for the device that was playing, then destroys the view and
 * rebuilds it for the new device. The event and error listeners must be set before start runs,
 * because they are attached only when a fresh view is initialised.
 */
package com.veldevan.imihomemodulebase.player;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.imihomemodulebase.cover.ListControllerCover;
import com.veldevan.imihomemodulebase.cover.LiteErrorComponent;
import com.veldevan.imihomemodulebase.cover.LiteLoadingComponent;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

public class ListDevVideoView {
    private static final String TAG = "ListDevVideoView";

    /**
     * volatile is needed for the double-checked locking in get, so other threads never see a
     * reference to a partly constructed instance.
     */
    private static volatile ListDevVideoView mListDevVideoView;

    /**
     * 当前播放的设备
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Null means no view has been created yet or destroy has run; every public method checks this
     * before using the view.
     */
    private BaseCameraVideoView mCameraVideoView;
    private IReceiverEventListener mReceiverEventListener;
    private OnHandleListener onHandleListener;
    private OnErrorEventListener mOnErrorEventListener;

    /**
     * Fetched again on every start for the device being played, replacing the previous device's
     * properties.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    private boolean isLite;

    /**
     * Creates the singleton lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each building an instance.
     */
    public static ListDevVideoView get() {
        if (mListDevVideoView == null) {
            synchronized (ListDevVideoView.class) {
                if (mListDevVideoView == null) {
                    mListDevVideoView = new ListDevVideoView();
                }
            }
        }
        return mListDevVideoView;
    }

    /**
     * 是否是轻量接入
     */
    public void setLite(boolean lite) {
        isLite = lite;
    }

    private void start(DeviceInfo info) {

        //首选判断链接方式,链接方式与当前设备不同时释放资源,重新配置
        if (mDeviceInfo == null || mDeviceInfo.getIsLocalConnect() != info.getIsLocalConnect()) {
            // Rebuilds on the first start and whenever the connection type changes, because the
            // decoder and texture source are chosen only at initialisation. Example: a remote
            // device was playing and a local one is requested, so the old view is dropped and the
            // new one is initialised with hardware decoding.
            destroy();
        }
        this.mDeviceInfo = info;
        Ilog.i(TAG, "  doPlayDevVideo  this.isLite " + isLite);
        if (mCameraVideoView == null) {
            mCameraVideoView = CameraViewCompat.create(ContextProvider.getContext());
            // The player proxy is attached only when the view is created, so it is built from the
            // device passed on that call.
            mCameraVideoView.setCameraPlayProxy(new CameraPlayerProxy(info));
        }
        // Clearing components first makes the three covers below replace the previous device's
        // covers instead of adding to them.
        mCameraVideoView.removeALlComponent();
        Bundle data = BundlePool.obtain();
        data.putParcelable("bundle_key_device_info", info);

        mCameraVideoView.addCameraViewComponent("loading_cover", new LiteLoadingComponent(info));
        mCameraVideoView.addCameraViewComponent("error_cover", new LiteErrorComponent(info));
        mCameraVideoView.addCameraViewComponent("controller_cover", new ListControllerCover(info));
        RenderType renderType = null;

        renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);

        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(info);

        mCameraVideoView.setDataSource(data);
        mCameraVideoView.prepare(ContextProvider.getContext());
        mCameraVideoView.setVolume(0);
        // Playback starts only on INIT_SUCCESS; the null check covers destroy having run between
        // prepare and this callback.
        mCameraVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer iplayer, int state) {
                if (state == IPlayer.OnPreparedListener.INIT_SUCCESS) {
                    if (mCameraVideoView == null) {
                        Ilog.e(TAG, " mCameraVideoView == null ");
                        return;
                    }
                    mCameraVideoView.start();
                }
            }
        });
        // A fresh view gets the handlers and initial(); a view that is already initialised only
        // commits the newly added covers, so listeners changed after its first initialisation are
        // not applied to it.
        if (!mCameraVideoView.isIsInitialled()) {
            mCameraVideoView.setViewEventHandler(mReceiverEventListener);
            mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
            // A local connection uses hardware decoding on a SurfaceTexture source, while a remote
            // one calls initial with the plane render type alone.
            if (mDeviceInfo.getIsLocalConnect()) {
                //局域网连接使用硬解码和 SurfaceTexture
                DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
                renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
                mCameraVideoView.initial(renderType, decoderType);
            } else {
                mCameraVideoView.initial(renderType);
            }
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
        Log.i("TAG", "changePlayerContainer: mPlayerContainer " + playerContainer + " mCameraVideoView " + mCameraVideoView);
        if (mCameraVideoView == null) {
            return;
        }
        // A View can have only one parent, so it is detached before addView. Removing all views
        // clears every child of the old parent, not only the video view.
        ViewGroup parent = (ViewGroup) mCameraVideoView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        playerContainer.removeAllViews();
        playerContainer.addView(mCameraVideoView);
    }

    /**
     * 销毁并停止播放
     */
    public void destroy() {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.removeALlComponent();
        mCameraVideoView.destroy();
        // Nulling the field makes the next doPlayDevVideo take the first-start path and create a
        // new view.
        mCameraVideoView = null;
    }

    /**
     * Replays the device last passed to start; does nothing if no device has been played yet.
     */
    public void doPlayDevVideo() {
        if (mDeviceInfo != null) {
            doPlayDevVideo(mDeviceInfo);
        }
    }

    /**
     * 开始播放
     */
    public void doPlayDevVideo(final DeviceInfo info) {
        if (mCameraVideoView == null) {
            start(info);
            return;
        }
        // mDeviceInfo still holds the previous device here, so the snapshot is saved under that
        // device's preview path. The rebuild for info runs only inside the callback, after the
        // bitmap has been saved.
        CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId()), mCameraVideoView, bitmap -> {
            destroy();
            start(info);
        });
    }

    public ViewGroup getCameraVideoView() {
        return mCameraVideoView;
    }

    public void sendEventToComponent(int eventCode, Bundle bundle) {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.sendEventToComponent(eventCode, bundle);
    }

    public boolean isPlaying() {
        Log.i("", "isPlaying: mCameraVideoView" + mCameraVideoView);
        if (mCameraVideoView == null) {
            return false;
        }
        return mCameraVideoView.isPlaying();
    }

    public void setViewEventHandler(IReceiverEventListener listener) {
        this.mReceiverEventListener = listener;
    }

    public void setOnHandleListener(OnHandleListener listener) {
        this.onHandleListener = listener;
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

    public void stopPlay(ISnapCallback callback) {
        Log.i(TAG, "stopPlay enter :");
        if (mCameraVideoView == null) {
            return;
        }
        Log.i(TAG, "stopPlay 1:");
        // Saves the current frame and passes the callback on, but does not destroy the view.
        // mDeviceInfo is always set whenever the view exists, because start assigns it before
        // creating the view.
        CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId()), mCameraVideoView, callback);
    }
}
