/*
 * Shows one stored camera picture full-page and lets the user delete it on the server or save it
 * to local storage. handleIntent reads the picture's URL, time, type and ids from intent extras.
 * initView binds the views, initData fills the title with part of the time plus a type icon and
 * loads the image, and setListener wires the title-bar buttons. The delete and download callbacks
 * post codes 14 to 19 to mHandler, and handleMessage turns each code into a toast, the wait dialog
 * or finishing the screen.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The inherited mDeviceInfo supplies the device id used for the save folder and cloud query, and
 * the isShare flag used by the buy button.
 */
public class AlHouseKeepingPicReviewActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    private TextView mTitleText;
    private ImageView mDeleteIcon;
    private ImageView mDownloadIcon;
    private TextView mGoToBuy;
    private boolean mFullScreen;
    private VideoViewGl mVideoView;
    private FrameLayout mVideoViewFrame;
    private ImageView mImageView;
    /**
     * Lets showXqProgressDialog replace the dialog and cancelXqProgressDialog close it; it is null
     * whenever no wait dialog is open.
     */
    private XQProgressDialog mXQProgressDialog;
    /**
     * Set in the download listener's done callback to the saved file's absolute path, which is
     * then passed to MediaStoreUtil.
     */
    private String mSavedPicturePath;
    /**
     * Created in initView, so delete only works after initView has run.
     */
    private ICameraServerMessage mServerApi;

    private String mPictureUrl;
    private String mPictureTime;
    /**
     * Stays 0 when the extra is missing, and 0 falls to the else branch of updateTitleIcon, giving
     * the same icon as type 1.
     */
    private int mPicType = 0;
    private String mPictureIotId;
    private String mPictureId;
    private String mEventId;
    /**
     * Built and given bounds by updateTitleIcon, then attached to the right side of the title in
     * initData.
     */
    private Drawable mTitleIcon;

    private View mTitleBar;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping_pic_review;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Any missing string extra stays null, and picture_type falls back to 0.
        mPictureUrl = intent.getStringExtra("picture_url");
        mPictureTime = intent.getStringExtra("picture_time");
        mPictureIotId = intent.getStringExtra("picture_iotid");
        mPictureId = intent.getStringExtra("picture_id");
        mEventId = intent.getStringExtra("event_id");
        mPicType = intent.getIntExtra("picture_type", 0);

        Ilog.d("", "mPictureTime=" + mPictureTime + ",mPicType=" + mPicType + ",mPictureUrl=" + mPictureUrl);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(TAG, "handleMessage: msg=" + msg.toString());
        // Codes 14 and 15 report a finished or failed save, 16 and 17 open and close the wait
        // dialog, and 18 and 19 report the delete result and both close the screen; any other code
        // is ignored.
        switch (msg.what) {
            case 14:
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG);
                break;
            case 15:
                ToastUtil.showMessageComm(activity(), R.string.retry_download_media_file);
                break;

            case 16:
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                break;
            case 17:
                cancelXqProgressDialog();
                break;
            case 18:
                Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 19:
                Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        // Keeps everything from the eleventh character of picture_time onward, so that extra must
        // be present and at least ten characters long or substring throws; the views from initView
        // must also exist.
        mTitleText.setText(mPictureTime.substring(10));
        updateTitleIcon();
        // setCompoundDrawables shows the icon only because updateTitleIcon already gave it bounds.
        mTitleText.setCompoundDrawables(null, null, mTitleIcon, null);
        // The same placeholder is used while the image loads and if loading fails.
        ImageUtils.getInstance().display(mImageView, mPictureUrl, R.drawable.comm_default_image, R.drawable.comm_default_image);
    }

    @Override
    public void initView() {
        mTitleText = findViewById(R.id.title_bar_title);
        mDeleteIcon = findViewById(R.id.title_bar_more);
        // The title bar's more and share slots are reused as the delete and download buttons.
        mDeleteIcon.setImageResource(R.drawable.imi_comm_title_btn_delete);

        mDownloadIcon = findViewById(R.id.title_bar_share);
        mDownloadIcon.setVisibility(View.VISIBLE);
        mDownloadIcon.setImageResource(R.drawable.icon_download_white);

        mVideoViewFrame = findViewById(R.id.video_frame_view);
        mImageView = findViewById(R.id.pic_view);

        mGoToBuy = findViewById(R.id.goto_buy);
        // Hidden here until updateGoBuyICon, run from onResume, decides its visibility from the
        // share flag and the cloud state.
        mGoToBuy.setVisibility(View.GONE);
        mServerApi = new ALCameraServerMessage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing false locks the screen to portrait and leaves mFullScreen false.
        setFullScreen(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the buy button is rechecked each time the user returns to this
        // screen.
        updateGoBuyICon();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    void setFullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
        if (isFullScreen) {
            // Sensor landscape follows the device sensor between both landscape directions.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setListener() {

        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
        mDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ilog.d(TAG, "saveMediaFile");
                saveMediaFile();
            }
        });
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBuy();
            }
        });
    }

    private void delete() {
        // Nothing is deleted until the user confirms; the negative button has a null listener, so
        // it only closes the dialog.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Ilog.d(TAG, "delete");
                dialog.dismiss();

                // The server receives a one-element list holding the id from event_id, together
                // with the picture's iot id.
                List<String> picIDs = new ArrayList<>();
                picIDs.add(mEventId);
                mServerApi.deleteDevPictureFileByID(mPictureIotId, picIDs, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int i, String s) {
                        // Both failure and success go through mHandler, where codes 19 and 18 each
                        // show a toast and then finish the screen.
                        mHandler.sendEmptyMessage(19);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        mHandler.sendEmptyMessage(18);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void saveMediaFile() {
        // Below Android 10, saving needs the storage write permission and stops with a toast if it
        // is missing; from Android 10 on, no check is made here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !FanPermissionUtils.checkPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity(), R.string.no_write_permission, Toast.LENGTH_LONG).show();
            return;
        }

        String filesDir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        // The file name is derived from the picture time in milliseconds, so the same picture
        // always maps to the same name in the device's folder, which lets the next check catch a
        // repeat save.
        String fileName = FilePathUtils.generateFileName(TimeUtils.string2Millis(mPictureTime), false);
        // A picture already saved is not downloaded again; the user gets a toast and no wait
        // dialog appears.
        if (FilePathUtils.fileExists(filesDir + fileName)) {
            ToastUtil.showMessage(activity(), R.string.download_success_pic_file_exists);
            return;
        }

        // Shows the blocking wait dialog before the download starts; done, cancel and error hide it
        // again with 17.
        mHandler.sendEmptyMessage(16);
        // Progress comes back through downloadListener, whose done, cancel and error callbacks end
        // the flow.
        TelveLiaDownloadVideoFileManger.getInstance().download(filesDir, fileName, mPictureUrl, downloadListener);

    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }


    private void showXqProgressDialog(String message) {
        // Any open dialog is cancelled first, so the field holds only the newest dialog and no
        // earlier one is left showing.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it; only message 17 closes it.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    private void updateGoBuyICon() {
        // For shared devices the button stays hidden and the cloud state is never queried.
        if (mDeviceInfo.isShare) {
            mGoToBuy.setVisibility(View.GONE);
        } else {
            IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(), new ImiCallback<CloudStateInfoResult>() {
                @Override
                public void onFailed(int i, String s) {
                    // If the query fails, the button is shown.
                    mGoToBuy.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(CloudStateInfoResult cloudStateInfoResult) {
                    // State 1 hides the button, 0 and 2 show it, and any other value leaves it as
                    // it was, which is hidden after initView.
                    int state = cloudStateInfoResult.getState();
                    if (state == 1) {
                        mGoToBuy.setVisibility(View.GONE);
                    } else if (state == 2) {
                        mGoToBuy.setVisibility(View.VISIBLE);
                    } else if (state == 0) {
                        mGoToBuy.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    private void updateTitleIcon() {
        // Types 3, 1 and 11 each pick their own drawable; every other type, including the default
        // 0, gets the same icon as 1.
        if (mPicType == 3) {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_person);
        } else if (mPicType == 1) {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_move);
        } else if (mPicType == 11) {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_crying);
        } else {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_move);
        }
        mTitleText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.camera_bottom_item_margin));
        // Bounds at the drawable's minimum size are required, because initData uses
        // setCompoundDrawables, which does not set bounds itself.
        mTitleIcon.setBounds(0, 0, mTitleIcon.getMinimumWidth(), mTitleIcon.getMinimumHeight());
    }

    /**
     * Receives the download manager's callbacks; start and downloading do nothing, so no progress
     * is shown beyond the wait dialog.
     */
    OnDownloadListener downloadListener = new OnDownloadListener() {
        @Override
        public void start() {
        }

        @Override
        public void downloading(int max, int progress) {
        }

        @Override
        public void done(File pictureFile) {

            mSavedPicturePath = pictureFile.getAbsolutePath();

            // Message 17 is sent before 14, so the wait dialog closes before the success toast;
            // the file is then added to the media store under the device id.
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(14);
            MediaStoreUtil.insertImage(activity(), mSavedPicturePath, mDeviceInfo.getDeviceId(), pictureFile.getName());
            Ilog.d(TAG, "OnDownloadListener done getAbsolutePath : " + pictureFile.getAbsolutePath());
        }

        @Override
        public void cancel() {
            // A cancelled download closes the wait dialog without any toast.
            mHandler.sendEmptyMessage(17);
        }

        @Override
        public void error(Exception e) {
            // An error closes the dialog and then asks the user to retry through message 15.
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(15);
        }
    };
}
