/*
 * Security-settings menu, opened through showAboutActivity. Its one row opens gesture-lock setup
 * through SettingGestureLockActivity.showSettingGestureLockActivity, and the return button
 * finishes it. The views are found in initView and get listeners in setListener, so initView must
 * run first.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

/**
 * 安全设置界面
 */
public class SecuritySettingActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Row that opens gesture-lock setup. It is kept as a field so setListener can bind it after
     * initView has found it.
     */
    private View mCreateGesture;
    private View mReturn;

    /**
     * Starts this security screen, not an about screen, from the given activity with no extras.
     */
    public static void showAboutActivity(Activity activity) {
        Intent intent = new Intent(activity, SecuritySettingActivity.class);
        activity.startActivity(intent);
    }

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
        titleText.setText(getString(R.string.my_setting));
        // The more action is hidden because this menu has no use for it.
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        mReturn = findView(R.id.title_bar_return);
        mCreateGesture = findView(R.id.setting_create_gesture);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mCreateGesture.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_security_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Any id other than return or the gesture row hits the empty default.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.setting_create_gesture:
                doClickGestureLock();
                break;
            default:
        }
    }

    /**
     * 进入创建手势界面
     */
    private void doClickGestureLock() {
        SettingGestureLockActivity.showSettingGestureLockActivity(activity());
    }
}
