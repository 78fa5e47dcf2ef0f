/*
 * Shows the files of one camera stored on the phone in a three-column grid, using the selection
 * bar and counts of BaseCameraSelectActivity. The device is taken from the did extra when one is
 * given. initData then syncs the local file store through LocalFileManager, and group turns its
 * list into title and content rows for AlbumAdapter. Clicks toggle selection only in multi-select
 * mode, and deleting the selected files reloads everything through initData.
 */
package com.melvenex.cameralib.ui.local;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相册: the snapshots and recordings of the camera saved on the phone, newest first under a title
 * per day; a long press or the edit button selects files to delete.
 */
public class AlbumActivityCamera extends BaseCameraSelectActivity implements RecyclerClickListener {

    /**
     * Extra holding the device id; without it the page keeps the device its base class found.
     */
    public static final String KEY_DID = "key_album_did";

    private AlbumAdapter mAdapter;
    private RecyclerView mListView;
    private TextView mEmptyView;

    public static Intent createIntent(Context context) {
        return new Intent(context, AlbumActivityCamera.class);
    }

    public static Intent createIntent(Context context, String did) {
        return createIntent(context).putExtra(KEY_DID, did);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A did that matches no known device is ignored, leaving the fallback device in place.
        String did = intent.getStringExtra(KEY_DID);
        if (did != null) {
            DeviceInfo info = IndependentHelper.getCommDeviceManager().getDev(did);
            if (info != null) {
                attach(info);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.album_title);
        mEmptyView = findViewById(R.id.album_empty);
        mListView = findViewById(R.id.album_list);
        mAdapter = new AlbumAdapter(this, this);
        // The page itself listens for changes in the selection count, so the select title can
        // update.
        mAdapter.setQuantityChangeListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // isFoot is tested first, so the footer position, which lies past the end of the data
        // list, is never looked up in it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // a day's title and the footer take the whole row
                return mAdapter.isFoot(position) || mAdapter.getData().get(position).itemType == LocalFileData.ITEM_TYPE_TITLE ? 3 : 1;
            }
        });
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        findViewById(R.id.album_delete).setOnClickListener(this);
    }

    @Override
    public void initData() {
        LocalFileManager localFileManager = CameraManagerSDK.getLocalFileManager(mDeviceInfo);
        // Both outcomes show the list LocalFileManager holds, so a failed sync still shows the
        // files known before it. isValid skips the update once the page is gone.
        localFileManager.syncLocalData(new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isValid()) {
                    showFiles(localFileManager.getLocalFileList());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isValid()) {
                    showFiles(localFileManager.getLocalFileList());
                }
            }
        }, true);
    }

    /**
     * Groups the files (newest first) under one title per day.
     */
    static List<LocalFileData> group(List<LocalFileManager.LocalFile> files, SimpleDateFormat dayFormat) {
        // Assumes the files come newest first. group does not sort, so a day that comes back after
        // another day gets a second title.
        List<LocalFileData> data = new ArrayList<>();
        String lastDay = null;
        int titlePosition = 0;
        for (LocalFileManager.LocalFile file : files) {
            String day = dayFormat.format(new Date(file.startTime));
            if (!day.equals(lastDay)) {
                LocalFileData title = new LocalFileData();
                title.itemType = LocalFileData.ITEM_TYPE_TITLE;
                title.dateTitle = day;
                // Each row keeps the index of its day's title. E.g. files on days A, A, then B
                // give rows [title A, A, A, title B, B] with titlePosition 0, 0, 0, 3, 3.
                titlePosition = data.size();
                title.titlePosition = titlePosition;
                data.add(title);
                lastDay = day;
            }
            LocalFileData content = new LocalFileData();
            content.itemType = LocalFileData.ITEM_TYPE_CONTENT;
            content.item = file;
            content.dateTitle = day;
            content.titlePosition = titlePosition;
            data.add(content);
        }
        return data;
    }

    private void showFiles(List<LocalFileManager.LocalFile> files) {
        List<LocalFileData> data = group(files, new SimpleDateFormat(getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault()));
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
        // The empty view follows the file list, not the rows; with no files there are no titles
        // either.
        mEmptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        // The select counts are read again after the data changes.
        refreshSelectTitle();
    }

    @Override
    protected int getTotalCount() {
        // Only content rows count, so titles never enter the total; e.g. two days holding five
        // files give 5.
        return mAdapter.getItemCount(LocalFileData.ITEM_TYPE_CONTENT);
    }

    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectCount();
    }

    @Override
    public void setMultiSelectMode(boolean isMultiSelectMode, boolean mSelectAllCheckbox) {
        super.setMultiSelectMode(isMultiSelectMode, mSelectAllCheckbox);
        mAdapter.setMultiSelectMode(isMultiSelectMode);
    }

    @Override
    public void onRecyclerClick(View realItemView) {
        int position = mListView.getChildAdapterPosition(realItemView);
        if (mIsMultiSelectMode) {
            // The toggle happens only in multi-select mode; a plain click does nothing else here.
            mAdapter.selectToggleChange(position);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onRecyclerLongClick(View realItemView) {
        if (!mIsMultiSelectMode) {
            // Enters multi-select and then toggles the pressed item, so a long press starts with
            // that file selected.
            setMultiSelectMode(true, true);
            onRecyclerClick(realItemView);
        }
    }

    private void deleteSelected() {
        List<LocalFileManager.LocalFile> files = new ArrayList<>();
        for (LocalFileData data : mAdapter.getSelectItems()) {
            files.add(data.item);
        }
        // With nothing selected, no request is sent.
        if (files.isEmpty()) {
            return;
        }
        CameraManagerSDK.getLocalFileManager(mDeviceInfo).deleteList(files, new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The callback may come from another thread, so the UI work is posted to the main
                // thread. isValid keeps it away from a page that is already gone.
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    setMultiSelectMode(false);
                    ToastUtil.showMessage(activity(), R.string.delete_success);
                    // Reloading through initData rebuilds the rows, so the deleted files and any
                    // day titles left empty disappear.
                    initData();
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        ToastUtil.showMessage(activity(), R.string.delete_failed);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.title_bar_share) {
            // The title bar's share button serves as the edit button that enters multi-select.
            setMultiSelectMode(true);
        } else if (id == R.id.select_all_select) {
            // mSelectAllShowed, kept by the base class, decides whether this press selects all or
            // clears all.
            if (mSelectAllShowed) {
                mAdapter.selectAll();
            } else {
                mAdapter.unSelectAll();
            }
        } else if (id == R.id.select_all_cancel) {
            setMultiSelectMode(false);
        } else if (id == R.id.album_delete) {
            deleteSelected();
        }
    }
}
