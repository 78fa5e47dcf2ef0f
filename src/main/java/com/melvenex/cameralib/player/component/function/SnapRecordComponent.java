/*
 * Takes snapshots and records video from the camera player, and turns the results into toast cards
 * and cover events. CONTROLLER_SNAP and CONTROLLER_RECORD events first pass a storage permission
 * gate. A snap then hands a screenshot to the snap helper, and a record event toggles recording
 * through the record helper, whose status callbacks emit RECORD_STATE. A finished recording is
 * added to the media store and shown as a toast card. Taps on that card or on a snap thumbnail
 * emit SNAP_CLICK, and onStart must run first because it builds both helpers.
 */
package com.melvenex.cameralib.player.component.function;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.IRecordStatusListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.fentaria.loglib.Ilog;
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

public class SnapRecordComponent extends CameraViewComponent implements View.OnClickListener {
    private String TAG = "SnapRecordComponent";
    DeviceInfo mDeviceInfo;
    LocalFileManager mLocalFileManager;
    private ICameraSnapPhotoHelper mSnapPhotoHelper;
    private ICameraRecordPhotoHelper mCameraRecordHelper;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Bound to the main looper, so work posted from screenshot callbacks runs on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public SnapRecordComponent(DeviceInfo device, ICameraToastHelper<ToastView> toastHelper) {
        mDeviceInfo = device;
        mCameraToastHelper = toastHelper;
        mLocalFileManager = CameraManagerSDK.getLocalFileManager(mDeviceInfo);
    }

    /**
     * A tap on a snap thumbnail opens the file as a photo, so the video flag is false.
     */
    CameraSnapHelperV2.SnapOnClickListener snapClickListener = new CameraSnapHelperV2.SnapOnClickListener() {
        @Override
        public void onClick(View view, String fileName) {
            //如果缩略图被点击，打开图片或者视频
            snapFinish(false, fileName);
        }
    };

    private void initHelper() {
        // Both helpers capture context and cameraPlayer as they are at this moment. Running
        // onStart again replaces the helpers and the record status listener.
        mSnapPhotoHelper = new CameraSnapHelperV2(mDeviceInfo, context, mLocalFileManager, mCameraToastHelper, snapClickListener);

        mCameraRecordHelper = new CameraRecordHelperV2(context, mCameraToastHelper, cameraPlayer);
        mCameraRecordHelper.setIRecordStatusListener(new IRecordStatusListener() {
            @Override
            public void onStartFailed(int errorCode) {
                updateIcon(false);
            }

            @Override
            public void onStartSuccess(String filePath) {
                updateIcon(true);
            }

            @Override
            public void onStopFailed(int errorCode) {
                updateIcon(false);
            }

            // Registers the video under srcImgPath and filename, the fields set when recording
            // started, so they must not change between start and stop. The filePath from the
            // helper is used only for the local file lookup.
            @Override
            public void onStopSuccess(String filePath) {
                updateIcon(false);
                //插入数据库
                MediaStoreUtil.insertVideo(ContextProvider.getContext(), srcImgPath, mDeviceInfo.getDeviceId(), filename);
                LocalFileManager.LocalFile localfile = mLocalFileManager.getLocalFile(filePath);
                // A fresh screenshot becomes the card's icon, and it is posted to the main handler
                // before it touches any views.
                cameraPlayer.screenshot(new ISnapCallback() {
                    @Override
                    public void onSnap(Bitmap bitmap) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToastView(localfile, bitmap);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * 录像完成toast卡片
     */
    final void showToastView(LocalFileManager.LocalFile localFile, Bitmap bitmap) {
        // No card is shown when the local file lookup returned null. Tapping the card opens the
        // recorded path as a video.
        if (localFile != null) {
            mCameraToastHelper.createToast(ICameraToastHelper.ToastType.RECORD_FINISH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snapFinish(true, localFile.path);
                }
            }).setIconImage(bitmap);

        }
    }


    private void snapFinish(boolean video, String fileName) {
        // A toast and an early return keep files from opening while a recording runs. Otherwise
        // the path goes in "arg1" and the video flag in "arg2".
        if (cameraPlayer.isRecording()) {
            ToastUtil.showMessage(context, R.string.is_recording_not_quit);
            return;
        }
        Bundle bd = BundlePool.obtain();
        bd.putString("arg1", fileName);
        bd.putBoolean("arg2", video);
        doReceiverEvent(IReceiverEventListener.SNAP_CLICK, bd);
    }

    /**
     * These fields are set at record start and read at stop success. srcImgPath is externalDir
     * followed directly by filename, with no separator added here.
     */
    String srcImgPath, filename;
    private String externalDir;

    /**
     * Toggles on the player's recording flag. When idle it builds a fresh path and starts
     * recording; when recording it grabs a final screenshot and passes it to the stop call. A null
     * helper makes either branch do nothing.
     */
    private void doClickRecordVideo() {
        if (!cameraPlayer.isRecording()) {
            externalDir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
            filename = FilePathUtils.generateFileName(true);
            srcImgPath = externalDir + filename;
            if (mCameraRecordHelper != null) {
                mCameraRecordHelper.doStartVideoRecord(srcImgPath);
            }
        } else {
            cameraPlayer.screenshot(new ISnapCallback() {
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
        // Each snap takes a new screenshot and gives the bitmap to the snap helper, whose
        // thumbnail taps come back through snapClickListener.
        cameraPlayer.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                mSnapPhotoHelper.doSnapPhoto(bitmap);
            }
        });
    }


    /**
     * Every record status callback ends here, and the flag is true only after a successful start.
     */
    final void updateIcon(boolean isRecord) {
        Bundle bd = BundlePool.obtain();
        bd.putBoolean("arg1", isRecord);
        doReceiverEvent(IReceiverEventListener.RECORD_STATE, bd);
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
    public void onClick(View v) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        // Pausing or stopping the player dismisses all toast cards.
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE ||
                eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_STOP) {
            mCameraToastHelper.dismissToastAll();
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        // Events are dropped with a log unless context is an Activity, because the permission flow
        // is built from one.
        if (!(context instanceof Activity)) {
            Ilog.e(TAG, " CONTROLLER_RECORD  mContext must Activity");
            return;
        }
        if (eventCode == CoverValue.CONTROLLER_SNAP) {
            // From API 29 on, the permission flow always runs; below that it runs only when write
            // storage is missing, and otherwise the snap happens at once. Success runs the action,
            // failure only shows a toast, and every requested permission must be granted.
            if (Build.VERSION.SDK_INT >= 29 || !FanPermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                FanPermissionUtils.with((Activity) this.context)
                        .addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionsCheckListener(new FanPermissionListener() {
                            @Override
                            public void permissionRequestSuccess() {
                                doClickSnapPhoto();
                            }

                            @Override
                            public void permissionRequestFail(String[] permissions, String[] grantedPermissions, String[] deniedPermissions) {
                                ToastUtil.showMessage(context, R.string.no_write_permission);
                            }
                        })
                        .createConfig()
                        .setCancelButtonShow(true)
                        .setForceAllPermissionsGranted(true)
                        .buildConfig().startCheckPermission();
            else
                doClickSnapPhoto();
        } else if (eventCode == CoverValue.CONTROLLER_RECORD) {
            // The record event uses the same gate as the snap event, ending in doClickRecordVideo.
            if (Build.VERSION.SDK_INT >= 29 || !FanPermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                FanPermissionUtils.with((Activity) this.context)
                        .addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionsCheckListener(new FanPermissionListener() {
                            @Override
                            public void permissionRequestSuccess() {
                                doClickRecordVideo();
                            }

                            @Override
                            public void permissionRequestFail(String[] permissions, String[] grantedPermissions, String[] deniedPermissions) {
                                ToastUtil.showMessage(context, R.string.no_write_permission);
                            }
                        })
                        .createConfig()
                        .setCancelButtonShow(true)
                        .setForceAllPermissionsGranted(true)
                        .buildConfig().startCheckPermission();
            else
                doClickRecordVideo();
        }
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
