/*
 * First step of revoking the agreement. The confirm button follows the agreement checkbox, and
 * tapping it opens RecalFinalActivity for a result. When that screen returns RESULT_OK, this one
 * finishes too.
 */
package com.veldevan.imihome.activity.license;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

/**
 * @className RecallAgreeActivity
 * @description 撤销协议
 */
public class RecallAgreeActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Ties the final-step launch to its result in onActivityResult.
     */
    private static final int REQUEST_CONFIRM_CODE = 165;

    private TextView tvConfirm;

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView titleBarTitle = findView(R.id.title_bar_title);
        titleBarTitle.setText(R.string.imi_settings_revoke_agree);
        // After this, confirm's enabled state changes only through the checkbox listener; its
        // starting state comes from the layout.
        tvConfirm = findViewById(R.id.confirm);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the final screen, keeps this screen open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CONFIRM_CODE) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recall_agree;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return || id == R.id.abandon) {
            finish();
        } else if (id == R.id.confirm) {
            startActivityForResult(new Intent(RecallAgreeActivity.this, RecalFinalActivity.class), REQUEST_CONFIRM_CODE);
        }
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.abandon).setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        CheckBox agreeCheckBox = findView(R.id.cb_agree);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tvConfirm.setEnabled(isChecked);
            // The background is swapped together with the enabled state so the button looks
            // disabled while the box is unchecked.
            tvConfirm.setBackground(isChecked ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_confirm_bg) : ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_confirm_disable_bg));
        });
    }
}
