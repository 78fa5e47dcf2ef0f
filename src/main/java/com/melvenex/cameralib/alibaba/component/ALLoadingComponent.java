/*
 * Shows a full-size loading overlay, with a progress text and a frame animation, over the video
 * preview. Player events and data shared by other components drive it. Buffering posts loading
 * text; preview, pause, stop and onPause post a finish; error events hide it. ERROR_RETRY_ON_CLICK
 * from ALErrorComponent shows it again, and COMM_HOPE_VIEW_GONE or VISIBLE set its visibility
 * directly. Text and progress updates pass through a main-looper Handler, and loadingViewShow
 * shows the overlay only while the player is playing. The constructor registers a property
 * listener, and onDestroy removes it and drops pending handler work.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * 阿里播放loading
 */

public class ALLoadingComponent extends VideoViewComponent {

    /**
     * The "what" codes for mHandler; PROGRESS carries a percent in arg1 and TEXT carries a string
     * in obj.
     */
    public static final int  MSG_UPDATE_PLAY_PROGRESS = 101;
    public static final int  MSG_UPDATE_PLAY_FINISH = -102;
    public static final int  MSG_UPDATE_PLAY_TEXT = 103;
    /**
     * Used both as a receiver code and as the "arg1" value that code's bundle must carry for the
     * animation-only display.
     */
    public static final int ONLY_SHOW_ANIMA = 2001;
    private View mView;
    private TextView mLoadProgress;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    private DeviceInfo mDeviceInfo;
    /**
     * Taken from the loading ImageView in initComponent. The layout's image must be an animation
     * drawable, or the cast there throws ClassCastException.
     */
    private AnimationDrawable animationDrawable;
    private static final String TAG = "ALLoadingComponent";
    /**
     * Field initializers run before this body, so mPropertiesChangedListener is non-null when
     * registered.
     */
    public ALLoadingComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mPropertiesChangedListener);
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
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(R.layout.camera_progress, null);
        mLoadProgress = (TextView) mView.findViewById(R.id.loading_progress);
        // Starts the text at the progress string for 0 percent until a later update replaces it.
        String loading = CameraViewFactory.getProgress(mView.getResources(),0);
        mLoadProgress.setText(loading);

        ImageView ivLoading = (ImageView) mView.findViewById(R.id.loading_anim);
        animationDrawable = (AnimationDrawable)ivLoading.getDrawable();
        // The animation starts right away, while the view keeps whatever visibility the layout
        // gives it.
        animationDrawable.start();
    }

    @Override
    public String getName() {
        return "loading_cover";
    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {
        // Every error event hides the overlay, whatever the code, so the error cover is left on
        // its own.
        loadingViewShow(false);
    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        switch (event) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING:
                showUpdateText(mView.getResources().getString(R.string.camera_loading));
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREVIEW:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                // Preview, pause and stop all mean loading is over, so they post the same finish
                // message.
                mHandler.obtainMessage(MSG_UPDATE_PLAY_FINISH).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiverData(int code, Bundle bundle) {
        super.onReceiverData(code,bundle);
        switch (code){
            case ONLY_SHOW_ANIMA:
                // With a bundle, the view is shown and animated at once, but only when arg1 equals
                // ONLY_SHOW_ANIMA, and without the playing check that loadingViewShow makes. Any
                // other arg1 does nothing. Without a bundle, the initial-buffer text is posted
                // instead.
                if(bundle != null){
                    int type = bundle.getInt("arg1");
                    if(type == ONLY_SHOW_ANIMA){
                        mView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    }
                }else {
                    showUpdateText(context.getString(R.string.camera_play_initial_buffer));
                }
                break;
            case ALErrorComponent.ERROR_RETRY_ON_CLICK:
                // The text goes through the handler, but the view is made visible directly, so it
                // appears even if the player is not playing.
                showUpdateText(context.getString(R.string.loading));
                mView.setVisibility(View.VISIBLE);
                animationDrawable.start();
                break;
            case CoverValue.COMM_HOPE_VIEW_GONE:
                // Only visibility changes in these two cases; the animation is neither stopped nor
                // restarted.
                mView.setVisibility(View.GONE);
                break;
            case CoverValue.COMM_HOPE_VIEW_VISIBLE:
                mView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posts a finish when the component is paused, so the overlay does not stay up over a
        // paused screen.
        mHandler.obtainMessage(MSG_UPDATE_PLAY_FINISH).sendToTarget();
    }

    /**
     * Forwards each changed key to onPowerPropertyChanged, which compares it with the transformed
     * ATTR_KEY_POWER key.
     */
    private PropertiesChangedListener mPropertiesChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(final String deviceId) {
            onPowerPropertyChanged(deviceId);
        }
    };

    protected void onPowerPropertyChanged(String deviceId) {
        if (TextUtils.equals(deviceId, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER))) {
        }
    }


    /**
     * Bound to the main looper, so text and progress updates run on the UI thread. Showing and
     * hiding then go one more step, through loadingViewShow's posted Runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_PROGRESS:
                    loadingViewShow(true);
                    int percent = msg.arg1;
                    // The percent from arg1 is formatted by CameraViewFactory.getProgress, the
                    // same way initComponent formats 0.
                    String progress = CameraViewFactory.getProgress(mView.getResources(),percent);
                    mLoadProgress.setText(progress);
                    break;
                case MSG_UPDATE_PLAY_TEXT:
                    loadingViewShow(true);
                    String loading = (String) msg.obj;
                    mLoadProgress.setText(loading);
                    break;
                case MSG_UPDATE_PLAY_FINISH:
                    loadingViewShow(false);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Packs the percent into arg1, which the MSG_UPDATE_PLAY_PROGRESS case reads back.
     */
    private void showUpdateProgress(int percent) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_PROGRESS;
        message.arg1 = percent;
        message.sendToTarget();
    }

    private void showUpdateText(String text) {
        // Drops queued text messages that have not been handled yet, so after two quick calls only
        // the later text is applied.
        mHandler.removeMessages(MSG_UPDATE_PLAY_TEXT);
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_TEXT;
        message.obj = text;
        message.sendToTarget();
    }

    private void loadingViewShow(final boolean isShow){
        Log.d(TAG, "loadingViewShow: isShow"+ isShow);
        // Posted rather than run inline, so the visibility change always runs on the main thread,
        // after any work already queued there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isShow){
                    Log.d(TAG, "loadingViewShow: isShow"+ isShow +"mPlayer.isPlaying() " + player.isPlaying() +" mView.getVisibility() != View.VISIBLE" + (mView.getVisibility() != View.VISIBLE));
                    // A show request while the player is not playing is ignored; the view stays as
                    // it is.
                    if(!player.isPlaying())
                        return;
                    // The animation starts or stops only when the visibility actually changes, so
                    // repeated requests do not restart it.
                    if(mView.getVisibility() != View.VISIBLE){
                        mView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    }
                }else{
                    if(mView.getVisibility() != View.GONE){
                        mView.setVisibility(View.GONE);
                        animationDrawable.stop();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mPropertiesChangedListener);
        // Passing null removes every queued message and posted Runnable, so nothing touches the
        // views after destroy.
        mHandler.removeCallbacksAndMessages(null);

    }
}
