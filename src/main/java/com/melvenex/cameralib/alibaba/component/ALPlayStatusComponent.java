/*
 * Shows a play icon over the video preview and starts or resumes playback when it is tapped.
 * Player pause and stop events show the icon, and start and resume events hide it. A recorded
 * error code keeps the icon hidden on pause or stop, and mIsFrozen blocks every visibility change.
 * A device property listener also shows the icon when the power-save mode changes to anything
 * other than "1" while the player is not playing.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class ALPlayStatusComponent extends VideoViewComponent {
    private View mView;
    /**
     * While true, visibility requests, player events and the power-save listener all leave the
     * icon as it is. It is set and cleared only by the frozen and unfrozen events.
     */
    private boolean mIsFrozen = false;
    private DeviceInfo mDeviceInfo;
    // 原始指令操作类
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    public ALPlayStatusComponent(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        mIsFrozen = false;
    }

    /**
     * A stopped or idle player must be prepared first, and the listener starts it once preparation
     * completes. A paused player is resumed, and a playing player is left alone.
     */
    private void doCameraPlay() {
        if (player.getState() == IPlayer.STATE_STOPPED || player.getState() == IPlayer.STATE_IDLE) {
            player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepare(IPlayer iPlayer, int state) {
                    player.start();
                }
            });
            player.prepare(context);
        } else if (!player.isPlaying()) {
            player.resume();
        }
    }

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    @Override
    public String getName() {
        return "play_cover";
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(R.layout.view_pause_icon, null);
        // Starts hidden; it appears only through pause or stop events, host visibility events or
        // the power-save listener.
        mView.setVisibility(View.GONE);
        mView.findViewById(R.id.camera_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCameraPlay();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
    }

    /**
     * Last error event code, where 0 means none. While it is nonzero, pause and stop events do not
     * show the icon. Start and resume events reset it to 0.
     */
    private int errorCode = 0;

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        errorCode = eventCode;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (errorCode != 0) {
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        Ilog.d("ALPlayStatusComponent", "  onPlayerEvent -> eventCode " + eventCode);
        switch (eventCode) {
            // Playback running: hide the icon and clear any recorded error.
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                showPlayIConViewUI(false);
                errorCode = 0;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                if (errorCode != 0) {
                   break;
                }
                showPlayIConViewUI(true);
                break;
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case CoverValue.COMM_HOPE_VIEW_VISIBLE:
                if (!mIsFrozen) {
                    getView().setVisibility(View.VISIBLE);
                }
                break;
            case CoverValue.COMM_HOPE_VIEW_GONE:
                if (!mIsFrozen) {
                    getView().setVisibility(View.GONE);
                }
                break;

            case CoverValue.COMM_FROZEN_VIEW_DISPLAY_STATUS:
                mIsFrozen = true;
                break;

            case CoverValue.COMM_UNFROZEN_VIEW_DISPLAY_STATUS:
                mIsFrozen = false;
                break;

            // This receiver code is stored as an error, so the icon stays hidden on pause or stop
            // until the next start or resume.
            case -88000:
                errorCode = -88000;
                break;
        }
    }

    public void showPlayIConViewUI(boolean isShow) {
        if (!mIsFrozen) {
            if (isShow) {
                mView.setVisibility(View.VISIBLE);
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }


    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            showPlayIconOnPowerSaveChange(key);
        }
    };

    /**
     * Handles no messages; it is used only to post runnables onto the main looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * 通过低功耗模式来处理播放图标的显示
     */
    protected void showPlayIconOnPowerSaveChange(String key) {
        String keyRaw = mCameraDeviceProperties.getPropertiesHelper().transform(CameraPropertiesMethod.powerSaveMode);
        if (!TextUtils.equals(key, keyRaw)) {
            return;
        }
        // A missing property reads as "0". Example: with mode "0" and a paused player, the icon is
        // shown; with mode "1" nothing happens, and the icon is not hidden either.
        String mode = mCameraDeviceProperties.getStringProperty(CameraPropertiesMethod.powerSaveMode, "0");
        if (!mode.equals("1") && !player.isPlaying()) {
            // Posted through the main-looper handler so the view change runs on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPlayIConViewUI(true);
                }
            });
        }
    }
}
