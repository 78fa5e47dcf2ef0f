/*
 * Lists the camera's settings entries and opens the page of the one tapped. The title bar's more
 * button is hidden and return closes the page. The intents carry no device extra.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

/**
 * 摄像头设置: the camera's own settings pages (sleep, collection points).
 */
public class CameraSettingsActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraSettingsActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_settings;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.camera_setting_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.camera_setting_sleep).setOnClickListener(this);
        findViewById(R.id.camera_setting_collection).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.camera_setting_sleep) {
            startActivity(SleepSettingActivity.createIntent(activity()));
        } else if (id == R.id.camera_setting_collection) {
            startActivity(AddCollectionPointActivity.createIntent(activity()));
        }
    }
}
