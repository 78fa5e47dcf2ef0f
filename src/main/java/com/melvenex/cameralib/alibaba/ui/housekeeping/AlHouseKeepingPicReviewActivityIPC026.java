/*
 * Shows one event picture passed in through Intent extras, locked to portrait, with the picture
 * time and an event-type icon in the title bar, and lets the user save the picture to local
 * storage or delete it on the server. The picture fields are filled once in handleIntent, and
 * initData, saveMediaFile and delete all read them. The download listener and the delete callback
 * do no UI work of their own. They post message codes to mHandler, and handleMessage turns those
 * codes into progress-dialog changes, toasts and, after a delete attempt, finishing the activity.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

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

import androidx.core.content.ContextCompat;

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

public class AlHouseKeepingPicReviewActivityIPC026 extends BaseCameraPluginActivity<MZCameraDevice> {
    /**
     * Extra names read in handleIntent. The caller that builds the Intent must use these same
     * strings, or the fields stay null (or 0 for the type).
     */
    private static final String KEY_PICTURE_URL = "picture_url";
    private static final String KEY_PICTURE_TIME = "picture_time";
    private static final String KEY_PICTURE_IOTID = "picture_iotid";
    private static final String KEY_PICTURE_ID = "picture_id";
    private static final String KEY_PICTURE_TYPE = "picture_type";
    private static final String KEY_EVENT_ID = "event_id";
    /**
     * At most one progress dialog is held. showXqProgressDialog cancels any earlier one before it
     * creates a new one.
     */
    private XQProgressDialog mXQProgressDialog;
    private VideoViewGl mVideoView;

    private FrameLayout mVideoViewFrame;
    private ImageView mImageView;
    /**
     * Used twice: it is shown in mImageView by initData and it is the download source in
     * saveMediaFile.
     */
    private String mPictureUrl;
    private String mPictureTime;
    /**
     * The IoT id and the picture id together name the picture that delete asks the server to
     * remove.
     */
    private String mPictureIotId;
    private String mPictureId;
    private String mEventId;

    private TextView mTitleText;
    private Drawable mTitleIcon;
    private ImageView mDeleteIcon;
    private ImageView mDownloadIcon;

    private View mTitleBar;
    /**
     * Only records which orientation setFullScreen last requested.
     */
    private boolean mFullScreen;

    private String mSavedPicturePath;
    /**
     * Created in initView. delete uses it, so delete must not run before initView.
     */
    private ICameraServerMessage mServerApi;

    /**
     * Defaults to 0 when the extra is missing, which gives the fallback title icon in
     * updateTitleIcon.
     */
    private int mPicType = 0;
    /**
     * Callbacks from the download manager. Apart from storing the saved path and registering it
     * with MediaStoreUtil, they only post message codes, so every dialog and toast change happens
     * in handleMessage.
     */
    OnDownloadListener downloadListener = new OnDownloadListener() {

        @Override
        public void downloading(int max, int progress) {

        }

        @Override
        public void done(File file) {
            // mSavedPicturePath is set before the messages are posted, and is the same path handed to
            // MediaStoreUtil.insertImage.
            mSavedPicturePath = file.getAbsolutePath();
            // The progress dialog is cancelled before the success toast, and the same cancel
            // message is sent on error() and cancel(), so the dialog is closed after a failed
            // download too.
            mHandler.sendEmptyMessage(HANDLE_MSG_CANCEL_MESSAGE_DIALOG);
            mHandler.sendEmptyMessage(HANDLE_MSG_AUTO_SAVED_MEDIA_FILE);

            MediaStoreUtil.insertImage(activity(), mSavedPicturePath, mDeviceInfo.getDeviceId(), file.getName());
            Ilog.d(TAG, "OnDownloadListener done getAbsolutePath : " + file.getAbsolutePath());
        }

        @Override
        public void error(Exception e) {
            mHandler.sendEmptyMessage(HANDLE_MSG_CANCEL_MESSAGE_DIALOG);
            mHandler.sendEmptyMessage(HANDLE_MSG_AUTO_SAVED_MEDIA_ERROR);
        }

        @Override
        public void start() {

        }

        @Override
        public void cancel() {
            mHandler.sendEmptyMessage(HANDLE_MSG_CANCEL_MESSAGE_DIALOG);
        }
    };

    /**
     * Codes sent by the download listener and the delete callbacks and handled in handleMessage.
     * Each code maps to exactly one case there.
     */
    private static final int HANDLE_MSG_AUTO_SAVED_MEDIA_FILE = 14;
    private static final int HANDLE_MSG_AUTO_SAVED_MEDIA_ERROR = 15;
    private static final int HANDLE_MSG_SHOW_MESSAGE_DIALOG = 16;
    private static final int HANDLE_MSG_CANCEL_MESSAGE_DIALOG = 17;
    private static final int HANDLE_MSG_DELETE_SUCCESS = 18;
    private static final int HANDLE_MSG_DELETE_FAIL = 19;
    /**
     * Hidden in initView. Only updateGoBuyICon can make it visible again.
     */
    private TextView mGoToBuy;


    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping_pic_review;
    }

    @Override
    protected void handleIntent(Intent intent) {

        mPictureUrl = intent.getStringExtra(KEY_PICTURE_URL);
        mPictureTime = intent.getStringExtra(KEY_PICTURE_TIME);
        mPictureIotId = intent.getStringExtra(KEY_PICTURE_IOTID);
        mPictureId = intent.getStringExtra(KEY_PICTURE_ID);
        mEventId = intent.getStringExtra(KEY_EVENT_ID);
        mPicType = intent.getIntExtra(KEY_PICTURE_TYPE, 0);
        Ilog.d("", "mPictureTime=" + mPictureTime + ",mPicType=" + mPicType + ",mPictureUrl=" + mPictureUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen(false);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {

        // Drops the first ten characters of the time and shows the rest, so mPictureTime must be
        // non-null and at least ten characters long.
        mTitleText.setText(mPictureTime.substring(10));
        // updateTitleIcon must run before setCompoundDrawables because it sets the drawable
        // bounds, and setCompoundDrawables draws with the bounds already on the drawable.
        updateTitleIcon();
        mTitleText.setCompoundDrawables(null, null, mTitleIcon, null);

        // The default image is used both as the placeholder and as the error image.
        ImageUtils.getInstance().display(mImageView, mPictureUrl, R.drawable.comm_default_image, R.drawable.comm_default_image);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    @Override
    public void initView() {
        mTitleText = (TextView) findViewById(R.id.title_bar_title);
        mDeleteIcon = (ImageView) findViewById(R.id.title_bar_more);
        mDeleteIcon.setImageResource(R.drawable.imi_comm_title_btn_delete);
        mDownloadIcon = (ImageView) findViewById(R.id.title_bar_share);
        mDownloadIcon.setVisibility(View.VISIBLE);
        mDownloadIcon.setImageResource(R.drawable.icon_download_white);

        mVideoViewFrame = (FrameLayout) findViewById(R.id.video_frame_view);
        mImageView = (ImageView) findViewById(R.id.pic_view);
        mGoToBuy = (TextView) findViewById(R.id.goto_buy);
        mGoToBuy.setVisibility(View.GONE);
        mServerApi = new ALCameraServerMessage();

    }

    @Override
    public void setListener() {
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        mDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ilog.d(TAG, "saveMediaFile");
                saveMediaFile();
            }
        });

        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBuy();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    /**
     * true requests sensor landscape and false requests portrait. The flag and the requested
     * orientation are always updated together.
     */
    void setFullScreen(boolean is) {
        mFullScreen = is;
        if (mFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Downloads the picture into the device's external directory unless a file of the same name is
     * already there.
     */
    private void saveMediaFile() {
        // The write-storage check applies only below API level Q. Without the permission, a toast
        // is shown and nothing is downloaded. From Q onward no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !FanPermissionUtils.checkPermission(activity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(activity(), R.string.no_write_permission, Toast.LENGTH_LONG).show();
            return;
        }
        String directory = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        // The file name comes from the picture time converted to milliseconds, so saving the same
        // picture a second time finds the first file and stops at the exists check.
        String path = FilePathUtils.generateFileName(TimeUtils.string2Millis(mPictureTime), false);

        // An existing file ends the call with an "already exists" toast, before any dialog is
        // shown.
        if (FilePathUtils.fileExists(directory + path)) {
            ToastUtil.showMessage(activity(), R.string.download_success_pic_file_exists);
            return;
        }

        // The progress dialog is not cancelable, so it stays until a done, error or cancel callback sends
        // HANDLE_MSG_CANCEL_MESSAGE_DIALOG.
        mHandler.sendEmptyMessage(HANDLE_MSG_SHOW_MESSAGE_DIALOG);
        // The result arrives through downloadListener, which also closes the dialog opened just
        // above.
        TelveLiaDownloadVideoFileManger.getInstance().
                download(directory, path, mPictureUrl, downloadListener);
    }


    /**
     * Replaces any open dialog with a new non-cancelable one showing the given message.
     */
    private void showXqProgressDialog(String message) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Safe to call when no dialog is open. Both the error path and the cancel path call it through
     * the same message code.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }


    /**
     * Asks for confirmation first. Only the positive button sends the server request, and the
     * negative button has no listener attached.
     */
    private void delete() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Ilog.d(TAG, "delete");
                dialog.dismiss();

                List<String> deletePicIDs = new ArrayList<>();
                // The server call takes a list, but here it always holds exactly one id, the
                // picture shown.
                deletePicIDs.add(mPictureId);
                // Either result is posted to mHandler, and both outcomes end in finish() in
                // handleMessage.
                mServerApi.deleteDevPictureFileByPicID(mPictureIotId, deletePicIDs, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        mHandler.sendEmptyMessage(HANDLE_MSG_DELETE_FAIL);
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        mHandler.sendEmptyMessage(HANDLE_MSG_DELETE_SUCCESS);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Shared devices always hide the buy button. Owned devices set it from the cloud-state query
     * result.
     */
    private void updateGoBuyICon() {
        if (mDeviceInfo.isShare) {
            mGoToBuy.setVisibility(View.GONE);
            return;
        } else {
            IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(), new ImiCallback<CloudStateInfoResult>() {
                @Override
                public void onFailed(int errCode, String errMsg) {
                    // A failed query shows the button.
                    mGoToBuy.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(CloudStateInfoResult result) {
                    int state = result.getState();
                    // State 1 hides the button, and states 0 and 2 show it. Any other state leaves
                    // it as it was, which is hidden unless an earlier call showed it.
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


    /**
     * Picks the title icon from mPicType: 3, 1 and 11 each have their own icon, and every other
     * value, 0 included, falls back to the icon used for 1.
     */
    private void updateTitleIcon() {
        if (mPicType == 3) {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_person);
        } else if (mPicType == 1) {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_move);
        } else if (mPicType == 11) {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_crying);
        } else {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_move);
        }
        mTitleText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.camera_bottom_item_margin));
        // Bounds are set to the drawable's minimum size, because setCompoundDrawables in initData
        // uses the bounds as they are.
        mTitleIcon.setBounds(0, 0, mTitleIcon.getMinimumWidth(), mTitleIcon.getMinimumHeight());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(TAG, "handleMessage: msg=" + msg.toString());
        switch (msg.what) {
            case HANDLE_MSG_AUTO_SAVED_MEDIA_FILE:
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG);
                break;
            case HANDLE_MSG_AUTO_SAVED_MEDIA_ERROR:
                ToastUtil.showMessageComm(activity(), R.string.retry_download_media_file);
                break;
            case HANDLE_MSG_SHOW_MESSAGE_DIALOG:
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                break;
            case HANDLE_MSG_CANCEL_MESSAGE_DIALOG:
                cancelXqProgressDialog();
                break;
            // Success and failure both leave the screen after the toast, so the user never stays
            // on a picture whose deletion was attempted.
            case HANDLE_MSG_DELETE_SUCCESS:
                Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case HANDLE_MSG_DELETE_FAIL:
                Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

}
