/*
 * Drives push-to-talk on an ICameraPlayer and animates a volume indicator in toasts. startSpeak
 * checks player state, then schedules MSG_TOUCH_DOWN 300 ms later. The handler then starts
 * speaking, shows the SPEAK toast and polls the volume every TIME ms. Each poll maps the volume to
 * one of eight icon levels and, when the level rises, posts one icon step per level 50 ms apart.
 * stopSpeak clears all pending messages, hides both speak toasts, shows a hint if the press lasted
 * less than TIME, and stops the player if it is speaking.
 */
package com.melvenex.cameralib.ui.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veldevan.media.player.ICameraPlayer;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.ToastView;

import java.lang.ref.WeakReference;

public class CameraSpeakHelper implements ICameraSpeakHelper {

    private Activity mContext;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    private ICameraPlayer mCameraController;

    /**
     * Holds the helper through a weak reference, so queued messages do not keep it reachable.
     */
    private final NotLeakHandler mHandler = new NotLeakHandler(this);
    private static final int MSG_TOUCH_DOWN = 0x01;
    private static final int MSG_VOLUME = 2011;
    /**
     * Used both as the volume poll interval and as the shortest press, in ms, that does not bring
     * up the hint.
     */
    private static final int TIME = 100;//ms
    /**
     * Set by startSpeak when it gets past its checks; stopSpeak measures the press length from it,
     * so an early return leaves the previous value.
     */
    private long mStartTime;

    public CameraSpeakHelper(Activity context, ICameraToastHelper<ToastView> mCameraToastHelper, ICameraPlayer mCameraController) {
        this.mContext = context;
        this.mCameraToastHelper = mCameraToastHelper;
        this.mCameraController = mCameraController;
    }

    /**
     * 获取当前对讲声音大小，未在对讲时返回 -1
     *
     * @return 返回对讲声音大小
     */

    public int getSpeakVolume() {
        if (null != mCameraController && mCameraController.isSpeaking()) {
            return mCameraController.getSpeakVolume();
        }
        return -1;
    }

    @Override
    public void startSpeak() {
        // A press while already speaking is ignored.
        if (mCameraController.isSpeaking()) {
            return;
        }

        if (!mCameraController.isPlaying()) {
            mCameraToastHelper.createToast(ICameraToastHelper.ToastType.DEFAULT, null).setMessage(R.string.camera_speak_failed_paused);
            return;
        }
        mStartTime = System.currentTimeMillis();
        mHandler.removeMessages(MSG_TOUCH_DOWN);
        // If the press is released within the 300 ms, stopSpeak removes this message before it
        // fires and speech never starts. Removing first keeps a single pending start.
        mHandler.sendEmptyMessageDelayed(MSG_TOUCH_DOWN, 300);
    }

    @Override
    public void stopSpeak() {
        // Drops the pending start, the volume poll and any queued icon steps, so nothing recreates
        // the toasts after this.
        mHandler.removeCallbacksAndMessages(null);

        mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.SPEAK);
        mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.SPEAK_HINT);

        // Example: released after 60 ms, 60 < 100, so the SPEAK_HINT toast is created right after
        // being dismissed.
        long time = System.currentTimeMillis() - mStartTime;
        if (time < TIME) {
            mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SPEAK_HINT, null);
        }
        if (mCameraController.isSpeaking()) {
            mCameraController.stopSpeak();
        }
    }

    /**
     * Runs the delayed speech start and the volume poll loop on the handler's looper.
     */
    private static class NotLeakHandler extends Handler {

        private WeakReference<CameraSpeakHelper> mWeakReference;
        /**
         * Icon level last shown, 0 to 7; it carries over from one talk to the next.
         */
        private int mLastStatus = 0;

        public NotLeakHandler(CameraSpeakHelper cameraPlayPresenter) {
            mWeakReference = new WeakReference<>(cameraPlayPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            final CameraSpeakHelper helper = mWeakReference.get();
            if (helper == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TOUCH_DOWN: {
                    //开始对讲
                    //发送一个消息去获取声音
                    sendEmptyMessage(MSG_VOLUME);
                    // The volume poll was queued just before, so it runs after this message
                    // finishes.
                    helper.mCameraController.startSpeak();
                    helper.mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SPEAK, null);
                }
                break;
                case MSG_VOLUME:
                    int speakVolume = helper.getSpeakVolume();
                    // -1 means the player is no longer speaking; returning here ends the poll loop
                    // because no next message is sent.
                    if (speakVolume == -1) {
                        return;
                    }
                    int volIcon = helper.getVolIcon(speakVolume);
                    int i = 0;
                    int INTERVAL_TIME = 50;
                    // Example: last level 2, new level 5 posts steps for levels 2, 3, 4 and 5 at
                    // 0, 50, 100 and 150 ms, and mLastStatus ends at 5. When the level falls, only
                    // mLastStatus drops and no icon is posted.
                    if (mLastStatus != volIcon) {
                        if (mLastStatus < volIcon) {
                            while (mLastStatus <= volIcon) {
                                final int signalIndex = mLastStatus;
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastView toastView = helper.mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SPEAK_HINT, null);
                                        toastView.setIconRes(VOLUME_SIGNAL_IMAGE[signalIndex]);
                                    }
                                }, i);
                                i += INTERVAL_TIME;
                                ++mLastStatus;
                            }
                        }
                        mLastStatus = volIcon;
                    }
                    // Schedules the next poll TIME ms later while speaking continues.
                    sendEmptyMessageDelayed(MSG_VOLUME, TIME);
                    break;

            }
        }

        /**
         * Eight drawables indexed by the 0 to 7 range getVolIcon returns.
         */
        private int[] VOLUME_SIGNAL_IMAGE = {R.drawable.state_voice_00, R.drawable.state_voice_01, R.drawable.state_voice_02,
                R.drawable.state_voice_03, R.drawable.state_voice_04, R.drawable.state_voice_05, R.drawable.state_voice_06,
                R.drawable.state_voice_07};
    }

    /**
     * 长按对讲计算声音所需要的图片
     *
     * @return 返回相应声音图标
     */
    private int getVolIcon(int volume) {
        // Bands narrow above 27 to steps of two. Example: 28 maps to 3, 40 to 7, and any value
        // below 10, including negatives, to 0.
        int iconIndex = 0;
        if (volume < 10) {
            iconIndex = 0;
        } else if (volume < 20) {
            iconIndex = 1;
        } else if (volume < 27) {
            iconIndex = 2;
        } else if (volume < 29) {
            iconIndex = 3;
        } else if (volume < 31) {
            iconIndex = 4;
        } else if (volume < 33) {
            iconIndex = 5;
        } else if (volume < 35) {
            iconIndex = 6;
        } else {
            iconIndex = 7;
        }
        return iconIndex;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void initView(View view) {
    }
}
