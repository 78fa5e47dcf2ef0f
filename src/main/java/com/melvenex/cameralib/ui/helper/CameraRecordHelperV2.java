/*
 * Starts and stops video recording on an IPlayer, reports each outcome to an optional
 * IRecordStatusListener, and shows toasts through the toast helper. doStartVideoRecord checks the
 * path, the player, playback state and free storage before calling startRecord. It then installs a
 * time listener whose ticks are posted to the main thread to refresh the RECORD_TIME toast.
 * doStopVideoRecord removes that listener, hides the time toast and reports the stop result from
 * the player's callback. The status listener must be set before a start or stop for its owner to
 * hear about them.
 */
package com.melvenex.cameralib.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.veldevan.comm.util.Tool;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.IRecordStatusListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.ToastView;

import java.io.File;

public class CameraRecordHelperV2 implements ICameraRecordPhotoHelper {

    /**
     * Minimum free space for a recording, compared directly with
     * ToolFile.getSDCardAvailableSize(), so it is in whatever unit that method returns.
     */
    public static final int MIX_SIZE_MB = 300;

    private Context mContext;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    private IPlayer mCameraController;
    private ToastView mToastView;
    
    /**
     * Last elapsed time received from the player, written only inside runnables run on the main
     * looper.
     */
    private int mRecordTime;
    /**
     * Main-looper handler that carries time ticks, the time-toast dismissal and failure toasts
     * onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CameraRecordHelperV2(Context context, ICameraToastHelper<ToastView> mCameraToastHelper, IPlayer mCameraController) {
        this.mContext = context;
        this.mCameraToastHelper = mCameraToastHelper;
        this.mCameraController = mCameraController;
    }

    /**
     * Returns 0 once recording is started and -1 otherwise. The listener gets onStartFailed(-1)
     * for no player, -2 when the player is not playing and -3 when storage is short. An empty path
     * returns -1 with no listener call and no toast. Example: with 250 available against the
     * threshold of 300, the listener gets -3 and the storage toast is shown.
     */
    @Override
    public int doStartVideoRecord(String path) {
        if (Tool.isEmpty(path)) {
            return -1;
        }
        if (mCameraController == null) {
            notifyRecordStartFailed(-1);
            return -1;
        }
        if (!mCameraController.isPlaying()) {
            notifyRecordStartFailed(-2);
            shoToastInfo(R.string.recording_failed_paused);
            return -1;
        }

        if (ToolFile.getSDCardAvailableSize() < MIX_SIZE_MB) {
            notifyRecordStartFailed(-3);
            shoToastInfo(R.string.storage_space_is_insufficient);
            return -1;
        }

        mCameraController.startRecord(path);

        // The time listener is installed after startRecord, and onStartSuccess follows both calls.
        mCameraController.setRecordTimeListener(new IRecordTimeListener() {
            @Override
            public void upDateTime(int time) {
                // Each tick is posted so mRecordTime and the RECORD_TIME toast are touched only on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordTime = time;
                        upDateTimeTitle(mRecordTime);

                    }
                });
            }
        });

        notifyRecordStartSuccess(path);
        return 0;
    }

    /**
     * Always returns 0; the real outcome arrives later through the IRecordListener given to
     * stopRecord. The bitmap argument is not read.
     */
    @Override
    public int doStopVideoRecord(Bitmap bitmap) {
        // Posting the dismissal queues it behind any tick runnables already posted, so an earlier
        // tick cannot bring the time toast back after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.RECORD_TIME);

            }
        });
        // Clearing the time listener before stopping keeps new ticks from recreating the
        // RECORD_TIME toast.
        mCameraController.setRecordTimeListener(null);
        mCameraController.stopRecord(new IRecordListener() {
            @Override
            public void onSuccess(String filePath) {
                // A reported success whose file is not on disk is turned into onStopFailed(-1).
                File file = new File(filePath);
                if (!file.exists()) {
                    notifyRecordStopFailed(-1);
                } else {
                    notifyRecordStopSuccess(filePath);
                }
            }

            @Override
            public void onFailed(final int errorCode, String message) {
                notifyRecordStopFailed(errorCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the short-recording code gets its own message; every other
                        // errorCode shows the generic failure text.
                        int resId = R.string.snip_video_failed;
                        // -102: the recording was too short
                        if (errorCode == IRecordListener.ERROR_CODE_RECORDING_TIME_SHORT) {
                            resId = R.string.snip_video_failed_time_mini;
                        }
                        ToastView toastView = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.DEFAULT, null);
                        toastView.setMessage(resId);
                    }
                });
            }
        });
        return 0;
    }

    @Override
    public void onDestroy() {
        mContext = null;
    }

    @Override
    public void setIRecordStatusListener( IRecordStatusListener iRecordStatusListener) {
         this.iRecordStatusListener = iRecordStatusListener;
    }

    /**
     * Optional; each notify method checks it for null, so events before setIRecordStatusListener
     * are dropped.
     */
    private IRecordStatusListener iRecordStatusListener;

    private void notifyRecordStartSuccess(String path){
        if (iRecordStatusListener != null) {
            iRecordStatusListener.onStartSuccess(path);
        }
    }

    private void notifyRecordStartFailed(int errorCode){
        if (iRecordStatusListener != null) {
            iRecordStatusListener.onStartFailed(errorCode);
        }
    }

    private void notifyRecordStopFailed(int errorCode){
        if (iRecordStatusListener != null) {
            iRecordStatusListener.onStopFailed(errorCode);
        }
    }

    private void notifyRecordStopSuccess(String path){
        if (iRecordStatusListener != null) {
            iRecordStatusListener.onStopSuccess(path);
        }
    }

    /**
     * Shows a DEFAULT toast with the string resource msg and keeps it in mToastView; it touches
     * views directly, so it must run on the main thread.
     */
    public void shoToastInfo(int msg) {
        mToastView = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.DEFAULT, null);
        mToastView.setMessage(msg);
    }

    /**
     * Called on every tick: reuses the cached RECORD_TIME toast, makes it visible again and passes
     * the elapsed time to updateTitle.
     */
    public void upDateTimeTitle(int viewTime) {
        mToastView = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.RECORD_TIME, null);
        mToastView.updateTitle(viewTime);
    }
}
