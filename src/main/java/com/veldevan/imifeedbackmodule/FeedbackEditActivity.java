/*
 * Collects a feedback and sends it in a chain: uploadLog, then uploadMedia, then submit, each step
 * starting the next from its callback. mMedia feeds the grid and always ends with the two add
 * slots; picked images and videos are copied into the cache and go in front of the slots. The
 * submit button stays disabled for the whole chain. failed() re-enables it with a toast, and
 * success closes the screen with RESULT_OK. Device details come from the intent, with older keys
 * tried when the newer ones are empty.
 */
package com.veldevan.imifeedbackmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imifeedbackmodule.adapter.FeedbackAudioAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;
import com.veldevan.imifeedbackmodule.utils.AndroidQTransformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a feedback: the text, a contact address, and pictures or videos picked from the phone.
 * The media are put to the upload addresses the server gives, a device's log is put too when the
 * feedback is about a device (INTENT_KEY_FEEDBACK_IOT_ID), and then the feedback is submitted with
 * the server paths.
 */
public class FeedbackEditActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * The request codes tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 2001;
    private static final int REQUEST_PICK_VIDEO = 2002;
    /**
     * Values of AudioBean.mAudioType: 0 and 1 mark the add slots, and 2 and 3 mark picked media.
     */
    private static final int TYPE_ADD_IMAGE = 0;
    private static final int TYPE_ADD_VIDEO = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_VIDEO = 3;

    /**
     * Defaults to FEEDBACK_TYPE_APP when the intent carries no type.
     */
    private int mType;
    private String mPosition;
    /**
     * Decides whether a device log is uploaded; empty means no log.
     */
    private String mIotId;
    private String mProductName;
    private EditText mDetailEdit;
    private EditText mEmailEdit;
    private FeedbackAudioAdapter mMediaAdapter;
    private final List<AudioBean> mMedia = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackEditActivity.class);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_edit;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mType = intent.getIntExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_TYPE, FeedbackConstant.FEEDBACK_TYPE_APP);
        mPosition = intent.getStringExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_LOCATION);
        // An empty or missing location falls back to the "key_device_model" extra. The product
        // name falls back the same way to "key_device_name".
        if (TextUtils.isEmpty(mPosition)) {
            mPosition = intent.getStringExtra("key_device_model");
        }
        mIotId = intent.getStringExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_IOT_ID);
        mProductName = intent.getStringExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_DEVICE_NAME);
        if (TextUtils.isEmpty(mProductName)) {
            mProductName = intent.getStringExtra("key_device_name");
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.comm_setting_feedback);
        mDetailEdit = (EditText) findView(R.id.feedback_detail_edit);
        mEmailEdit = (EditText) findView(R.id.feedback_email_edit);
        RecyclerView mediaList = (RecyclerView) findView(R.id.feedback_media_list);
        mediaList.setLayoutManager(new GridLayoutManager(activity(), 4));
        // The slots are added before the adapter is built, so the grid starts as [add image, add
        // video].
        addSlot(TYPE_ADD_IMAGE);
        addSlot(TYPE_ADD_VIDEO);
        mMediaAdapter = new FeedbackAudioAdapter(activity(), mMedia, true);
        mediaList.setAdapter(mMediaAdapter);
        mMediaAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                AudioBean item = mMedia.get(position);
                // A tap on the delete view removes that entry. A tap elsewhere on a picked item
                // does nothing.
                if (view != null && view.getId() == R.id.iv_delete) {
                    mMedia.remove(position);
                    mMediaAdapter.notifyDataSetChanged();
                } else if (item.mAudioType == TYPE_ADD_IMAGE) {
                    pick("image/*", REQUEST_PICK_IMAGE);
                } else if (item.mAudioType == TYPE_ADD_VIDEO) {
                    pick("video/*", REQUEST_PICK_VIDEO);
                }
            }
        });
    }

    private void addSlot(int type) {
        AudioBean slot = new AudioBean();
        slot.mAudioType = type;
        mMedia.add(slot);
    }

    private void pick(String mime, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mime);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode != REQUEST_PICK_IMAGE && requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        boolean video = requestCode == REQUEST_PICK_VIDEO;
        // The picked file is copied into the app's cache, from where it is uploaded.
        File target = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri uri = data.getData();
        // The timestamp keeps each cache copy apart, and the extension follows the request code.
        // If the copy fails, a toast is shown and the list is left unchanged.
        if (!AndroidQTransformUtils.copyPublicMedia(activity(), uri, target.getAbsolutePath())) {
            ToastUtil.showMessage(activity(), R.string.request_fail);
            return;
        }
        AudioBean media = new AudioBean();
        media.mAudioType = video ? TYPE_VIDEO : TYPE_IMAGE;
        media.path = target.getAbsolutePath();
        // Picked media come before the two "add" slots.
        mMedia.add(mMedia.size() - 2, media);
        // Example of the insert above: for [A, add image, add video] the index is 3 - 2 = 1,
        // giving [A, B, add image, add video].
        mMediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.feedback_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.feedback_submit_btn) {
            // Empty detail text stops here, before the button is disabled.
            if (TextUtils.isEmpty(mDetailEdit.getText().toString().trim())) {
                ToastUtil.showMessage(activity(), R.string.feedback_detail_empty);
                return;
            }
            // Disabled so a second tap cannot start another chain. Only failed() turns it back on,
            // since success finishes the screen.
            v.setEnabled(false);
            uploadLog();
        }
    }

    /** A device feedback first puts the device's log; its server path is the feedback's logId. */
    private void uploadLog() {
        // Without a device id no log is uploaded, and logId stays null.
        if (TextUtils.isEmpty(mIotId)) {
            uploadMedia(null);
            return;
        }
        FeedbackManager.getInstance().upLoadLog(mIotId, new ImiCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean log) {
                uploadMedia(log == null ? null : log.getUploadPath());
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed log upload does not stop the feedback; it goes on without a logId.
                uploadMedia(null);
            }
        });
    }

    private List<AudioBean> pickedMedia() {
        // Keeps only picked images and videos, in grid order, so the add slots are never uploaded.
        List<AudioBean> picked = new ArrayList<>();
        for (AudioBean media : mMedia) {
            if (media.mAudioType == TYPE_IMAGE || media.mAudioType == TYPE_VIDEO) {
                picked.add(media);
            }
        }
        return picked;
    }

    /** Asks for one upload address per picked file, in order, and puts each file there. */
    private void uploadMedia(final String logId) {
        final List<AudioBean> picked = pickedMedia();
        // With nothing picked, no upload address is requested and submit runs at once with empty
        // lists.
        if (picked.isEmpty()) {
            submit(logId, picked);
            return;
        }
        List<String> names = new ArrayList<>();
        for (AudioBean media : picked) {
            // The server is asked by the cache file names, in the same order as the picked list.
            names.add(new File(media.path).getName());
        }
        FeedbackManager.getInstance().getBatchUploadUrl(names, new ILCallback<List<UploadBean>>() {
            @Override
            public void onSuccess(List<UploadBean> uploads) {
                // Fewer addresses than files counts as a failure; extra addresses are ignored.
                if (uploads == null || uploads.size() < picked.size()) {
                    failed();
                    return;
                }
                // LinkedHashMap keeps the files in picked order.
                Map<String, String> files = new LinkedHashMap<>();
                for (int i = 0; i < picked.size(); i++) {
                    // Pairing is by index, so file i gets address i. getUploadPath is kept on the
                    // bean for submit, while the map pairs the local path with getUploadUri for
                    // the upload.
                    picked.get(i).uploadUri = uploads.get(i).getUploadPath();
                    files.put(picked.get(i).path, uploads.get(i).getUploadUri());
                }
                FeedbackManager.getInstance().upLoadFeedbackMedia(hashCode(), files, new ImiCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // submit runs only after the media upload reports success.
                        submit(logId, picked);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        failed();
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                failed();
            }
        });
    }

    private void submit(String logId, List<AudioBean> uploaded) {
        List<String> images = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        for (AudioBean media : uploaded) {
            (media.mAudioType == TYPE_VIDEO ? videos : images).add(media.uploadUri);
        }
        // The phone's OS release and model are sent along with the text, contact, media paths and
        // logId.
        FeedbackManager.getInstance().submitFeedback(mType, mPosition,
                mDetailEdit.getText().toString().trim(), mProductName, images, videos,
                mEmailEdit.getText().toString().trim(), logId, Build.VERSION.RELEASE, Build.MODEL,
                new ILCallback<FeedbackBean>() {
                    @Override
                    public void onSuccess(FeedbackBean result) {
                        mHandler.post(() -> {
                            ToastUtil.showMessage(activity(), R.string.feedback_success);
                            // RESULT_OK tells the opening screen that a feedback was sent.
                            setResult(Activity.RESULT_OK);
                            finish();
                        });
                    }

                    @Override
                    public void onFailed(ILException e) {
                        failed();
                    }
                });
    }

    private void failed() {
        // Posted through mHandler because it is called from network callbacks. The text and picked
        // media stay in place for a retry.
        mHandler.post(() -> {
            findView(R.id.feedback_submit_btn).setEnabled(true);
            ToastUtil.showMessage(activity(), R.string.feedback_fail);
        });
    }
}
