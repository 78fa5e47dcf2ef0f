/*
 * Gesture-pattern screen that hosts a GestureLockView and reacts to its callbacks. Each finished
 * pattern arrives as a string. An empty string is ignored, a string equal to a fixed value clears
 * the pad, and any other string makes the view show its error state. Nothing is stored or returned
 * to the caller, and the return button finishes the activity.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.widget.gesturelock.GestureLockView;
import com.veldevan.imihome.widget.gesturelock.OnGestureLockListener;

/**
 * 手势锁设置界面
 */
public class SettingGestureLockActivity extends BaseImiActivity implements View.OnClickListener {
    private View mReturn;
    private View mTitleBar;
    private TextView mTitleText;
    private GestureLockView mGestureLockView;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void showSettingGestureLockActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingGestureLockActivity.class);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        // The field holds only the title bar's more button, not the whole bar, and that button is
        // hidden.
        mTitleBar = findView(R.id.title_bar_more);
        mTitleBar.setVisibility(View.GONE);
        mTitleText = findView(R.id.title_bar_title);
        mTitleText.setText(R.string.about_title);
        mGestureLockView = findView(R.id.gesture_pad_view);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        // The listener is attached in setListener, after initView has found the view; if called
        // before that, the view would still be null.
        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(String pwd) {
                Log.d(TAG, "onProgress: " + pwd);
            }

            @Override
            public void onComplete(String pwd) {
                // An empty result ends silently, without clearing the pad or showing an error.
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                // The pattern must match the fixed string exactly. A match clears the pad for a
                // new attempt; a mismatch calls showErrorStatus with 1000.
                if ("012345678".equals(pwd)) {
                    mGestureLockView.clearView();
                } else {
                    mGestureLockView.showErrorStatus(1000);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_gesturelock;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled; every other id hits the empty default.
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            default:
        }
    }

}
