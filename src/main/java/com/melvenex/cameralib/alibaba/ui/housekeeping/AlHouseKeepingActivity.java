/*
 * Lists a camera's alarm event pictures for one day and one event type in a three-column grid,
 * loaded through EventPictureInfoManager. The day comes from the intent, or is today; initData
 * creates the manager and runs a refresh. Scrolling to the bottom asks for the next page while the
 * manager reports that more exist. The day and type dialog reloads from the start when either one
 * changes. A tap opens reviewPage() with the picture's fields. In multi-select mode a tap toggles
 * the picture, and delete removes the selected pictures through the manager and then reloads.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.EventPictureInfoManager;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.ArrayList;
import java.util.List;

/**
 * 看家: the alarm event pictures of the camera for one day, newest first. The day and the event
 * type are chosen in HouseKeepingDataSelectDialog; a picture opens its review page; pictures can be
 * selected and deleted. More pages load when the list is scrolled to its end.
 */
public class AlHouseKeepingActivity extends BaseCameraSelectActivity implements RecyclerClickListener {

    /**
     * Extra holding epoch milliseconds of the day to open; a missing extra or 0 opens today.
     */
    public static final String KEY_TIME = "key_housekeeping_time";
    /** every event type */
    public static final int TYPE_ALL = 100;

    protected EventPictureInfoManager mManager;
    protected EventPictureInfoAdapter mAdapter;
    private RecyclerView mListView;
    private TextView mEmptyView;
    private LocalDate mDate;
    private int mType = TYPE_ALL;
    /**
     * True while a sync is running, so a second load, for example another scroll event at the
     * bottom, is dropped rather than run twice; both callbacks clear it on the UI thread.
     */
    private boolean mLoading;

    public static Intent createIntent(Context context) {
        return new Intent(context, AlHouseKeepingActivity.class);
    }

    public static Intent createIntent(Context context, long time) {
        return createIntent(context).putExtra(KEY_TIME, time);
    }

    @Override
    protected void handleIntent(Intent intent) {
        long time = intent.getLongExtra(KEY_TIME, 0);
        // The milliseconds become a day in the phone's time zone, so the same instant can fall on
        // different days in different zones; any value that is not positive falls back to today.
        mDate = time > 0 ? Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate() : LocalDate.now();
    }

    /** The page that shows one picture. */
    protected Class<?> reviewPage() {
        return AlHouseKeepingPicReviewActivity.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.housekeeping_title);
        mEmptyView = findViewById(R.id.housekeeping_empty);
        mListView = findViewById(R.id.housekeeping_list);
        mAdapter = new EventPictureInfoAdapter(this, this);
        mAdapter.setQuantityChangeListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer row takes all 3 columns, and every picture takes one.
                return mAdapter.isFoot(position) ? 3 : 1;
            }
        });
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(mAdapter);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads more only on a downward scroll (dy > 0) that has reached the end (it can
                // no longer scroll down) while the manager still has a next page. It uses
                // mManager, which initData creates.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && mManager.IsNextValid()) {
                    load(EventPictureInfoManager.DATA_LOAD_MORE);
                }
            }
        });
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_more).setOnClickListener(this);
        findViewById(R.id.housekeeping_delete).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mManager = new EventPictureInfoManager(mDeviceInfo);
        load(EventPictureInfoManager.DATA_LOAD_REFRESH);
    }

    protected void load(String loadType) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Date and type are pushed to the manager before every sync, so a refresh or load-more
        // always asks for the page's current choice.
        mManager.setLocalDate(mDate);
        mManager.setCurSelectType(mType);
        mManager.syncLocalData(loadType, mType, new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                runOnUiThread(() -> {
                    mLoading = false;
                    if (isValid()) {
                        showList(mManager.getEventInfoItemList(mType));
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    mLoading = false;
                    if (isValid()) {
                        // A failed sync still shows whatever the manager holds for the type, so
                        // pictures loaded earlier stay on screen next to the error toast.
                        showList(mManager.getEventInfoItemList(mType));
                        ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
                    }
                });
            }
        });
    }

    private void showList(List<EventPictureInfo> items) {
        // The adapter gets a copy, so the list it shows is not the manager's own list.
        // refreshSelectTitle runs after the data changes so the select bar reflects the new count.
        mAdapter.setData(new ArrayList<>(items));
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        refreshSelectTitle();
    }

    /**
     * Type codes 100 (all), 1, 3, 10 and 11 are the ones the manager is asked to filter by. They
     * match the push event types of the alarm settings page.
     */
    private void chooseDayAndType() {
        List<HouseKeepingDataSelectDialog.AlarmSelectBean> types = new ArrayList<>();
        types.add(new HouseKeepingDataSelectDialog.AlarmSelectBean(TYPE_ALL, getString(R.string.housekeeping_type_all)));
        types.add(new HouseKeepingDataSelectDialog.AlarmSelectBean(1, getString(R.string.alarm_detect_move)));
        types.add(new HouseKeepingDataSelectDialog.AlarmSelectBean(3, getString(R.string.alarm_detect_people)));
        types.add(new HouseKeepingDataSelectDialog.AlarmSelectBean(10, getString(R.string.alarm_detect_loud)));
        types.add(new HouseKeepingDataSelectDialog.AlarmSelectBean(11, getString(R.string.alarm_detect_cry)));
        HouseKeepingDataSelectDialog dialog = new HouseKeepingDataSelectDialog(this, types);
        dialog.setLocalDate(mDate);
        dialog.setCurSelectType(mType);
        AlertDialog shown = dialog.show();
        shown.setOnDismissListener(d -> {
            LocalDate date = dialog.getLocalDate();
            int type = dialog.getCurSelectType();
            // Reloads only on a real change. Example: the same day with the type changed from 100
            // to 3 runs a refresh; a null date from the dialog keeps the current day.
            if ((date != null && !date.equals(mDate)) || type != mType) {
                if (date != null) {
                    mDate = date;
                }
                mType = type;
                load(EventPictureInfoManager.DATA_LOAD_REFRESH);
            }
        });
    }

    @Override
    protected int getTotalCount() {
        return mAdapter.getContentSize();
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
        // A negative position means the view is no longer bound to an item; the footer is not a
        // picture, so both are ignored.
        if (position < 0 || mAdapter.isFoot(position)) {
            return;
        }
        if (mIsMultiSelectMode) {
            mAdapter.selectToggleChange(position);
            mAdapter.notifyItemChanged(position);
            return;
        }
        EventPictureInfo info = mAdapter.getItem(position);
        Intent intent = new Intent(activity(), reviewPage());
        // These extras are everything the review page gets about the picture; it receives no list,
        // so it shows this one item.
        intent.putExtra("picture_url", info.pictureUrl);
        intent.putExtra("picture_time", info.pictureTime);
        intent.putExtra("picture_iotid", info.iotId);
        intent.putExtra("picture_id", info.pictureId);
        intent.putExtra("event_id", info.eventId);
        intent.putExtra("picture_type", info.eventType);
        startActivity(intent);
    }

    @Override
    public void onRecyclerLongClick(View realItemView) {
        if (!mIsMultiSelectMode) {
            setMultiSelectMode(true, true);
            // Enters multi-select first, so the reused click handler takes the toggle branch and
            // selects the pressed picture.
            onRecyclerClick(realItemView);
        }
    }

    private void deleteSelected() {
        List<EventPictureInfo> items = mAdapter.getSelectItems();
        // Nothing is sent when no picture is selected.
        if (items.isEmpty()) {
            return;
        }
        mManager.deleteList(items, new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    // After a delete the page leaves multi-select and refreshes from the first
                    // page instead of removing rows locally; a failure keeps the selection so the
                    // user can retry.
                    setMultiSelectMode(false);
                    ToastUtil.showMessage(activity(), R.string.delete_success);
                    load(EventPictureInfoManager.DATA_LOAD_REFRESH);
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
        } else if (id == R.id.title_bar_more) {
            chooseDayAndType();
        } else if (id == R.id.title_bar_share) {
            setMultiSelectMode(true);
        } else if (id == R.id.select_all_select) {
            // mSelectAllShowed comes from the base class and decides whether the button selects
            // every picture or clears the selection.
            if (mSelectAllShowed) {
                mAdapter.selectAll();
            } else {
                mAdapter.unSelectAll();
            }
        } else if (id == R.id.select_all_cancel) {
            setMultiSelectMode(false);
        } else if (id == R.id.housekeeping_delete) {
            deleteSelected();
        }
    }
}
