/*
 * Shows the user's feedback records in a RecyclerView and fetches them again from FeedbackManager
 * each time the page resumes. A tap either routes to one record's conversation or, in manage mode,
 * ticks that record so a group can be deleted together. mRecords is the one list shared with
 * FeedbackRecordListAdapter, so each change to it is followed by a notify call on the adapter.
 * Network callbacks post their work to mHandler before they touch the list or any view. After a
 * successful delete, manage mode is left and the list is fetched again from the server.
 */
package com.veldevan.imifeedbackmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imifeedbackmodule.adapter.FeedbackRecordListAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback history. A row opens its conversation; in manage mode rows are ticked and
 * deleted together.
 */
public class FeedbackRecordListActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * The same instance is handed to the adapter in initView and is only cleared and refilled in
     * place, never replaced, so the adapter always reads the current rows.
     */
    private final List<FeedbackBean> mRecords = new ArrayList<>();
    private FeedbackRecordListAdapter mAdapter;
    private TextView mManageBtn;
    private View mManageBar;
    private TextView mEmptyView;

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackRecordListActivity.class);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_record_list;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.feedback_record_title);
        mManageBtn = (TextView) findView(R.id.title_bar_manage);
        mManageBar = findView(R.id.feedback_manage_bar);
        mEmptyView = (TextView) findView(R.id.feedback_record_empty);
        RecyclerView list = (RecyclerView) findView(R.id.feedback_record_list);
        list.setLayoutManager(new LinearLayoutManager(activity()));
        mAdapter = new FeedbackRecordListAdapter(activity(), mRecords);
        list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // position indexes mRecords directly, because the adapter shows exactly this list.
                FeedbackBean record = mRecords.get(position);
                // In manage mode a tap only flips the mark kept on the FeedbackBean itself and
                // redraws that one row; nothing is opened.
                if (mAdapter.isManage()) {
                    record.setSelect(!record.isSelect());
                    mAdapter.notifyItemChanged(position);
                    return;
                }
                // Outside manage mode the record's id and flag are the only data the detail route
                // receives.
                Bundle bundle = new Bundle();
                bundle.putInt(FeedbackConstant.INTENT_KEY_FEEDBACK_ID, record.getFeedBackId());
                bundle.putInt(FeedbackConstant.INTENT_KEY_FEEDBACK_FLAG, record.getFlag());
                Router.getInstance().toUrl(activity(), "link://feedback/pages/toFeedbackDetail", bundle);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in initData refreshes the list every time the user comes back,
        // for example from a detail page.
        loadRecords();
    }

    private void loadRecords() {
        FeedbackManager.getInstance().getFeedbackList(new ILCallback<FeedbackResultData>() {
            @Override
            public void onSuccess(FeedbackResultData data) {
                // The list and views are changed only inside a post to mHandler, whatever thread
                // the callback arrives on.
                mHandler.post(() -> {
                    mRecords.clear();
                    // A null result or a null list leaves mRecords empty, so the empty view
                    // appears instead of old rows.
                    if (data != null && data.getList() != null) {
                        mRecords.addAll(data.getList());
                    }
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFailed(ILException e) {
                mHandler.post(() -> {
                    // On failure mRecords is not cleared, so rows from an earlier load stay listed
                    // under the failure text.
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText(R.string.request_fail);
                });
            }
        });
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mManageBtn.setOnClickListener(this);
        findView(R.id.feedback_select_all).setOnClickListener(this);
        findView(R.id.feedback_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.title_bar_manage) {
            // The new mode is the opposite of the adapter's current one, so the button text and
            // the bar always follow the adapter's state.
            setManage(!mAdapter.isManage());
        } else if (id == R.id.feedback_select_all) {
            // Flips select-all: when isSelectAll reports everything ticked, all marks are cleared,
            // otherwise all are set.
            mAdapter.selectAll(!mAdapter.isSelectAll());
        } else if (id == R.id.feedback_delete) {
            deleteSelected();
        }
    }

    private void setManage(boolean manage) {
        // Leaving manage mode clears every mark before closing the menu, so no ticks carry over
        // into the next manage session.
        if (manage) {
            mAdapter.openItemMenu();
        } else {
            mAdapter.selectAll(false);
            mAdapter.closeItemMenu();
        }
        // A full refresh, because every row changes its look when the mode changes.
        mAdapter.notifyDataSetChanged();
        mManageBtn.setText(manage ? R.string.feedback_manage_done : R.string.feedback_manage);
        mManageBar.setVisibility(manage ? View.VISIBLE : View.GONE);
    }

    private void deleteSelected() {
        final List<FeedbackBean> selected = mAdapter.getSelectItem();
        // With nothing ticked no request is sent.
        if (selected.isEmpty()) {
            return;
        }
        FeedbackManager.getInstance().delFeedBack(selected, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                mHandler.post(() -> {
                    // Manage mode is left first, which clears the marks, and the list is then
                    // fetched again, so deleted rows vanish only once the server's list returns.
                    setManage(false);
                    loadRecords();
                });
            }

            @Override
            public void onFailed(ILException e) {
                // On failure the marks and manage mode are kept, so the user can retry the delete.
                mHandler.post(() -> ToastUtil.showMessage(activity(), R.string.request_fail));
            }
        });
    }
}
