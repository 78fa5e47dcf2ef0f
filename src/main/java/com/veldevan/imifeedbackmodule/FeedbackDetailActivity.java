/*
 * Shows one feedback's text and message thread and sends replies. The id and flag from the intent,
 * 0 when absent, key both the detail request and sendIm. mMessages is the very list the adapter
 * draws, so it is refilled in place and the adapter is then notified. Network callbacks post their
 * work through mHandler before touching views, and a sent reply triggers a full reload rather than
 * a local append.
 */
package com.veldevan.imifeedbackmodule;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imifeedbackmodule.adapter.FeedbackDialogueAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One feedback (INTENT_KEY_FEEDBACK_ID and _FLAG) with its conversation; the user answers with a
 * new message.
 */
public class FeedbackDetailActivity extends BaseImiActivity implements View.OnClickListener {

    private int mFeedbackId;
    private int mFlag;
    private final List<MessageBean> mMessages = new ArrayList<>();
    private FeedbackDialogueAdapter mAdapter;
    private TextView mDetailView;
    private EditText mReplyEdit;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mFeedbackId = intent.getIntExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_ID, 0);
        mFlag = intent.getIntExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_FLAG, 0);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.feedback_detail_title);
        mDetailView = (TextView) findView(R.id.feedback_detail_text);
        mReplyEdit = (EditText) findView(R.id.feedback_reply_edit);
        RecyclerView list = (RecyclerView) findView(R.id.feedback_dialogue_list);
        list.setLayoutManager(new LinearLayoutManager(activity()));
        // The adapter is given mMessages itself, so later changes to the list show only after a
        // notify call.
        mAdapter = new FeedbackDialogueAdapter(activity(), mMessages, false);
        list.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        loadDetail();
    }

    private void loadDetail() {
        FeedbackManager.getInstance().getFeedbackDetail(mFeedbackId, mFlag, new ILCallback<FeedbackBean>() {
            @Override
            public void onSuccess(FeedbackBean detail) {
                // All view work happens inside the handler post, never directly in the callback.
                mHandler.post(() -> {
                    // A null detail leaves the screen as it was.
                    if (detail == null) {
                        return;
                    }
                    mDetailView.setText(detail.getDetail());
                    // Clearing before addAll replaces the whole thread, so a reload does not
                    // append repeats. Null messages leave the thread empty.
                    mMessages.clear();
                    if (detail.getMessages() != null) {
                        mMessages.addAll(detail.getMessages());
                    }
                    mAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(ILException e) {
                // A failed load only shows a toast, and the previous content stays.
                mHandler.post(() -> ToastUtil.showMessage(activity(), R.string.request_fail));
            }
        });
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.feedback_reply_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.feedback_reply_send) {
            sendReply();
        }
    }

    private void sendReply() {
        String text = mReplyEdit.getText().toString().trim();
        // A blank or spaces-only reply sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        FeedbackManager.getInstance().sendIm(mFeedbackId, mFlag, text, null, null, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                mHandler.post(() -> {
                    // The field is cleared only on success, so text that failed to send stays for
                    // another try.
                    mReplyEdit.setText("");
                    // Reloading shows the reply as the server stored it.
                    loadDetail();
                });
            }

            @Override
            public void onFailed(ILException e) {
                mHandler.post(() -> ToastUtil.showMessage(activity(), R.string.feedback_fail));
            }
        });
    }
}
