/*
 * An activity that plays a camera's SD-card recordings through the inherited timeline player,
 * using an ALVodPlayerImpl. initView lays a full-screen "no SD card" overlay over the content and
 * shows it when the device's SD-card status property is anything other than 1. It applies that
 * status twice: once at once from the stored properties, and again after the SD-card file
 * manager's status request succeeds. onCreate sends a start-load event through the player view to
 * the component that addPlayerComponents registers under "time_pick_cover", so the two keys must
 * stay identical.
 */
package com.melvenex.cameralib.alibaba.ui.sdcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.media.alibaba.playerImpl.ALVodPlayerImpl;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.TimePickSDPlayerComponent;
import com.melvenex.cameralib.alibaba.ui.alarm.TimeLineVideoPlayerActivity;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;
import com.melvenex.cameralib.manager.ALCameraSdcardFileManager;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class ALSDCardPlayerActivity extends TimeLineVideoPlayerActivity {

    private ALCameraSdcardFileManager mSdcardFileManager;

    /**
     * Reads the status from the device properties, not from the callback's SDCardInfo, so it
     * reflects whatever the properties hold at call time. It also switches the status bar style to
     * match the overlay or the player.
     */
    private void checkSDCardUI() {
        int sdCardStatus = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);
        // Any status other than 1 shows the "no SD card" screen
        if (sdCardStatus != 1) {
            mNoSdCardRoot.setVisibility(View.VISIBLE);
            // The overlay's return button is routed to this activity's click handler, and its
            // "more" button is hidden.
            mNoSdCardRoot.findViewById(R.id.title_bar_return).setOnClickListener(this);
            ((ImageView) mNoSdCardRoot.findViewById(R.id.title_bar_more)).setVisibility(View.GONE);
            TitleBarUtil.enableTranslucentStatus(activity());
        } else {
            TitleBarUtil.enableWhiteTranslucentStatus(activity());
            mNoSdCardRoot.setVisibility(View.GONE);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ALSDCardPlayerActivity.class);
    }
    private View mNoSdCardRoot;
    /**
     * Sends EVENT_CODE_START_LOAD only to the component keyed "time_pick_cover".
     */
    private void startGetCloudData() {
        mPlayerVideoView.sendEventToComponent("time_pick_cover", TimePickSDPlayerComponent.EVENT_CODE_START_LOAD);
    }
    @Override
    public void initData(){
        super.initData();
    }
    @Override
    public void initView() {
        super.initView();
        mTopBarView.setVisibility(View.GONE);
        // Inflated with no parent and added later with addContentView, using -1 (MATCH_PARENT) for
        // both sizes so it covers the whole player layout. It stays hidden until a status check
        // decides otherwise.
        mNoSdCardRoot = LayoutInflater.from(activity()).inflate(R.layout.no_sd_card_with_title, null);
        mNoSdCardRoot.setVisibility(View.GONE);
        TitleBarUtil.setTitleBarPadding(mNoSdCardRoot.findViewById(R.id.title_bar));
        // Shared devices get a toast instead of opening the cloud purchase page.
        mNoSdCardRoot.findViewById(R.id.tv_btn_go_buy_cloud).setOnClickListener((v) -> {
            if (mDeviceInfo.isShare) {
                ToastUtil.showMessage(activity(), R.string.share_error_tips);
            }else {
                startActivity(CloudBuyBrowserActivity.createIntent(activity(),mDeviceInfo));
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        addContentView(mNoSdCardRoot, layoutParams);
        mSdcardFileManager = CameraManagerSDK.getALSdcardFileManager(mDeviceInfo);
        // On success the status is re-applied through checkSDCardUI once the manager has reported.
        mSdcardFileManager.getSdCardStatus(new ImiCallback<SDCardInfo>() {
            @Override
            public void onSuccess(SDCardInfo data) {
               checkSDCardUI();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        }, true);
        // Applies the already stored status right away, so the overlay is correct before the
        // asynchronous request returns.
        checkSDCardUI();
    }
    @Override
    protected IPlayer createPlayer() {
        return new ALVodPlayerImpl(mDeviceInfo, getApplicationContext());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startGetCloudData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isPort) {

        }
    }

    @Override
    protected void bindTitleBarButtons(ImageView backButton, TextView titleView) {
        // Only logs the back button; the title is set to the video history string.
        Log.d(TAG, "doHandleTitleBarBtn: " + backButton);
        titleView.setText(R.string.bottom_video_history);
    }

    @Override
    protected void updateViewVisibility(View[] hideWithFullscreen, View[] hideWithLandscape, View[] showWithPortrait) {
        for (View hideView : hideWithFullscreen) {
            hideView.setVisibility(View.GONE);
        }
        for (View showView : showWithPortrait) {
            showView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addPlayerComponents(BasePlayerVideoView playerView) {
        TimePickSDPlayerComponent timePickPlayerComponent = new TimePickSDPlayerComponent(mDeviceInfo, mPlayerController);
        // Also kept in the inherited mTimePickComponent field alongside its registration on the
        // player view.
        mTimePickComponent = timePickPlayerComponent;
        playerView.addCameraViewComponent("time_pick_cover", timePickPlayerComponent);
    }

}
