/*
 * Shows the message thread of one feedback item and lets the user post new messages to it. The
 * feedback id arrives in the intent under INTENT_KEY_FEED_ID and is read by handleIntent; every
 * list request and send uses it. getListData fetches the messages and posts 1001 or -1001 to
 * mHandler, where handleMessage stops the spinner and builds or refreshes the adapter. A
 * successful send reloads the list, then clears the input and scrolls to the top.
 */
package com.veldevan.imihome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageFeedbackHistoryAdapter;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.fentaria.view.ImiMessageEditView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHistoryActivity extends BaseImiActivity implements View.OnClickListener {


    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mFeedBackView;
    private MessageFeedbackHistoryAdapter mDeviceNetListAdapter;
    private List<FeedbackDialogResult> mRequestList;
    //设备反馈ID
    private int mFeedbackID;
    private TextView mSendBtn;
    private ImiMessageEditView mImiMessageEditView;
    /**
     * Extra key shared by createIntent and handleIntent; both must use it for the id to arrive.
     */
    public static final String INTENT_KEY_FEED_ID="intent_key_feed_id";


    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_history;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }


    @Override
    public boolean isTitleEnable() {
        // Returns false while initView still fills in the layout's own title bar views and enables
        // a translucent status bar.
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                //更新列表
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishNetAdapter();
                break;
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
        mSendBtn = (TextView) findView(R.id.message_send_btn);
        mImiMessageEditView = (ImiMessageEditView) findView(R.id.message_send_edit);
        // The send button is enabled only while the edit view reports non-empty text.
        mImiMessageEditView.setEditTextListener(empty -> mSendBtn.setEnabled(!empty));
        TitleBarUtil.enableTranslucentStatus(this);
    }


    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

        mSendBtn.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(() -> getListData());
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.message_send_btn) {
            // The text is sent as typed, together with the feedback id read from the intent.
            String msg = mImiMessageEditView.getText().toString();
            IMIServerFeedbackApi.getInstance().sendMessageFeedback(mFeedbackID, msg, new ImiCallback<Object>() {
                @Override
                public void onFailed(int code, String msg) {
                    ToastUtil.showMessage(activity(),R.string.action_fail);
                }

                @Override
                public void onSuccess(Object payload) {
                    getListData();
                    // Clearing the input and scrolling run through mHandler.post rather than
                    // directly in the callback; position 0 is the top of the list.
                    mHandler.post(() -> {
                        mImiMessageEditView.setText("");
                        mFeedBackView.scrollToPosition(0);
                    });
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getListData();
        // The spinner is turned on by hand for the load started here on every resume.
        mSwipeRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void refurbishNetAdapter() {
        // A null list is replaced with an empty one, so the adapter is never built over null.
        if (mRequestList == null) {
            mRequestList = new ArrayList<>();
        }
        if (mDeviceNetListAdapter == null) {
            mDeviceNetListAdapter = new MessageFeedbackHistoryAdapter(activity(), mRequestList);
            mFeedBackView.setAdapter(mDeviceNetListAdapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mFeedBackView.setLayoutManager(layoutManager);

        } else {
            mDeviceNetListAdapter.refurbishData(mRequestList);
        }
    }


    private void getListData() {

        // Requests the dialog list for mFeedbackID with 100 as the second argument; on success the
        // payload replaces mRequestList before message 1001 is posted.
        IMIServerFeedbackApi.getInstance().getFeedbackDialogList(mFeedbackID,100, new ImiCallback<List<FeedbackDialogResult>>() {
            @Override
            public void onFailed(int code, String msg) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<FeedbackDialogResult> payload) {
                mRequestList = payload;
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }


    @Override
    protected void handleIntent(Intent intent) {
        // Falls back to 0 when the extra is missing.
        mFeedbackID = intent.getIntExtra(INTENT_KEY_FEED_ID, 0);
    }


    /**
     * Pairs with handleIntent: the id put here under INTENT_KEY_FEED_ID is the one every request
     * on this screen uses.
     */
    public static Intent createIntent(Context context, int feedbackId) {
        final Intent intent = new Intent(context, FeedbackHistoryActivity.class);
        intent.putExtra(INTENT_KEY_FEED_ID, feedbackId);
        return intent;
    }


}
