/*
 * Collects a feedback message and contact details for one device model and submits them to the
 * feedback server. The commit button turns on only when the issue text is non-empty and the
 * contact field holds text. The contact field's watcher removes characters in the CJK range as
 * they are typed. Submitting shows a progress dialog the user cannot cancel; on success the screen
 * returns RESULT_OK and closes, and on failure it shows a toast and stays open.
 */
package com.veldevan.imifeedbackmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackParams;
import com.veldevan.sdk.utils.ApkUtil;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseImiActivity implements View.OnClickListener {

    public static int INTENT_REQUEST_CODE = 1010;
    private View mReturn;
    private EditText mEtIssueContent;
    private EditText mEtContactWay;
    private Button mBtnCommit;
    private String mModel;
    private XQProgressDialog mXQProgressDialog;

    /**
     * handleIntent requires this model extra and closes the screen without it.
     */
    public static Intent createIntent(Context context,String model) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("key_device_model",model);
        return intent;
    }

    private boolean mIsIssue;

    /**
     * Starts false, so commit stays disabled until the contact field has text.
     */
    private boolean mIsContactValid = false;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Recomputed on every edit of the issue field; clearing the field disables commit
            // again.
            if (mEtIssueContent.getText().length() > 0) {
                mIsIssue = true;
            } else {
                mIsIssue = false;
            }
            // The result depends on mIsContactValid, which is set by the contact field's own watcher.
            mBtnCommit.setEnabled(mIsIssue && mIsContactValid);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A null or empty model closes the screen at once, because every commit sends the model.
        mModel = intent.getStringExtra("key_device_model");
        if (TextUtils.isEmpty(mModel)) {
            finish();
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.comm_setting_feedback);
        mEtIssueContent = findView(R.id.et_issue_content);
        mEtContactWay = findView(R.id.et_contact_way);
        mBtnCommit = findView(R.id.btn_commit);
        // Starts disabled; only the two text watchers enable it.
        mBtnCommit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_commit) {
            commitFeedback();
        } else if (id == R.id.title_bar_return) {
            finish();
        }
    }


    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEtIssueContent.addTextChangedListener(mTextWatcher);

        mEtContactWay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text counts as valid once no character in the range remains. Each
                // pass removes the first such character: typing "ab中c" deletes index 2, and the
                // nested pass over "abc" finds none and updates the button.
                if (s.length() > 0){
                    mIsContactValid = true;

                    for(int i = 0; i < s.length(); i++)
                    {
                        char c = s.charAt(i);
                        // 中文字符范围：[0x4e00, 0x9fff]
                        if (c >= 0x4e00 && c <= 0x9fff){
                            // 包含中文汉字，做相应的处理
                            s.delete(i,i+1);
                            // The pass triggered by the deletion checks the remaining text and
                            // sets the result.
                            return;
                        }
                    }

                } else {
                    mIsContactValid = false;
                }
                mBtnCommit.setEnabled(mIsIssue && mIsContactValid);
            }
        });

        mBtnCommit.setOnClickListener(this);
    }

    private void commitFeedback() {
        // The dialog is shown before the request, and both callbacks dismiss it.
        showXqProgressDialog();
        String name = mEtContactWay.getText().toString();
        String issues = mEtIssueContent.getText().toString();
        if (TextUtils.isEmpty(name)) {
        }
        if (TextUtils.isEmpty(issues)) {
        }

        // The timestamp is seconds since the epoch, cast to int, and it is sent with the app
        // version name.
        FeedbackParams feedbackParams = new FeedbackParams(mModel,
                name,
                issues,
                (int)(System.currentTimeMillis() / 1000),
                ApkUtil.getVersionName(activity())
        );
        IMIServerFeedbackApi.getInstance().sendFeedbackCommit(feedbackParams, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.feedback_success);
                // RESULT_OK lets a caller waiting for a result close its own screen as well.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.feedback_fail);
            }
        });
    }


    /**
     * Cancels any dialog that is still showing before creating a new one, so at most one is open;
     * making it non-cancelable keeps it up until the request finishes.
     */
    private void showXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        String svgMessageString = getResources().getString(R.string.wait_text);
        mXQProgressDialog.setMessage(svgMessageString);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // Posts the dismissal to the main thread, whatever thread the request callback runs on.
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
    public BasePresenter getPresenter() {
        return null;
    }
}
