/*
 * Shows a full-screen cover that asks the camera to capture a panorama, displays the result and
 * lets the user download it. A capture starts from the generate button, the reset dialog or a host
 * event. sendPanorama shows the in-progress layout and sends the capture command. On success it
 * only stores the returned file id in mPictureFile. The picture appears later, when the device
 * reports PANORAMA_END_MOTOR_POSITION to mStateChangedListener: the first array element becomes
 * the seek bar position, the file id is resolved to a URL, and MSG_SEND_CMD_SUCCESS shows the
 * image. Downloads and capture callbacks reach the views only through messages to the main-looper
 * mHandler.
 */
package com.melvenex.cameralib.alibaba.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DeviceSharePreUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.PhotoCropView;
import com.fentaria.view.guideview.GuideBuilder;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.cameraext.CameraExtFunctionImpl;
import com.melvenex.cameralib.core.ICameraExtFunction;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ALPanoramaComponent extends CameraViewComponent {
    /**
     * Message codes for mHandler: 2 to 5 track a picture download and 6 to 9 track a panorama
     * capture.
     */
    private static final int MSG_SAVE_START = 2;
    private static final int MSG_SAVE_STOP = 3;
    private static final int MSG_SAVE_FAILURE = 4;
    private static final int MSG_SAVE_SUCCESS = 5;

    private static final int MSG_SEND_CMD_START = 6;
    private static final int MSG_SEND_CMD_FAILURE = 7;
    private static final int MSG_SEND_CMD_SUCCESS = 8;
    private static final int MSG_SEND_CMD_UPDATE_PROGRESS = 9;
    /**
     * Device file id returned when the capture command succeeds. It stays empty until then, and
     * the property listener ignores every change while it is empty.
     */
    private String mPictureFile;
    private View mView;
    private TextView mResetGeneratePanorama;
    private TextView mIconDownload;
    private PhotoCropView mPhotoCropView;
    private XQProgressDialog mXQProgressDialog;
    private View mRootImageIngRl;
    private ImiDialog mReCreateDialog;
    private View mRootImageRl;
    private ImageView mPhotoShowView;
    private AppCompatSeekBar mSeekBarPosition;
    /**
     * URL resolved from mPictureFile and read by the download button. It is overwritten with
     * whatever the lookup returns, including an empty value, which makes the download button
     * refuse.
     */
    private String mPictureFileUrl;
    private View mPopupRootView;

    private DeviceSharePreUtil mDeviceSharePreUtil;
    /**
     * Preferences file and key, scoped by device id in initComponent, that record whether the
     * panorama guide has been shown.
     */
    private String SP_FILE_NAME = "sp_file_name_panorama_tips";
    private String SP_FIRST_SHOW_TIPS = "sp_first_show_tips";

    private DeviceInfo mDeviceInfo;
    // 原始指令操作类
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    private ICameraExtFunction mCameraExtFunctionImpl;

    private boolean isShowed;

    public ALPanoramaComponent(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
        // The listener is registered here, before initComponent runs, and removed in onDestroy.
        // Changes that arrive before a capture return early because mPictureFile is still empty.
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        mCameraExtFunctionImpl = new CameraExtFunctionImpl();
    }

    /**
     * Reads mHandler once into a local, so a callback that arrives after onDestroy has nulled the
     * field posts nothing instead of throwing.
     */
    private void sendHandlerMessage(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Asks for confirmation before a second capture. Only OK starts it. The dialog is kept in
     * mReCreateDialog so onPause can dismiss it.
     */
    private void doClickReCreate() {
        mReCreateDialog = ImiDialog.show(context);
        mReCreateDialog.setTitleText(R.string.sdcard_hint);
        mReCreateDialog.setSubTitleText(R.string.generate_panorama_confirm_text);
        mReCreateDialog.setCancelButtonColor(Color.rgb(0x49, 0x6E, 0xE0));

        mReCreateDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                sendPanorama();
            }

            @Override
            public void onClickCancel(View v) {
            }
        });
    }

    /**
     * Passes the seek bar progress unchanged as the PTZ angle. The result is reported only as a
     * toast, and the bar is not moved back on failure.
     */
    private void doDeviceCalibration(int x) {
        Log.d("ALPanoramaComponent", "doDeviceCalibration: angle " + x);
        CameraManagerSDK.getClientMessage(mDeviceInfo).controlPTZAngle(x, new IClientMessageCallback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showMessage(context, "移动失败");
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.showMessage(context, "移动成功");
            }
        });
    }

    @Override
    public int getCoverType() {
        return FUNCTION_VIEW;
    }

    @Override
    public String getName() {
        return "panorama_cover";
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

    /**
     * Wraps the single id in a list, then takes the URL from the returned map by that same id. If
     * the map has no entry for it, onSuccess receives null, and the caller treats that as no
     * picture.
     */
    private void getDevPictureFileById(String pictureFile, ImiCallback<String> imiCallback) {
        List<String> fileIds = new ArrayList<>();
        fileIds.add(pictureFile);
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).getDevPictureFileById(fileIds
                , new ImiCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> stringStringMap) {
                        String thumbUrl = stringStringMap.get(pictureFile);
                        Ilog.i("ALPanoramaComponent", " getDevPictureFileById onSuccess thumbUrl : " + thumbUrl);
                        imiCallback.onSuccess(thumbUrl);
                    }

                    @Override
                    public void onFailed(int error, String errorInfo) {
                        Ilog.e("ALPanoramaComponent", " getDevPictureFileById onFailed errorInfo : " + errorInfo + " error : " + error);
                        imiCallback.onFailed(error, errorInfo);
                    }
                });
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(R.layout.camera_panoramma_layout, null);
        TextView textView = mView.findViewById(R.id.generate_panorama_btn);
        //添加下划线
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        textView.getPaint().setAntiAlias(true);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPanorama();
            }
        });

        mResetGeneratePanorama = mView.findViewById(R.id.tv_icon_reset);
        mResetGeneratePanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickReCreate();
            }
        });
        // Only hides the whole component; nothing is sent to the device.
        TextView changeHolderPtz = mView.findViewById(R.id.tv_change_holder_ptz);
        changeHolderPtz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setComponentVisibility(View.GONE);
            }
        });
        mIconDownload = mView.findViewById(R.id.tv_icon_download);
        mIconDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMediaPic(mPictureFileUrl);
            }
        });
        mPhotoCropView = mView.findViewById(R.id.photo_show_view);
        mPhotoCropView.setMotionEventListener(new PhotoCropView.IMotionEventListener() {
            @Override
            public void onMotionEventPosition(float x, float y, int action, int displayWidth) {
            }
        });
        mSeekBarPosition = mView.findViewById(R.id.photo_show_seek_position);
        mSeekBarPosition.setVisibility(View.GONE);
        // Progress changes during a drag are ignored. Only onStopTrackingTouch sends the final
        // value, so one drag produces one PTZ command.
        mSeekBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doDeviceCalibration(seekBar.getProgress());
            }
        });
        // The image and seek bar stay hidden until MSG_SEND_CMD_SUCCESS reveals them.
        mPhotoCropView.setVisibility(View.GONE);

        mDeviceSharePreUtil = new DeviceSharePreUtil(context, SP_FILE_NAME, mDeviceInfo.getDeviceId());
        isShowed = mDeviceSharePreUtil.getBlnValue(SP_FIRST_SHOW_TIPS);

        // Same id as mPhotoCropView, so the image loaded here appears in the view that
        // MSG_SEND_CMD_SUCCESS makes visible.
        mPhotoShowView = mView.findViewById(R.id.photo_show_view);
        mRootImageRl = mView.findViewById(R.id.image_show_rl);
        mRootImageIngRl = mView.findViewById(R.id.image_show_ing_rl);
        mPopupRootView = mView.findViewById(R.id.popup_win_at);
    }

    /**
     * mHandler is nulled after its queue is cleared. Any download or capture callback that still
     * arrives afterwards finds it null and posts nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
        mOnDownloadListener = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReCreateDialog != null) {
            mReCreateDialog.dismiss();
            mReCreateDialog = null;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            // Host events show or hide the cover, or start a capture the same way the generate
            // button does.
            case CoverValue.COMM_HOPE_VIEW_GONE:
                setComponentVisibility(View.GONE);
                break;

            case CoverValue.COMM_HOPE_VIEW_VISIBLE:
                setComponentVisibility(View.VISIBLE);
                break;

            case CoverValue.CHANGE_PANORAMA:
                sendPanorama();
                break;
        }
    }

    /**
     * An empty URL means no panorama has been resolved yet, so it shows a toast and stops.
     * Otherwise the file is downloaded into a per-device external directory under a name built
     * from the current time, and progress is reported through mOnDownloadListener.
     */
    private void saveMediaPic(String mPictureFileUrl) {
        if (TextUtils.isEmpty(mPictureFileUrl)) {
            ToastUtil.showMessage(context, "请生成全景图后在下载图片");
            return;
        }
        String saveVideoPath = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        String fileName = FilePathUtils.generateFileName(System.currentTimeMillis(), false);
        TelveLiaDownloadVideoFileManger.getInstance().download(saveVideoPath,
                fileName,
                mPictureFileUrl, mOnDownloadListener);
    }

    /**
     * Turns download callbacks into handler messages so the dialog and toasts change on the main
     * thread. Byte progress is not used; the dialog shows only a waiting text.
     */
    private OnDownloadListener mOnDownloadListener = new OnDownloadListener() {

        @Override
        public void start() {
            sendHandlerMessage(MSG_SAVE_START);
        }

        @Override
        public void downloading(int max, int progress) {

        }

        @Override
        public void done(File pictureFile) {
            // Asks the media scanner to index the saved file so it shows up in gallery apps. This
            // runs before the success message is posted.
            Uri uri = Uri.parse("file://" + pictureFile.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            sendHandlerMessage(MSG_SAVE_SUCCESS);
        }

        @Override
        public void error(Exception e) {
            sendHandlerMessage(MSG_SAVE_FAILURE);
        }

        @Override
        public void cancel() {
            sendHandlerMessage(MSG_SAVE_STOP);
        }
    };


    /**
     * Bound to the main looper, so every view change below runs on the main thread whichever
     * thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_START:
                    showXqProgressDialog(context.getResources().getString(R.string.smb_waiting));
                    break;
                // No break: after the success toast, control falls into MSG_SAVE_STOP, which
                // closes the progress dialog.
                case MSG_SAVE_SUCCESS:
                    ToastUtil.showMessage(context, context.getResources().getString(R.string.save_success),
                            Toast.LENGTH_LONG);
                case MSG_SAVE_STOP:
                    cancelXqProgressDialog();
                    break;
                // No break: a failed capture hides the in-progress layout, then shares the
                // download-failure branch, which closes any dialog and shows the retry toast.
                case MSG_SEND_CMD_FAILURE:
                    mRootImageIngRl.setVisibility(View.GONE);
                case MSG_SAVE_FAILURE:
                    cancelXqProgressDialog();
                    ToastUtil.showMessageComm(context, R.string.retry_download_media_file);
                    break;

                // While the device captures, only the in-progress layout is visible; download,
                // reset, seek bar and image are hidden.
                case MSG_SEND_CMD_START:
                    mIconDownload.setVisibility(View.INVISIBLE);
                    mResetGeneratePanorama.setVisibility(View.INVISIBLE);
                    mSeekBarPosition.setVisibility(View.GONE);
                    mPhotoCropView.setVisibility(View.GONE);
                    mRootImageIngRl.setVisibility(View.VISIBLE);
                    break;

                case MSG_SEND_CMD_SUCCESS:
                    cancelXqProgressDialog();
                    mSeekBarPosition.setVisibility(View.VISIBLE);
                    mPhotoCropView.setVisibility(View.VISIBLE);
                    mRootImageIngRl.setVisibility(View.GONE);
                    mIconDownload.setVisibility(View.VISIBLE);
                    mResetGeneratePanorama.setVisibility(View.VISIBLE);
                    // msg.obj is the URL from the lookup. The image is drawn with a 12 dp corner
                    // radius converted to pixels.
                    ImageUtils.getInstance().displayCircleImg(mPhotoShowView, (String) msg.obj, DisplayUtils.dip2px(context, 12));
                    // The guide is shown after every successful capture.
                    showPopWindowTips();
                    break;

                case MSG_SEND_CMD_UPDATE_PROGRESS:
                    // msg.obj is the boxed Integer posted by mStateChangedListener from the
                    // position array.
                    int x = (int) msg.obj;
                    mSeekBarPosition.setProgress(x);
                    break;
            }
        }
    };

    /**
     * The in-progress layout is requested before the command is sent. onSuccess only stores the
     * file id; the picture is displayed once the end motor position arrives through
     * mStateChangedListener.
     */
    private void sendPanorama() {
        mHandler.sendEmptyMessage(MSG_SEND_CMD_START);
        // 发送绘制全景图指令
        mCameraExtFunctionImpl.picPanoramaCapture(mDeviceInfo.getDeviceId(), new ICameraExtFunction.CameraExtFunctionCallback() {
            @Override
            public void onFailed(int error, String errorInfo) {
                sendHandlerMessage(MSG_SEND_CMD_FAILURE);
                ToastUtil.showMessage(context, "发送绘制全景图命令失败");
            }

            @Override
            public void onSuccess(String pictureFile) {
                mPictureFile = pictureFile;
                ToastUtil.showMessage(context, "固件正在绘制全景图");
            }
        });
    }

    public void setComponentVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    private void showPopWindowTips() {
        // Marks the guide as shown both in memory and in this device's preferences.
        isShowed = true;
        mDeviceSharePreUtil.putBln(SP_FIRST_SHOW_TIPS, true);
        GuideBuilder builder = new GuideBuilder();
        // Highlights the popup anchor with a fully transparent backdrop, corner 20 and padding 10,
        // and takes the guide content from PanoramaComponent. Context is cast to Activity, so the
        // component must be initialised with an Activity context.
        builder.setTargetView(mPopupRootView)
                .setAlpha(0)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10)
                .setHighTargetGraphStyle(1);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new PanoramaComponent());
        builder.createGuide().show((Activity) context);
    }


    /**
     * Cancels any open dialog first so at most one exists. The dialog is not cancelable, so only a
     * handler message closes it.
     */
    private void showXqProgressDialog(String message) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(context);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            // Property changes that arrive before a capture has returned a file id are ignored.
            if (TextUtils.isEmpty(mPictureFile)) {
                return;
            }
            // 全景复位相关
            String keyRaw = mCameraDeviceProperties.getPropertiesHelper().transform(CameraPropertiesMethod.PANORAMA_END_MOTOR_POSITION);
            if (!TextUtils.equals(key, keyRaw)) {
                Ilog.i("ALPanoramaComponent", "onStateChanged keyRaw != key " + " key " + key + " keyRaw " + keyRaw);
                return;
            }
            String positionArray = mCameraDeviceProperties.getStringProperty(CameraPropertiesMethod.PANORAMA_END_MOTOR_POSITION);
            if (TextUtils.isEmpty(positionArray)) {
                Ilog.e("ALPanoramaComponent", "onStateChanged positionArray == null");
                return;
            }
            JSONArray json = null;
            int x = 0;
            try {
                // Example: "[120, 45]" gives x = 120, and the seek bar moves to 120. Malformed
                // JSON is only logged and the progress update is skipped, but the URL lookup below
                // still runs.
                json = new JSONArray(positionArray);
                x = json.getInt(0);
                Ilog.i("ALPanoramaComponent", "onStateChanged " + " x position - >: " + x);
                mHandler.obtainMessage(MSG_SEND_CMD_UPDATE_PROGRESS, x).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The URL is looked up again on every matching change, not only the first.
            getDevPictureFileById(mPictureFile, new ImiCallback<String>() {
                @Override
                public void onSuccess(String thumbUrl) {
                    mPictureFileUrl = thumbUrl;
                    if (TextUtils.isEmpty(thumbUrl)) {
                        ToastUtil.showMessage(context, "未获取图片");
                        return;
                    }
                    Handler handler = mHandler;
                    if (handler == null) {
                        return;
                    }
                    // Drops any pending success message, so when changes arrive close together
                    // only the latest URL is applied.
                    handler.removeMessages(MSG_SEND_CMD_SUCCESS);
                    handler.obtainMessage(MSG_SEND_CMD_SUCCESS, thumbUrl).sendToTarget();
                }

                @Override
                public void onFailed(int error, String errorInfo) {
                    sendHandlerMessage(MSG_SEND_CMD_FAILURE);
                }
            });
        }

    };
}
