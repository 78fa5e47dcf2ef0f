/*
 * Turns snap and record commands from other covers into screenshots and recordings for one device,
 * and has no view of its own. onReceiverData gates each command on storage permission, then
 * doClickSnapPhoto or doClickRecordVideo drives the player and the two helpers built in onStart.
 * Recording toggles: the first command starts it at a generated path, and the next takes a
 * screenshot and stops it with that bitmap. Results flow back as receiver events, RECORD_STATE
 * through updateIcon and SNAP_CLICK through snapFinish. A finished recording also shows a toast
 * with its thumbnail.
 */
package com.melvenex.cameralib.alibaba.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.IRecordStatusListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.ui.helper.CameraRecordHelperV2;
import com.melvenex.cameralib.ui.helper.CameraSnapHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraRecordPhotoHelper;
import com.melvenex.cameralib.ui.helper.ICameraSnapPhotoHelper;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.melvenex.cameralib.view.ToastView;

public class ALSnapRecordComponent extends VideoViewComponent implements View.OnClickListener {


    /**
     * The device id goes into generated recording paths; the object is also handed to the snap
     * helper.
     */
    private DeviceInfo mDeviceInfo;
    private ICameraSnapPhotoHelper mSnapPhotoHelper;
    private ICameraRecordPhotoHelper mCameraRecordHelper;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Fetched per device in the constructor and shared with the snap helper; used to resolve a
     * finished recording's path to a LocalFile.
     */
    LocalFileManager mLocalFileManager;


    public ALSnapRecordComponent(DeviceInfo deviceInfo, ICameraToastHelper<ToastView> cameraToastHelper) {
        this.mDeviceInfo = deviceInfo;
        this.mCameraToastHelper = cameraToastHelper;
        mLocalFileManager = CameraManagerSDK.getLocalFileManager(deviceInfo);

    }

    private void doClickRecordVideo() {
        // Toggles on the player's own recording state: when not recording, it starts a new file
        // named from the current time and device id; when recording, it stops.
        if (!player.isRecording()) {
            long time = System.currentTimeMillis();
            String path = FilePathUtils.generateFilepath(time, true, mDeviceInfo.getDeviceId());
            // The helper is null until onStart has run, and in that case the start command does
            // nothing.
            if (mCameraRecordHelper != null) {
                mCameraRecordHelper.doStartVideoRecord(path);
            }
        } else {
            // Stopping waits for a screenshot, so the record helper gets the last frame as a
            // bitmap along with the stop.
            player.screenshot(new ISnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    if (mCameraRecordHelper != null) {
                        mCameraRecordHelper.doStopVideoRecord(bitmap);
                    }
                }
            });
        }
    }

    private void doClickSnapPhoto() {
        // Relies on onStart having created mSnapPhotoHelper; the frame is passed on inside the
        // screenshot callback.
        player.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                mSnapPhotoHelper.doSnapPhoto(bitmap);
            }
        });
    }

    /**
     * A click from the snap helper, carrying the saved path, is forwarded as SNAP_CLICK with
     * toastClick false.
     */
    CameraSnapHelperV2.SnapOnClickListener snapClickListener = new CameraSnapHelperV2.SnapOnClickListener() {
        @Override
        public void onClick(View v, String path) {
            snapFinish(false, path);
        }
    };


    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Called from every onStart, so each start replaces both helpers; the record helper shares
     * this component's player.
     */
    private void initHelper() {
        mSnapPhotoHelper = new CameraSnapHelperV2(mDeviceInfo, context, mLocalFileManager, mCameraToastHelper, snapClickListener);
        mCameraRecordHelper = new CameraRecordHelperV2(context, mCameraToastHelper, player);
        mCameraRecordHelper.setIRecordStatusListener(new IRecordStatusListener() {
            @Override
            public void onStartSuccess(String path) {
                updateIcon(true);

            }

            @Override
            public void onStopSuccess(String path) {
                updateIcon(false);
                // Looks up the saved file before the asynchronous screenshot; a null result later
                // makes showToastView show nothing.
                final LocalFileManager.LocalFile localFile = mLocalFileManager.getLocalFile(path);
                player.screenshot(new ISnapCallback() {
                    @Override
                    public void onSnap(final Bitmap bitmap) {
                        // Posted through the main-looper handler so the toast is built on the main
                        // thread, whichever thread delivers the screenshot.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToastView(localFile, bitmap);
                            }
                        });
                    }
                });

            }

            @Override
            public void onStartFailed(int code) {
                // Any failure resets the record icon to unselected.
                updateIcon(false);
            }

            @Override
            public void onStopFailed(int code) {
                updateIcon(false);

            }
        });
    }

    final void showToastView(final LocalFileManager.LocalFile file, Bitmap bitmap) {
        // Without a matching local file no toast appears; otherwise tapping the toast reports the
        // recording's path with toastClick true.
        if (file != null) {
            ToastView toastView = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.RECORD_FINISH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snapFinish(true, file.path);
                }
            });
            toastView.setIconImage(bitmap);
        }
    }


    private void snapFinish(boolean toastClick, String path) {
        // While recording, a tap on a snap or record result only shows a message and emits
        // nothing.
        if (player.isRecording()) {
            ToastUtil.showMessage(context, R.string.is_recording_not_quit);
            return;
        }

        // In the event bundle, arg1 is the file path and arg2 tells whether the tap came from the
        // record-finished toast.
        Bundle bundle = BundlePool.obtain();
        bundle.putString("arg1", path);
        bundle.putBoolean("arg2", toastClick);
        doReceiverEvent(IReceiverEventListener.SNAP_CLICK, bundle);
    }

    final void updateIcon(boolean isSelected) {

        // arg1 is true after a successful start; every stop and every failure sends false.
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", isSelected);
        doReceiverEvent(IReceiverEventListener.RECORD_STATE, bundle);
    }

    @Override
    public String getName() {
        return "snap_record_cover";
    }

    @Override
    public int getCoverType() {
        return FUNCTION_VIEW;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case CoverValue.CONTROLLER_SNAP:
                // Below API 29, with storage write permission already granted, the snap runs at
                // once; on API 29 and up, or without the permission, the permission flow runs and
                // snaps only on success, otherwise showing a no-permission message.
                if (Build.VERSION.SDK_INT < 29) {
                    if (FanPermissionUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        doClickSnapPhoto();
                        return;
                    }
                }
                // The cast requires the component's context to be an Activity.
                FanPermissionUtils.with((Activity) context)
                        .addPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                        .setPermissionsCheckListener(new FanPermissionListener() {
                            @Override
                            public void permissionRequestFail(String[] acceptPermission, String[] denyPermission, String[] forceDeniedPermission) {
                                ToastUtil.showMessage(context,R.string.no_write_permission);
                            }

                            @Override
                            public void permissionRequestSuccess() {

                                doClickSnapPhoto();
                            }
                        })
                        .createConfig()
                        .setCancelButtonShow(true)
                        .setForceAllPermissionsGranted(true)
                        .buildConfig()
                        .startCheckPermission();


                break;
            case CoverValue.CONTROLLER_RECORD:
                // Same permission gate as the snap case, leading to the record toggle.
                if (Build.VERSION.SDK_INT < 29) {
                    if (FanPermissionUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        doClickRecordVideo();
                        return;
                    }
                }
                FanPermissionUtils.with((Activity) context)
                        .addPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                        .setPermissionsCheckListener(new FanPermissionListener() {
                            @Override
                            public void permissionRequestFail(String[] acceptPermission, String[] denyPermission, String[] forceDeniedPermission) {
                                ToastUtil.showMessage(context,R.string.no_write_permission);
                            }

                            @Override
                            public void permissionRequestSuccess() {

                                doClickRecordVideo();
                            }
                        })
                        .createConfig()
                        .setCancelButtonShow(true)
                        .setForceAllPermissionsGranted(true)
                        .buildConfig()
                        .startCheckPermission();
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        initHelper();
    }


}
