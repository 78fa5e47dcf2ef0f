/*
 * Reset-instruction screen. It renders the reset_hint string resource as HTML into tvResetHint and
 * closes itself from either the return button or the confirm button. It never calls setResult, so
 * the caller gets the same outcome from both buttons.
 */
package com.veldevan.imihome.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

/**
 * 重置摄像机界面
 */
public class ResetHintActivity extends BaseImiActivity implements View.OnClickListener {

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        TextView titleText = findView(R.id.title_bar_title);
        titleText.setText("重置摄像机");
        // Hides the title bar's more action, because this screen offers nothing behind it.
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        ((TextView) findView(R.id.tvResetHint)).setText(Html.fromHtml(getString(R.string.reset_hint)));
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.btnResetOk).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_hint;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Both handled ids just finish the activity; any other id falls into the empty default.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.btnResetOk:
                finish();
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
