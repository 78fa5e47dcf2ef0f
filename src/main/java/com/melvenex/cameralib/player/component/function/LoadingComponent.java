/*
 * Full-screen loading overlay with a frame animation and progress text, shown while the camera
 * player buffers. Player events and receiver data pick what to show, and every view change goes
 * through a main-looper Handler. The component tracks the device's power and max-client
 * properties. While power is off or max client is 1, progress and text updates are dropped and the
 * overlay is hidden.
 */
package com.melvenex.cameralib.player.component.function;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * 加载进度显示组件
 */

public class LoadingComponent extends CameraViewComponent {

    private View mView;
    private DeviceInfo mDeviceInfo;
    /**
     * Cached ATTR_MAX_CLIENT value; 1 drops progress and text updates and hides the overlay.
     */
    private int mMaxClient;
    /**
     * Cached power state; false drops progress and text updates.
     */
    private boolean powerOn;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    private PropertiesChangedListener mPropertiesChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            handlePropertyChange(key);
        }
    };

    /**
     * The property listener added here is removed in onDestroy.
     */
    public LoadingComponent(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
        this.mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        this.mCameraDeviceProperties.addStateChangedListener(mPropertiesChangedListener);
    }

    protected ImageView animImage; // 用于显示动画的ImageView
    private AnimationDrawable animationDrawable;
    protected TextView progressText;

    public static final int MSG_UPDATE_PLAY_PROGRESS = 101;
    public static final int MSG_UPDATE_PLAY_FINISH = -102;
    public static final int MSG_UPDATE_PLAY_TEXT = 103;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_PROGRESS:
                    // The show request is ignored unless the player reports playing, yet the text
                    // below is still updated.
                    loadingViewShow(true);
                    int percent = msg.arg1;
                    // arg1 carries the percent. When isAL returns true for the model, only the
                    // factory text is shown. Otherwise the percent is appended, so 40 gives that
                    // text followed by "40%".
                    String progressTxt = CameraViewFactory.getProgress(mView.getResources(), percent);
                    if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
                        progressText.setText(progressTxt);
                    } else {
                        progressText.setText(progressTxt + percent + "%");
                    }
                    break;
                case MSG_UPDATE_PLAY_FINISH:
                    loadingViewShow(false);
                    break;
                case MSG_UPDATE_PLAY_TEXT:
                    loadingViewShow(true);
                    String progress = (String) msg.obj;
                    progressText.setText(progress);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    @Override
    public String getName() {
        return "loading_cover";
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(R.layout.camera_progress, null);
        progressText = (TextView) mView.findViewById(R.id.loading_progress);
        String progress = CameraViewFactory.getProgress(mView.getResources(), 0);
        progressText.setText(progress);

        animImage = (ImageView) mView.findViewById(R.id.loading_anim);
        // The loading_anim drawable in the layout must be an AnimationDrawable, or this cast
        // throws.
        animationDrawable = (AnimationDrawable) animImage.getDrawable();
        animationDrawable.start();
        // Power and max-client state are read only once the view and animation exist, because both
        // may hide them.
        setPowerUI();
        setMaxClientUI();
    }

    public void setLoadProgressTextVisible(int visible) {
        progressText.setVisibility(visible);
    }

    public boolean isPowerOn() {
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mPropertiesChangedListener);
    }

    @Override
    public void onErrorEvent(int errorCode, Bundle data) {
        // Every error code hides the overlay, whatever its value.
        loadingViewShow(false);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING:
                // Buffering is shown as 100 percent.
                showUpdateProgress(100);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                // Preview, pause and stop all hide the overlay through the handler.
                mHandler.obtainMessage(MSG_UPDATE_PLAY_FINISH).sendToTarget();
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS:
                // The bundle's currentTime int is used as the percent. A missing key gives 0.
                showUpdateProgress(bundle.getInt("currentTime"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiverData(int code, Bundle bundle) {
        super.onReceiverData(code, bundle);
        switch (code) {
            case CoverValue.LOADING_PROGRESS:
                showUpdateText(context.getString(R.string.camera_play_initial_buffer));
                break;
        }
    }

    private void setPowerUI() {
        powerOn = isPowerOn();
        // Only hides the overlay. Power coming back does not show it until the next progress or
        // text update.
        if (!powerOn) {
            loadingViewShow(false);
        }
    }

    private void setMaxClientUI() {
        mMaxClient = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(CameraPropertiesMethod.ATTR_MAX_CLIENT);
        if (mMaxClient == 1) {
            loadingViewShow(false);
        }
    }

    private void showUpdateProgress(int percent) {
        // Both cached flags gate the message. For example, power on with mMaxClient 1 drops it.
        if (powerOn && mMaxClient != 1) {
            Message newMsg = mHandler.obtainMessage();
            newMsg.what = MSG_UPDATE_PLAY_PROGRESS;
            newMsg.arg1 = percent;
            newMsg.sendToTarget();
        }
    }

    private void showUpdateText(String string) {
        if (powerOn && mMaxClient != 1) {
            // Any text message still queued is dropped first, so only the newest text is shown.
            mHandler.removeMessages(MSG_UPDATE_PLAY_TEXT);
            Message newMsg = mHandler.obtainMessage();
            newMsg.what = MSG_UPDATE_PLAY_TEXT;
            newMsg.obj = string;
            newMsg.sendToTarget();
        }
    }

    private void loadingViewShow(final boolean isShow) {
        // Posted rather than run at once, so callers on any thread touch views only on the main
        // thread, in order with the handler's messages.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    // Showing is skipped unless the player reports playing, so a stopped player
                    // never gets the spinner.
                    if (!cameraPlayer.isPlaying()) {
                        return;
                    }
                    // The visibility checks keep the animation from being started or stopped twice
                    // in a row.
                    if (mView.getVisibility() != View.VISIBLE) {
                        mView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    }
                } else {
                    if (mView.getVisibility() != View.GONE) {
                        mView.setVisibility(View.GONE);
                        animationDrawable.stop();
                    }
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    protected void handlePropertyChange(String key) {
        String power = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER);
        // Only the power key is matched. When it changes, both power and max-client state are
        // re-read.
        if (TextUtils.equals(key, power)) {
            setPowerUI();
            setMaxClientUI();
        }
    }

}
