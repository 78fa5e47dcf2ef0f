/*
 * Lets the user change a camera's video quality, either through an in-view panel in landscape or a
 * single-choice dialog in portrait, and pushes each choice to local settings, the device and the
 * cover event bus. A CHANGE_QUALITY event enters doClickQuality, which reads the stored quality,
 * turns it into a list position and picks the UI by orientation. Both UIs end in selectQuality.
 * onStart must run before any event, because it inflates the panel views that every other method
 * uses, and it also re-sends the stored quality once.
 */
package com.melvenex.cameralib.player.component.function;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

public class QualityComponent extends CameraViewComponent implements View.OnClickListener {
    /**
     * Holds the open portrait dialog so that a new request or onDestroy can cancel it.
     */
    MLAlertDialog alertDialog;
    private DeviceInfo mDeviceInfo;
    private View mLandView;
    private View mLandSDView;
    private View mLandFDView;
    private View mLandLowView;
    private View mLandAutoView;
    private EventOption mDevOption;

    public QualityComponent(DeviceInfo iotDevice) {
        mDeviceInfo = iotDevice;
        mDevOption = EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
    }


    private void doClickQuality() {
        if (cameraPlayer == null) {
            return;
        }
        // A toast and an early return keep the quality from changing while a recording is running.
        if (cameraPlayer.isRecording()) {
            ToastUtil.showMessage(context, R.string.is_recording_not_quit);
            return;
        }
        // The position is the index in this model's quality list, the same index that the dialog
        // and changeLandView use.
        int currentPos = CameraViewFactory.qualityToPos(
                CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).getVideoQuality(), mDeviceInfo.getModel());

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏 显示区域内的自定义view
            doLandscapeView(currentPos);
        } else { //竖屏 弹出选择dialog
            doPortraitView(currentPos);
        }
    }

    /**
     * The panel stays in the view tree and is only made visible. Two models relabel their buttons,
     * and one of them also shows the fourth button that onStart hides. changeLandView then
     * highlights the current position and, through selectQuality, re-applies the stored quality
     * before the user picks anything.
     */
    private void doLandscapeView(int currentPos) {
        mLandView.setVisibility(View.VISIBLE);
        if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
            mLandAutoView.setVisibility(View.VISIBLE);
            ((TextView) (mLandAutoView)).setText(R.string.quality_25K);
        } else if (TextUtils.equals(mDeviceInfo.getModel(), "a1FKrifIRwH")) {
            ((TextView) (mLandSDView)).setText(R.string.quality_sd);
            ((TextView) (mLandFDView)).setText(R.string.quality_fhd);
        }

        changeLandView(currentPos);
    }

    private void doPortraitView(int currentPos) {
        // Any earlier dialog is cancelled first, so alertDialog refers to at most one dialog.
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        Context context = this.context;
        if (context == null) {
            return;
        }
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(context);
        builder.setTitle(R.string.quality_choice);
        builder.setSingleChoiceItems(CameraViewFactory
                        .getVideoQualityArray(this.context.getResources(), mDeviceInfo.getModel()), currentPos,
                (dialog, which) -> {
                    dialog.dismiss();
                    // The value of which is the 0-based row, while selectQuality takes a 1-based
                    // position, so the first row is sent as 1.
                    selectQuality(which + 1);
                });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.show();
    }

    /**
     * Selects exactly one of the four panel views and deselects the other three, then persists the
     * choice. Positions 0 to 2 are passed on plus one, so pos 1 becomes selectQuality(2).
     */
    private void changeLandView(int pos) {
        if (pos == 0) {
            mLandLowView.setSelected(false);
            mLandFDView.setSelected(false);
            mLandAutoView.setSelected(false);
            mLandSDView.setSelected(true);
        } else if (pos == 1) {
            mLandLowView.setSelected(false);
            mLandSDView.setSelected(false);
            mLandAutoView.setSelected(false);
            mLandFDView.setSelected(true);
        } else if (pos == 2) {
            mLandLowView.setSelected(false);
            mLandSDView.setSelected(false);
            mLandFDView.setSelected(false);
            mLandAutoView.setSelected(true);
        } else {
            mLandSDView.setSelected(false);
            mLandFDView.setSelected(false);
            mLandAutoView.setSelected(false);
            mLandLowView.setSelected(true);
        }
        if (pos == 3) {
            selectQuality(pos);
        } else {
            selectQuality(pos + 1);
        }
    }

    @Override
    public String getName() {
        return "quality_cover";
    }

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    @Override
    public View getView() {
        return mLandView;
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a fixed position for changeLandView, and the panel hides afterwards
        // whichever button was clicked.
        if (v == mLandLowView) {
            changeLandView(2);
        } else if (v == mLandSDView) {
            changeLandView(0);
        } else if (v == mLandFDView) {
            changeLandView(1);
        } else if (v == mLandAutoView) {
            changeLandView(3);
        }
        mLandView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the dialog from outliving the component.
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        // Leaving landscape hides an open panel, since the portrait path uses the dialog instead.
        if (eventCode == CoverValue.FULL_SCREEN_CHANGE) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && mLandView.getVisibility() == View.VISIBLE) {
                mLandView.setVisibility(View.GONE);
            }
        } else if (eventCode == CoverValue.CHANGE_QUALITY) {
            doClickQuality();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The panel is inflated with no parent and handed to the host through getView. It starts
        // hidden, along with the auto and low buttons.
        mLandView = LayoutInflater.from(context).inflate(R.layout.view_land_change_quality, null);
        mLandView.setVisibility(View.GONE);
        mLandSDView = mLandView.findViewById(R.id.text_sd_land);
        mLandFDView = mLandView.findViewById(R.id.text_fd_land);
        mLandAutoView = mLandView.findViewById(R.id.text_auto_land);
        mLandAutoView.setVisibility(View.GONE);
        mLandLowView = mLandView.findViewById(R.id.text_low_land);
        mLandLowView.setVisibility(View.GONE);
        mLandLowView.setOnClickListener(this);
        mLandSDView.setOnClickListener(this);
        mLandAutoView.setOnClickListener(this);
        mLandFDView.setOnClickListener(this);
        // A tap on the panel background closes it without changing the quality.
        mLandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLandView.setVisibility(View.GONE);
            }
        });
        // Re-sends the stored quality to the device with no callback and broadcasts it, so the
        // device and other covers match the local settings from the start.
        int quality = CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).getVideoQuality();
        CameraManagerSDK.getClientMessage(mDeviceInfo).setQuality(quality, null);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", quality);
        doReceiverEvent(IReceiverEventListener.QUALITY, bundle);
    }

    /**
     * Converts the 1-based position to this model's quality value, stores it locally, sends it to
     * the device with a null callback and emits QUALITY with the value in "arg1".
     */
    public void selectQuality(int pos) {
        int quality = CameraViewFactory.posToQuality(pos, mDeviceInfo.getModel());
        CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setVideoQuality(quality);
        CameraManagerSDK.getClientMessage(mDeviceInfo).setQuality(quality, null);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", quality);
        doReceiverEvent(IReceiverEventListener.QUALITY, bundle);
    }
}
