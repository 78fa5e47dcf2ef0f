/*
 * Saves a captured frame as a photo in a per-device directory, then shows a SNAP_FINISH toast with
 * a thumbnail. doSnapPhoto hands the work to a shared thread pool, which builds the path, scales
 * the thumbnail, writes the file, registers it with MediaStore and looks up its LocalFile. The
 * toast is then posted back to the main thread. Tapping it forwards the saved path to the
 * SnapOnClickListener given at construction.
 */
package com.melvenex.cameralib.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.melvenex.cameralib.view.ToastView;

public class CameraSnapHelperV2 implements ICameraSnapPhotoHelper {
    private String TAG = "CameraSnapHelperV2";
    private DeviceInfo mDeviceInfo;
    private Context mContext;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Receives toast taps with the saved path; when null, taps do nothing.
     */
    SnapOnClickListener snapClickListener;

    /**
     * Brings background results back to the main thread; onDestroy empties its queue and nulls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private LocalFileManager mLocalFileManager;

    public CameraSnapHelperV2(DeviceInfo deviceInfo, Context context, LocalFileManager localFileManager,
            ICameraToastHelper<ToastView> cameraToastHelper, SnapOnClickListener clickListener) {
        this.mDeviceInfo = deviceInfo;
        this.mContext = context;
        this.mLocalFileManager = localFileManager;
        this.mCameraToastHelper = cameraToastHelper;
        this.snapClickListener = clickListener;
    }

    @Override
    public void init(View snapRedPoint) {

    }

    /**
     * Returns -1 only for a null bitmap, otherwise 0 at once, before the file is written. A failed
     * save is not reported to the caller and shows no toast.
     */
    @Override
    public int doSnapPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String screenShotDir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
                String dateFormat = FilePathUtils.generateFileName(false);
                // The path is plain concatenation of the directory and the generated name, with no
                // separator added here.
                String snapPath = screenShotDir + dateFormat;
                // The thumbnail is 131 by 73 dp converted to pixels for the screen density, about
                // 393 by 219 pixels at density 3.
                int snapThumbWidth = DensityUtil.dip2px(mContext, 131);
                int snapThumbHeight = DensityUtil.dip2px(mContext, 73);
                // The thumbnail is built before the save, so it is made even when saveToLocal
                // fails.
                final Bitmap imageThumbSnap = Bitmap.createScaledBitmap(bitmap, snapThumbWidth, snapThumbHeight, true);
                int result = CameraPlayerUtils.saveToLocal(bitmap, snapPath);
                // Any non-zero result from saveToLocal ends the task with no MediaStore entry and
                // no toast.
                if (result != 0) {
                    return;
                }
                MediaStoreUtil.insertImage(ContextProvider.getContext(), snapPath, mDeviceInfo.getDeviceId(), dateFormat);
                // The lookup may return null, and showToastView then shows nothing.
                final LocalFileManager.LocalFile localFile = mLocalFileManager.getLocalFile(snapPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastView(localFile, imageThumbSnap);
                    }
                });
            }
        });

        return 0;
    }

    /**
     * The click handler captures localFile, so a tap reports the path of the snapshot this toast
     * was made for.
     */
    private void showToastView(final LocalFileManager.LocalFile localFile, Bitmap imageThumbSnap) {
        if (localFile != null) {
            ToastView toastView = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SNAP_FINISH, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (snapClickListener != null) {
                        snapClickListener.onClick(view, localFile.path);
                    }
                }
            });
            toastView.setIconImage(imageThumbSnap);
        }
    }

    @Override
    public void onDestroy() {
        mCameraToastHelper = null;
        mLocalFileManager = null;
        // Removes queued toast posts so nothing is shown after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


    /**
     * Callback for taps on the snapshot toast, given the tapped view and the saved file path.
     */
    public interface SnapOnClickListener {
        void onClick(View view, String path);
    }

}
