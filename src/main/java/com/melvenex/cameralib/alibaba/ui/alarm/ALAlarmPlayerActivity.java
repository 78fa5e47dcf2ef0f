/*
 * Time-line alarm player that picks its camera from the intent and keeps it. handleIntent reads
 * the flag, looks the camera up by did and then by product key and device name, and attaches it.
 * From then on attach ignores any other device. onCreate sends the intent's extras to the time
 * pick component, which addPlayerComponents registers under the same key. createPlayer builds an
 * HLS player for the attached device.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.media.alibaba.playerImpl.ALHlsPlayerImpl;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.TimePickAlarmPlayerComponent;
import com.melvenex.cameralib.device.ICameraServerMessage;

/**
 * The cloud alarm videos of a camera on the day's time line. The camera is the current device,
 * or the one the intent names (by did, or by product key and device name).
 */
public class ALAlarmPlayerActivity extends TimeLineVideoPlayerActivity {

    public static final String KEY_FLAG = "key_alarm_flag";
    public static final String KEY_DID = "key_alarm_did";
    public static final String KEY_PRODUCT_KEY = "key_alarm_product_key";
    public static final String KEY_DEVICE_NAME = "key_alarm_device_name";
    public static final String KEY_CONFIG = "key_alarm_config";

    private int mFlag;
    private boolean mNamedDevice;

    /**
     * Carries only the flag, so the page runs on whatever device the base attaches.
     */
    public static Intent createIntent(Context context, int flag) {
        Intent intent = new Intent(context, ALAlarmPlayerActivity.class);
        intent.putExtra(KEY_FLAG, flag);
        return intent;
    }

    public static Intent createIntent(Context context, int flag, String did) {
        return createIntent(context, flag).putExtra(KEY_DID, did);
    }

    public static Intent createIntent(Context context, int flag, String productKey, String deviceName) {
        return createIntent(context, flag).putExtra(KEY_PRODUCT_KEY, productKey).putExtra(KEY_DEVICE_NAME, deviceName);
    }

    public static Intent createIntent(Context context, int flag, String productKey, String deviceName, String did) {
        // With both did and names given, the did is tried first.
        return createIntent(context, flag, productKey, deviceName).putExtra(KEY_DID, did);
    }

    /**
     * Opens the page from the alarm settings, on the camera of did.
     */
    public static Intent createIntentConfig(Context context, int flag, String did) {
        // KEY_CONFIG travels in the extras that onCreate hands to the time pick component.
        return createIntent(context, flag, did).putExtra(KEY_CONFIG, true);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing flag falls back to FLAG_VOD.
        mFlag = intent.getIntExtra(KEY_FLAG, ICameraServerMessage.FLAG_VOD);
        DeviceInfo named = findDevice(intent.getStringExtra(KEY_DID), intent.getStringExtra(KEY_PRODUCT_KEY),
                intent.getStringExtra(KEY_DEVICE_NAME));
        if (named != null) {
            attach(named);
            // Set after attaching, since attach checks it; set first, this very attach would be
            // skipped.
            mNamedDevice = true;
        }
    }

    /**
     * The host's device with that did, else with that product key and device name; null if none.
     */
    private static DeviceInfo findDevice(String did, String productKey, String deviceName) {
        if (!TextUtils.isEmpty(did)) {
            // A did with no device falls through to the name search.
            DeviceInfo info = IndependentHelper.getCommDeviceManager().getDev(did);
            if (info != null) {
                return info;
            }
        }
        // With neither name given, the list is not searched.
        if (productKey == null && deviceName == null) {
            return null;
        }
        for (DeviceInfo info : IndependentHelper.getCommDeviceManager().getDevList()) {
            // TextUtils.equals treats two nulls as equal, so giving only a product key matches
            // only devices whose name is null.
            if (TextUtils.equals(productKey, info.getModel()) && TextUtils.equals(deviceName, info.getDeviceName())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void attach(DeviceInfo deviceInfo) {
        // a page opened for a named camera stays on it when the host hands over its current one
        if (mNamedDevice) {
            return;
        }
        super.attach(deviceInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key the component is registered under in addPlayerComponents.
        mPlayerVideoView.sendEventToComponent("time_pick_cover", TimePickAlarmPlayerComponent.EVENT_CODE_START_LOAD, getIntent().getExtras());
    }

    @Override
    protected IPlayer createPlayer() {
        // Uses mDeviceInfo as it stands when the player is made.
        return new ALHlsPlayerImpl(getApplicationContext(), mDeviceInfo);
    }

    @Override
    protected void bindTitleBarButtons(ImageView backButton, TextView titleView) {
        titleView.setText(R.string.alarm_video_title);
    }

    @Override
    protected void updateViewVisibility(View[] hideWithFullscreen, View[] hideWithLandscape, View[] showWithPortrait) {
        // Fullscreen views are hidden and portrait views shown.
        for (View view : hideWithFullscreen) {
            view.setVisibility(View.GONE);
        }
        for (View view : showWithPortrait) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addPlayerComponents(BasePlayerVideoView playerView) {
        TimePickAlarmPlayerComponent component = new TimePickAlarmPlayerComponent(mDeviceInfo, mPlayerController, mFlag);
        // Kept in the base class field as well as added to the view.
        mTimePickComponent = component;
        playerView.addCameraViewComponent("time_pick_cover", component);
    }
}
