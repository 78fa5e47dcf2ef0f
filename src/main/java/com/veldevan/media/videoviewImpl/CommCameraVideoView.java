/*
 * Camera video view that takes its device description from a Bundle and forwards data source,
 * options and voice settings to the underlying player. setDataSource must be given a bundle with
 * either a DeviceInfo or a LocalDeviceInfo before prepare, otherwise prepare throws.
 */
package com.veldevan.media.videoviewImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.videoview.BaseCameraVideoView;

public class CommCameraVideoView extends BaseCameraVideoView implements ICameraPlayer {

    public static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";
    private DeviceInfo  deviceInfo;
    private LocalDeviceInfo localDeviceInfo;

    public CommCameraVideoView(@NonNull Context context) {
        super(context);
    }

    public CommCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDataSource(Bundle bundle) {

        // Both fields are overwritten on every call, so a later bundle with neither entry clears
        // any earlier device info.
        this.deviceInfo = bundle.getParcelable(BUNDLE_KEY_DEVICE_INFO);
        this.localDeviceInfo = bundle.getParcelable("bundle_key_local_device_info");

        // With neither device entry the bundle is not passed to the player at all; either one
        // alone is enough to continue.
        if (this.deviceInfo == null && localDeviceInfo == null) {
            return;
        }

        this.player.setDataSource(bundle);
    }

    @Override
    public String getStreamConnectType() {
        if (player != null) {
            return player.getStreamConnectType();
        }
        // With no player an empty string is returned instead of a connection type.
        return "";
    }

    @Override
    public void prepare(Context context) {

        // Enforces the setDataSource rule: with no device info from the bundle, preparing fails
        // with IllegalArgumentException before the base class runs.
        if (deviceInfo == null && localDeviceInfo == null) {
            throw new IllegalArgumentException(" must be put bundle DeviceInfo ! ");
        }

        super.prepare(context);
    }

    @Override
    public void setVoiceChangeType(int type) {
        player.setVoiceChangeType(type);
    }

    @Override
    public void option(int type, Bundle bundle) {
        // The base class handles the option first; the player sees it only if one exists.
        super.option(type, bundle);
        if (player != null) {
            player.option(type, bundle);
        }
    }
}
