/*
 * Static help screen for when nothing was heard while adding a device. It sets its title and
 * handles only the return button, which finishes it. It is opened through createIntent, which
 * passes no extras.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

public class AddDeviceHeardNothingActivity extends BaseImiActivity implements View.OnClickListener{
    private TextView mTitleBar;
    private TextView mTelNumber;

    public static Intent createIntent(Context context) {
        // No extras are added, so handleIntent has nothing to read.
        return new Intent(context, AddDeviceHeardNothingActivity.class);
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
        mTitleBar.setText(R.string.qr_code_add_device_help2_voice);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_help_nothing_device;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        // Only the return button is wired, so no other view in the layout reacts to clicks here.
        findView(R.id.title_bar_return).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
    }
}
