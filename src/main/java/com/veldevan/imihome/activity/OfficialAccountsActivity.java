/*
 * Static screen that inflates the official-account layout under the feedback title string. Its
 * only interaction is the title-bar return button, which finishes it. Callers open it with
 * showOfficialAccountsActivity, which starts it from the given activity with a plain intent that
 * carries no extras.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

/**
 * 官方公众号界面   R.layout.activity_official_account
 */
public class OfficialAccountsActivity extends BaseImiActivity implements View.OnClickListener {
    private View mDeviceRootRl;

    public static void showOfficialAccountsActivity(Activity activity) {
        Intent intent = new Intent(activity, OfficialAccountsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Only forwards to the base class; this screen handles no messages of its own.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        TextView titleText = findView(R.id.title_bar_title);
        titleText.setText(R.string.comm_setting_feedback);
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_official_account;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * setListener attaches this listener only to the return button, so that id is the only one
     * that reaches this switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    /**
     * Passes results straight to the base class. This screen starts nothing for a result itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
