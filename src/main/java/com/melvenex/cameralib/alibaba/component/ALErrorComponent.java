/*
 * Shows a full-size error overlay over the video preview, with a message and an optional retry
 * button. Errors come from player error events and from codes other components share through
 * onReceiverData. Each error is turned into a Handler message that updates the views on the main
 * thread. Showing an error also tells every component to hide itself with COMM_HOPE_VIEW_GONE. A
 * tap on the button either wakes a powered-off device, or hides the overlay and broadcasts
 * ERROR_RETRY_ON_CLICK, which ALLoadingComponent answers by showing loading again. initComponent
 * must run before any message is handled, because the handler uses the views and the context it
 * sets.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * 阿里播放错误信息层
 */

public class ALErrorComponent extends VideoViewComponent {
    /**
     * The "what" codes for mHandler. The PLAY_TEXT codes carry their text in msg.obj; the POWER
     * and MAX_CLIENT codes load fixed string resources.
     */
    public static final int MSG_UPDATE_PLAY_TEXT = 103;
    public static final int MSG_UPDATE_POWER_TEXT = 104;
    public static final int MSG_MAX_CLIENT_TEXT = 105;
    public static final int MSG_UPDATE_PLAY_TEXT_NO_RETRY = 106;
    /**
     * Expected in bundle "arg1" together with CHANGE_ERROR_INFO to show the error without a retry
     * button.
     */
    public static final int ERROR_NO_RETRY = 3001;
    /**
     * Broadcast under "key_all" when the retry button is tapped in its non-wake-up mode;
     * ALLoadingComponent reacts by showing its loading text and animation.
     */
    public static final int ERROR_RETRY_ON_CLICK = 30002;
    /**
     * The application context taken in initComponent, used to look up strings from handler and
     * callback code.
     */
    protected Context appContext;
    private TextView mErrorInfo;
    private TextView mRetryBtn;
    private View mView;
    private DeviceInfo mDeviceInfo;
    /**
     * Kept so that onDestroy can remove the listener that the constructor added to this same
     * object.
     */
    private final BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    /**
     * Field initializers run before the constructor body, so mStateChangedListener is already
     * non-null when it is registered here.
     */
    public ALErrorComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
    }


    /**
     * Forwards every changed property key to doPropertyChange, which subclasses can override; this
     * class only logs it.
     */
    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(final String key) {
            doPropertyChange(key);
        }
    };

    protected void doPropertyChange(String key) {
        Log.d("ErrorComponent", "doPropertyChange: key " + key);
    }

    /**
     * Only delegates, so showErrorView and showErrorViewUI behave the same wherever either is
     * used.
     */
    private void showErrorView(boolean isShow) {
        showErrorViewUI(isShow);
    }

    /**
     * Returns early when the view is already in the requested state. A hide request on an
     * INVISIBLE view still turns it GONE, because only GONE counts as hidden here.
     */
    private void showErrorViewUI(boolean isShow) {
        if (isShow) {
            if (mView.getVisibility() == View.VISIBLE) {
                return;
            }
            mView.setVisibility(View.VISIBLE);
        } else {
            if (mView.getVisibility() == View.GONE) {
                return;
            }
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so the text and visibility changes run on the UI thread even when
     * the error comes from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TEXT:
                    showErrorView(true);
                    String playTextTip = (String) msg.obj;
                    mErrorInfo.setText(playTextTip);
                    // The label is reset to the retry text, so the click listener's wake-up
                    // comparison fails and a tap takes the retry path.
                    mRetryBtn.setText(R.string.error_code_common_retry);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_POWER_TEXT:
                    showErrorViewUI(true);
                    playTextTip = appContext.getResources().getString(R.string.power_off);
                    mErrorInfo.setText(playTextTip);
                    // Setting the wake_up label is what switches the click listener into waking
                    // the device instead of retrying.
                    mRetryBtn.setText(R.string.wake_up);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_MAX_CLIENT_TEXT:
                    showErrorViewUI(true);
                    playTextTip = appContext.getResources().getString(R.string.max_client_3);
                    mErrorInfo.setText(playTextTip);
                    // There is no retry for too many viewers, so the button is hidden.
                    mRetryBtn.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_PLAY_TEXT_NO_RETRY://没有重试按钮 播放报错
                    showErrorView(true);
                    String errorText = (String) msg.obj;
                    mErrorInfo.setText(errorText);
                    mRetryBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The message is handled later on the main thread, but the "key_all" broadcast goes out at
     * once, so other covers such as the loading cover hide before the error text appears.
     */
    private void showUpdateText(String text) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_TEXT;
        message.obj = text;
        message.sendToTarget();
        sendShareData("key_all", CoverValue.COMM_HOPE_VIEW_GONE);
    }

    /**
     * Same as showUpdateText, but it uses the no-retry message, so the button is hidden.
     */
    private void showUpdateTextNoRetry(String text) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_TEXT_NO_RETRY;
        message.obj = text;
        message.sendToTarget();
        sendShareData("key_all", CoverValue.COMM_HOPE_VIEW_GONE);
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
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    @Override
    public String getName() {
        return "error_cover";
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        appContext = context.getApplicationContext();
        // Inflated without a parent and hidden at first; the layout params from getLayoutParams
        // make it fill the player area.
        mView = LayoutInflater.from(context).inflate(R.layout.camera_error_retry, null);
        mView.setVisibility(View.GONE);
        mErrorInfo = (TextView) mView.findViewById(R.id.error_info);
        mRetryBtn = (TextView) mView.findViewById(R.id.retry_btn);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by comparing the button's visible label with the wake_up
                // string, so the wake-up path is only reachable after MSG_UPDATE_POWER_TEXT has
                // set that label.
                if (mRetryBtn.getText().toString().equals(context.getResources().getString(R.string.wake_up))) {
                    // Writes onValue() to the power property through the cloud. On success the
                    // player is started again; on failure the error text is shown as a toast and
                    // the overlay stays up.
                    CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).onValue(), new IPropertiesCallback<String>() {
                        @Override
                        public void onFailed(int i, String error) {
                            ToastUtil.showMessage(appContext, error);
                        }

                        @Override
                        public void onSuccess(String s) {
                            player.start();
                        }
                    });
                } else {
                    // The overlay is hidden directly, not through the handler, before telling the
                    // other components that a retry was requested.
                    mView.setVisibility(View.GONE);
                    sendShareData("key_all", ERROR_RETRY_ON_CLICK);
                }
            }
        });
    }

    /**
     * -88000 gets the timeout text with the code appended. Any other code is formatted into
     * camera_play_error1; for example, event -5 shows that message with -5 filled in.
     */
    @Override
    public void onErrorEvent(int event, Bundle bundle) {
        Log.d("ErrorComponent", "onErrorEvent: ");
        if (event == -88000) {
            showUpdateText(appContext.getResources().getString(R.string.alarm_picture_load_time_out) + "(-88000)");
        } else {
            showUpdateText(appContext.getResources().getString(R.string.camera_play_error1, event));
        }
    }

    @Override
    public void onReceiverData(int code, Bundle bundle) {
        super.onReceiverData(code, bundle);
        switch (code) {
            case -88000:
                //图片加载超时
                showUpdateText(appContext.getResources().getString(R.string.alarm_picture_load_time_out) + "(-88000)");
                // Unlike the other cases, this one also sends COMM_HOPE_VIEW_GONE addressed to
                // "loading_cover", ALLoadingComponent's name, in addition to the broadcast from
                // showUpdateText.
                sendShareData("loading_cover", CoverValue.COMM_HOPE_VIEW_GONE);
                break;
            case CoverValue.CHANGE_ERROR_PWD_GET:
                showUpdateText(appContext.getResources().getString(R.string.camera_play_error2));
                break;
            case CoverValue.CHANGE_ERROR_INFO:
                // Without a bundle, or unless arg1 is ERROR_NO_RETRY, a generic load failure with
                // retry is shown; otherwise arg2 is shown without retry, falling back to the
                // generic text when empty.
                if (bundle == null || bundle.getInt("arg1") != ERROR_NO_RETRY) {
                    showUpdateText(appContext.getResources().getString(R.string.loading_failed));//加载失败
                } else {
                    String msg = bundle.getString("arg2");
                    // For example, arg1 3001 with an empty or missing arg2 shows the generic
                    // loading_failed text with no retry button.
                    msg = TextUtils.isEmpty(msg) ? appContext.getResources().getString(R.string.loading_failed) : msg;
                    showUpdateTextNoRetry(msg);
                }
                break;
            default:
        }
    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        // Each of these events means the stream is active again, so any error overlay is hidden;
        // other events leave it as it is.
        if (event == OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW
                || event == OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING
                || event == OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE
                || event == OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS) {
            showErrorView(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in the constructor, so property changes no longer reach a
        // destroyed component.
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
    }
}
