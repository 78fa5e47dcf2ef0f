/*
 * Static help page for adding a device. It sets its title from a string resource and finishes when
 * the title-bar return button is tapped. createIntent builds a plain intent with no extras.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

public class AddDeviceHelpActivity extends BaseImiActivity implements View.OnClickListener {
    private TextView mTitleBar;
    private TextView mTelNumber;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddDeviceHelpActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mTitleBar = findView(R.id.title_bar_title);
        mTitleBar.setText(R.string.add_device_help_content_title);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_help_device;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        // The return button is the only view that gets this click listener.
        findView(R.id.title_bar_return).setOnClickListener(this);
        Thread thread = new Thread(()-> Log.d(TAG, "setListener: "));
    }

    @Override
    public void onClick(View v) {
        // Only the return id is handled; any other clicked view is ignored.
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
    }
}
