/*
 * Lists either system messages or device shares, chosen by a type extra read in handleIntent. Only
 * the adapter and list for that type are created in initView, and initData loads the matching
 * data. Callbacks post to mHandler, refill the list in place and notify its adapter. The ListView
 * shows the empty view whenever its adapter has no rows, and on failure that view shows the
 * failure text.
 */
package com.veldevan.imihome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageSystemAdapter;
import com.veldevan.imihome.adapter.share.MessageShareAdapter;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list behind one entry of the message centre: the system announcements (TYPE_SYSTEM) or the
 * device shares sent and received (TYPE_SHARE), where a received share is accepted or declined.
 */
public class MessageDetailsActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Extra read once in handleIntent; it picks the title, adapter and loader.
     */
    public static final String KEY_MESSAGE_TYPE = "key_message_type";
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_SHARE = 2;

    /**
     * Only TYPE_SHARE is treated specially; every other value, including a missing extra, takes
     * the system path.
     */
    private int mType;
    private ListView mListView;
    private TextView mEmptyView;
    private final List<MessageSystemResult> mSystemList = new ArrayList<>();
    private final List<ShareInfoBean> mShareList = new ArrayList<>();
    private MessageSystemAdapter mSystemAdapter;
    private MessageShareAdapter mShareAdapter;

    /**
     * Starts the page from another BaseImiActivity with the chosen type.
     */
    public static void showMessageDetailsActivity(BaseImiActivity activity, int type) {
        Intent intent = new Intent(activity, MessageDetailsActivity.class);
        intent.putExtra(KEY_MESSAGE_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_details;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mType = intent.getIntExtra(KEY_MESSAGE_TYPE, TYPE_SYSTEM);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        title.setText(mType == TYPE_SHARE ? R.string.message_share_title : R.string.message_system_title);
        mListView = (ListView) findView(R.id.message_details_list);
        mEmptyView = (TextView) findView(R.id.message_details_empty);
        // The ListView shows mEmptyView whenever its adapter is empty, so no separate visibility
        // handling is needed.
        mListView.setEmptyView(mEmptyView);
        // Only the matching adapter is created and the other stays null, so initData must take the
        // same branch.
        if (mType == TYPE_SHARE) {
            mShareAdapter = new MessageShareAdapter(activity(), mShareList);
            mListView.setAdapter(mShareAdapter);
        } else {
            mSystemAdapter = new MessageSystemAdapter(activity(), mSystemList);
            mListView.setAdapter(mSystemAdapter);
        }
    }

    @Override
    public void initData() {
        // Same branch as initView, so each loader updates the adapter that was actually created.
        if (mType == TYPE_SHARE) {
            loadShareMessages();
        } else {
            loadSystemMessages();
        }
    }

    private void loadSystemMessages() {
        // mType is sent as the request's type; any value other than TYPE_SHARE lands here.
        IndependentHelper.getCommMessageManger().getMessageSystemList(mType, new ImiCallback<List<MessageSystemResult>>() {
            @Override
            public void onSuccess(List<MessageSystemResult> result) {
                mHandler.post(() -> {
                    mSystemList.clear();
                    // A null result leaves the list empty, so the empty view appears.
                    if (result != null) {
                        mSystemList.addAll(result);
                    }
                    mSystemAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // While the list is empty, the ListView shows this view, now with the failure
                // text.
                mHandler.post(() -> mEmptyView.setText(R.string.request_fail));
            }
        });
    }

    private void loadShareMessages() {
        // Shares sent and received come from the member manager, not the message manager.
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {
            @Override
            public void onSuccess(List<ShareInfoBean> result) {
                mHandler.post(() -> {
                    mShareList.clear();
                    // A null result leaves the list empty, so the empty view appears.
                    if (result != null) {
                        mShareList.addAll(result);
                    }
                    mShareAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // Same failure handling as for system messages: only the empty view's text
                // changes.
                mHandler.post(() -> mEmptyView.setText(R.string.request_fail));
            }
        });
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }
}
