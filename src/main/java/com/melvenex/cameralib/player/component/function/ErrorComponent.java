/*
 * Full-screen overlay on the camera preview that explains why playback is blocked. The cases are a
 * play error with a retry button, power off with a wake-up button, the max-client value of 1, or
 * the device offline. It reacts to device property changes (power, max client), online changes
 * from DeviceInfoChangeManager, and the framework's error, player-event and receiver-data
 * callbacks. Each path picks a message, stops or starts cameraPlayer and posts to a main-looper
 * Handler, the only place that sets the error text and retry label. The shared flags mPowerOn,
 * mMaxClient and isPause decide which state wins.
 */
package com.melvenex.cameralib.player.component.function;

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
import android.widget.Toast;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 错误信息提示框
 */
public class ErrorComponent extends CameraViewComponent {

    /**
     * Message codes handled by mHandler. Each what value selects the text and retry button state
     * shown.
     */
    public static final int MSG_UPDATE_PLAY_TEXT = 103;

    public static final int MSG_UPDATE_POWER_TEXT = 104;
    public static final int MSG_MAX_CLIENT_TEXT = 105;

    public static final int MSG_DEVICE_LINK_STATUS_TEXT = 106;

    private View mView;
    public TextView mErrorInfo;
    public TextView mRetryBtn;

    private DeviceInfo mDeviceInfo;
    /**
     * Last ATTR_MAX_CLIENT value read by setMaxClientUI, 0 until then. A value of 1 shows the
     * max-client message, stops the player and makes onErrorEvent ignore errors.
     */
    private int mMaxClient;
    /**
     * Cached power state from isPowerOn. While it is false, showErrorView shows the power-off
     * message whatever it was asked to show.
     */
    private boolean mPowerOn;

    private final BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    /**
     * Set in onPause and cleared in onResume. While set, power and max-client changes do not start
     * or resume the player.
     */
    private boolean isPause = false;

    /**
     * Both listeners are registered here, before initComponent, and stay registered until
     * onDestroy removes them.
     */
    public ErrorComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        DeviceInfoChangeManager.getInstance(deviceInfo.getDeviceId()).addPropertyChangeListener(mPropertyChangeListener);
    }

    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            handlePropertyChange(key);
        }
    };

    private PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event is handed to the manager together with mDeviceInfo before the online flag
            // is read below, so keep this order.
            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).parseDevicePropertyChangeEvent(evt, mDeviceInfo);
            Log.d("ErrorComponent", "propertyChange: " + evt.toString());
            String propName = evt.getPropertyName();
            // Only the isOnline property is acted on, and showUpdateTextDeviceOffline does nothing
            // when the device is online.
            if (TextUtils.equals(propName, "isOnline")) {
                showUpdateTextDeviceOffline(mDeviceInfo.getOnline());
            }
        }
    };

    /**
     * Bound to the main looper so that view updates posted from any thread run on the UI thread,
     * in posting order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TEXT:
                    // Goes through showErrorView, so with power off or mMaxClient 1 it also queues
                    // that message. The queued message runs next and overwrites the text set here.
                    showErrorView(true);
                    String errorText = (String) msg.obj;
                    mErrorInfo.setText(errorText);
                    mRetryBtn.setText(R.string.error_code_common_retry);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_POWER_TEXT:
                    // Calls showErrorViewUI directly, because showErrorView would queue this same
                    // message again while power is off and loop.
                    showErrorViewUI(true);
                    String powerOffText = context.getResources().getString(R.string.power_off);
                    mErrorInfo.setText(powerOffText);
                    mRetryBtn.setText(R.string.wake_up);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_MAX_CLIENT_TEXT:
                    // Direct call for the same reason: showErrorView would requeue this message
                    // while mMaxClient is 1.
                    showErrorViewUI(true);
                    String maxClientText = context.getResources().getString(R.string.max_client_3);
                    mErrorInfo.setText(maxClientText);
                    mRetryBtn.setVisibility(View.GONE);
                    break;
                case MSG_DEVICE_LINK_STATUS_TEXT:
                    // As with play errors, a power-off or max-client state takes over through
                    // showErrorView.
                    showErrorView(true);
                    String linkText = (String) msg.obj;
                    mErrorInfo.setText(linkText);
                    mRetryBtn.setVisibility(View.GONE);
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
    public void initComponent(final Context context) {
        super.initComponent(context);
        // Inflated with no parent, so the XML root's layout params are dropped and getLayoutParams
        // supplies full-screen size instead.
        mView = LayoutInflater.from(context).inflate(getLayout(), null);
        mErrorInfo = (TextView) mView.findViewById(R.id.error_info);

        mRetryBtn = (TextView) mView.findViewById(R.id.retry_btn);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label decides what it does. With the wake_up label, set by
                // the power-off message, it sets ATTR_KEY_POWER to the on value in the cloud and
                // starts the player only on success. Any other label starts the player directly.
                if (mRetryBtn.getText().toString().equals(context.getResources().getString(R.string.wake_up))) {
                    BaseDeviceProperties<CameraPropertiesMethod> cameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
                    cameraDeviceProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER, cameraDeviceProperties.onValue(), new IPropertiesCallback<String>() {
                        @Override
                        public void onFailed(int i, String s) {
                            // On failure the returned message is shown as a toast and the player
                            // is left as it was.
                            ToastUtil.showMessage(ErrorComponent.this.context, s);
                        }

                        @Override
                        public void onSuccess(String conf) {
                            startPlayer();
                        }
                    });
                } else {
                    startPlayer();
                }
            }
        });
    }

    private void startPlayer() {
        if (cameraPlayer == null) {
            return;
        }
        // A stopped or idle player needs start. Any other state is resumed instead.
        if (cameraPlayer.getState() == IPlayer.STATE_STOPPED || cameraPlayer.getState() == IPlayer.STATE_IDLE) {
            cameraPlayer.start();
        } else {
            cameraPlayer.resume();
        }
    }

    private void stopPlayer() {
        if (cameraPlayer == null) {
            return;
        }
        cameraPlayer.stop();
    }

    public int getLayout() {
        return R.layout.camera_error_retry;
    }

    public boolean isPowerOn() {
        // Power defaults to true, so a device with no known power value counts as on.
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both registrations made in the constructor from the same sources.
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).removePropertyChangeListener(mPropertyChangeListener);
        mPropertyChangeListener = null;
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
        mStateChangedListener = null;
    }

    @Override
    public void onErrorEvent(int errorCode, Bundle bundle) {
        // While mMaxClient is 1, errors are only logged, so the max-client message stays on
        // screen.
        if (mMaxClient == 1) {
            Log.e("ErrorComponent", "mMaxClient doOnErrorEvent: eventCode  " + errorCode);
            return;
        }
        switch (errorCode) {
            // Known codes map to their own strings. An unlisted code such as -7 falls to default
            // and is formatted into camera_play_error1.
            case -4:
                showUpdateText(context.getResources().getString(R.string.camera_play_error5));
                break;
            case -2:
                showUpdateText(context.getResources().getString(R.string.camera_play_error4));
                break;
            case -300:
                showUpdateText(context.getResources().getString(R.string.camera_play_error2));
                break;
            case -88002:
                // Reads arg2 from the bundle, defaulting to 0. Only a MODE_SPEAK failure shows a
                // long toast, and this case leaves the overlay unchanged.
                int reason = bundle.getInt("arg2", 0);
                if (reason == ICameraPlayer.MODE_SPEAK) {
                    ToastUtil.showMessage(context, R.string.call_connect_error, Toast.LENGTH_LONG);
                }
                break;
            default:
                showUpdateText(context.getResources().getString(R.string.camera_play_error1, errorCode));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ErrorComponent", "onStop: ");
        // Only sets the flag; playback is not stopped here.
        isPause = true;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        Log.d("ErrorComponent", "onPlayerEvent eventCode : " + eventCode);
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING:
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS:
                // Any sign of playback hides the overlay. A power-off or max-client state still
                // reposts its own message through showErrorView.
                showErrorView(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiverData(int code, Bundle bundle) {
        super.onReceiverData(code, bundle);
        switch (code) {
            // A password fetch error shows the same text as error code -300.
            case CoverValue.CHANGE_ERROR_PWD_GET:
                showUpdateText(context.getResources().getString(R.string.camera_play_error2));
                break;
            case CoverValue.CHANGE_DEVICE_ONLINE_STATUS:
                // Rechecks the cached online flag. An online device leaves the overlay as it is.
                showUpdateTextDeviceOffline(mDeviceInfo.getOnline());
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Power is read before max client, so mPowerOn is current when setMaxClientUI may call
        // showErrorView or startPlayer.
        setPowerUI();
        setMaxClientUI();
        // The cached max-client value is applied first, then re-read after the cloud request
        // succeeds. A failed request is ignored.
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertyCloud(CameraPropertiesMethod.ATTR_MAX_CLIENT, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String s) {
                setMaxClientUI();
            }

            @Override
            public void onFailed(int i, String s) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ErrorComponent", "onStop: ");
    }

    private void setPowerUI() {
        mPowerOn = isPowerOn();
        // With power off, the power message is queued and playback stops. With power on,
        // showErrorView hides the overlay but can still show the max-client message.
        if (!mPowerOn) {
            mHandler.obtainMessage(MSG_UPDATE_POWER_TEXT).sendToTarget();
            cameraPlayer.stop();
        } else {
            showErrorView(false);
        }
    }

    /**
     * Priority is power off first, then mMaxClient 1, then the requested visibility. In the first
     * two cases isShow is ignored and the player is stopped.
     */
    public void showErrorView(boolean isShow) {
        if (!mPowerOn) {
            mHandler.obtainMessage(MSG_UPDATE_POWER_TEXT).sendToTarget();
            cameraPlayer.stop();
        } else {
            if (mMaxClient == 1) {
                mHandler.obtainMessage(MSG_MAX_CLIENT_TEXT).sendToTarget();
                cameraPlayer.stop();
            } else {
                showErrorViewUI(isShow);
            }
        }
    }

    private void setMaxClientUI() {
        // The previous value detects the limit being lifted. For example, 1 then 2 hides the
        // overlay and, if powered and not paused, starts or resumes the player. 0 then 2 changes
        // nothing.
        int previousMaxClient = mMaxClient;
        mMaxClient = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(CameraPropertiesMethod.ATTR_MAX_CLIENT);
        Log.d("ErrorComponent", "setMaxClientUI:  mMaxClient" + mMaxClient);
        if (mMaxClient == 1) {
            mHandler.obtainMessage(MSG_MAX_CLIENT_TEXT).sendToTarget();
            cameraPlayer.stop();
        } else if (previousMaxClient == 1) {
            showErrorView(false);
            if (mPowerOn && !isPause) {
                startPlayer();
            }
        }
    }

    private void showErrorViewUI(boolean isShow) {
        if (isShow) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    private void showUpdateText(String string) {
        // An offline device takes priority over the play-error text.
        if (mDeviceInfo.getOnline()) {
            Message newMsg = mHandler.obtainMessage();
            newMsg.what = MSG_UPDATE_PLAY_TEXT;
            newMsg.obj = string;
            newMsg.sendToTarget();
        } else {
            showUpdateTextDeviceOffline(false);
        }
    }

    public void showUpdateTextDeviceOffline(boolean isOnline) {
        // Does nothing before initComponent sets context, or while the device is online. Otherwise
        // it stops the player before queuing the offline text.
        if (context != null && !isOnline) {
            stopPlayer();
            String errorText = context.getResources().getString(R.string.device_offline);
            Message newMsg = mHandler.obtainMessage();
            newMsg.what = MSG_DEVICE_LINK_STATUS_TEXT;
            newMsg.obj = errorText;
            newMsg.sendToTarget();
        }
    }

    @SuppressWarnings("ConstantConditions")
    protected void handlePropertyChange(String key) {
        Log.d("ErrorComponent", "doPropertyChange: key " + key);
        // Listener keys are compared with the transformed names of the power and max-client
        // attributes, not the raw constants.
        String power = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER);
        String maxClient = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_MAX_CLIENT);
        if (TextUtils.equals(key, power)) {
            boolean powerOn = isPowerOn();
            // mPowerOn is updated before the pause check, so later showErrorView calls use the new
            // value even while paused.
            mPowerOn = powerOn;
            if (isPause) return;
            // Power turned on while not playing starts or resumes the player before setPowerUI
            // hides the overlay. With power off, setPowerUI queues the power message and stops
            // playback.
            if (powerOn && !cameraPlayer.isPlaying()) {
                if (cameraPlayer.getState() == IPlayer.STATE_STOPPED || cameraPlayer.getState() == IPlayer.STATE_IDLE) {
                    cameraPlayer.start();
                } else {
                    cameraPlayer.resume();
                }
            }
            setPowerUI();
        } else if (TextUtils.equals(key, maxClient)) {
            setMaxClientUI();
        }
    }

}
