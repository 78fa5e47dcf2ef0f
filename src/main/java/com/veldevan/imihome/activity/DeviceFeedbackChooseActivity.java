/*
 * Lists the user's device feedback threads with pull-to-refresh, opens a thread's history on tap,
 * and lets the user multi-select and delete threads. getListData fetches the list through
 * IMIServerFeedbackApi and posts message 1001 or -1001 to mHandler. handleMessage then stops the
 * refresh spinner and, on success, builds or refreshes the adapter. The adapter is created lazily
 * on the first successful load, so multi-select, counts and deletion all depend on it existing.
 * Deletion confirms with a dialog, sends the selected ids in one call, then reloads the list and
 * leaves multi-select mode.
 */
package com.veldevan.imihome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseSelectActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageFeedbackDeviceAdapter;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceFeedbackChooseActivity extends BaseSelectActivity implements View.OnClickListener {


    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mFeedBackView;
    private MessageFeedbackDeviceAdapter mDeviceNetListAdapter;
    private List<FeedbackModelResult> mRequestList;
    private ImageView mEditBtn;
    private XQProgressDialog mXQProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_feedback_choose;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public String cancelName() {
        return getResources().getString(R.string.cancel);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Posted by getListData on success; mRequestList already holds the new payload when
            // this runs.
            case 1001:
                //更新列表
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishNetAdapter();
                break;
            // On failure the list already shown is kept; only the toast appears and the spinner
            // stops.
            case -1001:
                ToastUtil.showMessage(activity(),R.string.request_fail);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.feedback_refresh_layout);
        mFeedBackView = (RecyclerView) findView(R.id.feedback_view);
        final TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.message_home_feedback);
        // The title bar's more button becomes the edit button that enters multi-select mode.
        mEditBtn = findView(R.id.title_bar_more);
        mEditBtn.setImageResource(R.drawable.imi_common_btn_edit);
        mEditBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getListData();
            }
        });
        mEditBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.title_bar_more) {
            setMultiSelectMode(true);
        } else if (id == R.id.select_all_select) {
            // mSelectAllShowed true means the button currently offers select all; tapping selects
            // every item, flips the flag and relabels the button to unselect all, and the else
            // branch reverses each step.
            if (mSelectAllShowed) {
                mSelectAllShowed = false;
                mSelectAllBtn.setText(R.string.unselect_all);
                mDeviceNetListAdapter.selectAll();
            } else {
                mSelectAllShowed = true;
                mSelectAllBtn.setText(R.string.select_all);
                mDeviceNetListAdapter.unSelectAll();
            }
            // Updates the selection title with the new selected count after either branch.
            refreshSelectTitle();
        }
    }

    @Override
    public void setMultiSelectMode(boolean is) {
        // The adapter is only created after the first successful load, so nothing happens if edit
        // is tapped before the list arrives.
        if (mDeviceNetListAdapter == null) {
            return;
        }
        // The base class mode and the adapter mode are switched together so the rows match the
        // selection title bar.
        super.setMultiSelectMode(is);
        mDeviceNetListAdapter.setMultiSelectMode(is);
    }

    @Override
    protected int getTotalCount() {
        // Both counts read the adapter directly and assume a successful load has already created
        // it.
        return mDeviceNetListAdapter.getItemCount();
    }

    @Override
    protected int getSelectedCount() {
        return mDeviceNetListAdapter.getSelectCount();
    }

    @Override
    protected void deleteAllSelected() {
        // Deletion is routed to delete, which asks for confirmation before any request is sent.
        delete();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a thread's history shows fresh data; the
        // spinner is switched on by hand because a load started in code does not show it.
        getListData();
        mSwipeRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner when the screen is paused, whether or not the request has finished.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void refurbishNetAdapter() {
        if (mDeviceNetListAdapter == null) {
            // The first successful load creates the adapter over mRequestList and attaches it with
            // a vertical linear layout; later loads go to refurbishData instead.
            mDeviceNetListAdapter = new MessageFeedbackDeviceAdapter(activity(), mRequestList);
            mFeedBackView.setAdapter(mDeviceNetListAdapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mFeedBackView.setLayoutManager(layoutManager);

            mDeviceNetListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View itemView, int position) {
                    // In multi-select mode a tap toggles the item's selection and redraws only
                    // that row; otherwise it opens the history for that item's feedback id.
                    if (mIsMultiSelectMode) {
                        mDeviceNetListAdapter.selectToggle(position);
                        refreshSelectTitle();
                        mDeviceNetListAdapter.notifyItemChanged(position);
                    } else {
                        int feedbackId = mRequestList.get(position).getId();
                        Intent intent = FeedbackHistoryActivity.createIntent(activity(),feedbackId);
                        startActivity(intent);
                    }
                }
            });
            mDeviceNetListAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View itemView, int position) {
                    // Uses the view's layout position rather than the passed position, and ignores
                    // the long press if that position falls outside the adapter's range.
                    int childAdapterPosition = mFeedBackView.getChildLayoutPosition(itemView);
                    if (childAdapterPosition < 0 || childAdapterPosition >= mDeviceNetListAdapter.getItemCount()) {
                        return false;
                    }
                    // Toggles the pressed item before entering multi-select mode, so one long
                    // press both starts the mode and selects that item.
                    mDeviceNetListAdapter.selectToggle(childAdapterPosition);
                    if (!mIsMultiSelectMode) {
                        setMultiSelectMode(true, true);
                        mDeviceNetListAdapter.setMultiSelectMode(true);

                    } else {
                        mDeviceNetListAdapter.notifyItemChanged(childAdapterPosition);
                    }

                    refreshSelectTitle();
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });
        } else {
            mDeviceNetListAdapter.refurbishData(mRequestList);
        }
    }

    private void getListData() {
        // mRequestList is first set from the no-argument call, then replaced by the payload if the
        // asynchronous request succeeds.
        mRequestList = IMIServerFeedbackApi.getInstance().getFeedbackModelList();
        IMIServerFeedbackApi.getInstance().getFeedbackModelList(new ImiCallback<List<FeedbackModelResult>>() {
            @Override
            public void onFailed(int code, String msg) {
                // Both callbacks hand off to mHandler, and handleMessage does the view work.
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<FeedbackModelResult> payload) {
                mRequestList = payload;
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    private void delete() {
        if (mDeviceNetListAdapter == null) {
            return;
        }
        final ArrayList<FeedbackModelResult> selectItems = mDeviceNetListAdapter.getSelectItems();
        // With nothing selected, no dialog is shown and no request is sent.
        if (selectItems.isEmpty()) {
            return;
        }
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeviceFeedbackChooseActivity.this.showXqProgressDialog();
                // Ids are joined with commas, so selected items with ids 3 and 7 become the single
                // string 3,7 sent in one delete request.
                List<String> list = new ArrayList<>();
                for (FeedbackModelResult item : selectItems) {
                    list.add(""+item.getId());
                }

                String join = TextUtils.join(",", list);
                IMIServerFeedbackApi.getInstance().deleteFeedbackItem(join, new ImiCallback<Void>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure the progress dialog is dismissed and multi-select ends
                        // without a message, leaving the list as it was.
                        DeviceFeedbackChooseActivity.this.cancelXqProgressDialog();
                        DeviceFeedbackChooseActivity.this.setMultiSelectMode(false);
                    }

                    @Override
                    public void onSuccess(Void payload) {
                        // Skips the reload and the view updates if the activity is already
                        // finishing.
                        if (!DeviceFeedbackChooseActivity.this.isFinishing()) {
                            //更新数据
                            DeviceFeedbackChooseActivity.this.getListData();
                            DeviceFeedbackChooseActivity.this.cancelXqProgressDialog();
                            DeviceFeedbackChooseActivity.this.setMultiSelectMode(false);
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showXqProgressDialog() {
        // Cancels any earlier progress dialog first, so the field holds at most one dialog.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
        // Not cancelable, so it stays up until cancelXqProgressDialog runs from a delete callback.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // Posts the dismissal to the UI thread, whichever thread the delete callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Builds an intent with no extras; handleIntent reads nothing.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceFeedbackChooseActivity.class);
    }


}
