/*
 * Camera settings screen where the user picks one of two alarm sensitivity levels. Tapping a level
 * updates its check mark right away, shows a non-cancelable "saving" dialog and writes the
 * matching level to the device's alarm-sensitivity property through the cloud. The outcome is
 * posted to the UI thread. On success the chosen value is kept; on failure the check marks are
 * switched back. Either way, handler message 0 is sent after 500 ms to close the dialog. Leaving
 * the screen by the title-bar return button or the back key finishes it with result code 3 and the
 * kept value in the "sensitivity" extra.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.bean.AlarmSettingConfig;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public class AlarmSensitivityActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Check mark for the high level; initView and the click handlers keep it visible only while
     * the low mark is invisible.
     */
    private ImageView mHighSensitivity;
    private ImageView mLowSensitivity;
    /**
     * Holds the dialog currently on screen, or null; both dialog helpers reset it to null after
     * cancelling.
     */
    private XQProgressDialog mXqProgressDialog;
    /**
     * Holds the last value the cloud accepted, or the value passed in. Failed writes leave it
     * unchanged, so the result extra never reports a level the device rejected.
     */
    private int mSensitivity;
    /**
     * These values are what goes into the "sensitivity" extra in both directions. The cloud is
     * sent its own levels, TALLEST and LOWEST, instead.
     */
    private static final int HIGH_SENSITIVITY = 1;
    private static final int LOW_SENSITIVITY = 5;

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initActivityNeed() {
    }

    /**
     * Does nothing when no dialog is showing, so extra dismiss messages are harmless.
     */
    private void cancelXqProgressDialog() {
        if (mXqProgressDialog != null) {
            mXqProgressDialog.cancel();
            mXqProgressDialog = null;
        }
    }

    /**
     * Cancels any earlier dialog first so only one is ever tracked. setCancelable(false) keeps the
     * user from closing it while the write is in flight; handler message 0 closes it.
     */
    private void showXqProgressDialog(String string) {
        if (mXqProgressDialog != null) {
            mXqProgressDialog.cancel();
            mXqProgressDialog = null;
        }
        mXqProgressDialog = new XQProgressDialog(this);
        mXqProgressDialog.setCancelable(false);
        mXqProgressDialog.setMessage(string);
        mXqProgressDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_sensitivity;
    }

    @Override
    public void initData() {

    }

    /**
     * Message 0 is the delayed dismiss sent by both cloud callbacks in onClick.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                cancelXqProgressDialog();
                break;
        }
    }

    @Override
    public void initView() {
        View title_bar_return = findViewById(R.id.title_bar_return);
        title_bar_return.setOnClickListener(this);

        TextView title_bar_title = (TextView) findViewById(R.id.title_bar_title);
        ImageView title_bar_more = (ImageView) findViewById(R.id.title_bar_more);
        title_bar_more.setVisibility(View.GONE);
        title_bar_title.setText(getResources().getString(R.string.settings_alarm_sensitivity));

        View layout_tallest_sensitivity = findViewById(R.id.layout_tallest_sensitivity);
        layout_tallest_sensitivity.setOnClickListener(this);
        View layout_low_sensitivity = findViewById(R.id.layout_low_sensitivity);
        layout_low_sensitivity.setOnClickListener(this);
        mHighSensitivity = (ImageView) findViewById(R.id.img_tallest_sensitivity_selector);
        mLowSensitivity = (ImageView) findViewById(R.id.img_low_sensitivity_selector);

        // Defaults to 0 when the extra is missing. A 0 matches neither branch below, so both marks
        // keep their layout visibility and neither click is skipped as a repeat.
        mSensitivity = getIntent().getIntExtra("sensitivity", 0);
        if (mSensitivity == HIGH_SENSITIVITY) {
            mHighSensitivity.setVisibility(View.VISIBLE);
            mLowSensitivity.setVisibility(View.INVISIBLE);
        } else if (mSensitivity == LOW_SENSITIVITY) {
            mHighSensitivity.setVisibility(View.INVISIBLE);
            mLowSensitivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns the kept value with result code 3, the same result onKeyUp sends for the back
        // key.
        if (id == R.id.title_bar_return) {
            Intent intent = new Intent();
            intent.putExtra("sensitivity", mSensitivity);
            activity().setResult(3, intent);
            finish();
        } else if (id == R.id.layout_tallest_sensitivity) {
            // Tapping the level already kept sends nothing and shows no dialog.
            if (mSensitivity == HIGH_SENSITIVITY)
                return;
            // Updates the marks before the cloud answers; onFailed below switches them back.
            mHighSensitivity.setVisibility(View.VISIBLE);
            mLowSensitivity.setVisibility(View.INVISIBLE);
            showXqProgressDialog(getString(R.string.camera_saving_settings));
            // Looks up the properties object for this device and casts it so setPropertyCloud can
            // be called.
            BaseDeviceProperties properties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
            properties.setPropertyCloud(CameraPropertiesMethod.ATTR_ALARMSENSITIVITY, AlarmSettingConfig.AlarmSensitivity.TALLEST, new IPropertiesCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The callback's work is posted to the UI thread because it touches views and
                    // mHandler.
                    activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The value is kept only here, after the cloud confirms the write.
                            mSensitivity = HIGH_SENSITIVITY;
                            // The 500 ms delay keeps the dialog on screen briefly after a fast
                            // reply.
                            mHandler.sendEmptyMessageDelayed(0, 500);
                        }
                    });
                }

                @Override
                public void onFailed(int i, String s) {
                    activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessageDelayed(0, 500);
                            // Shows the low mark again, since the high write did not apply.
                            mHighSensitivity.setVisibility(View.INVISIBLE);
                            mLowSensitivity.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } else if (id == R.id.layout_low_sensitivity) {
            // Mirror of the high branch: a repeat tap on the kept low level is ignored.
            if (mSensitivity == LOW_SENSITIVITY)
                return;
            mHighSensitivity.setVisibility(View.INVISIBLE);
            mLowSensitivity.setVisibility(View.VISIBLE);
            showXqProgressDialog(getString(R.string.camera_saving_settings));
            BaseDeviceProperties properties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
            properties.setPropertyCloud(CameraPropertiesMethod.ATTR_ALARMSENSITIVITY, AlarmSettingConfig.AlarmSensitivity.LOWEST, new IPropertiesCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Records the low level only once the cloud has accepted LOWEST.
                            mSensitivity = LOW_SENSITIVITY;
                            mHandler.sendEmptyMessageDelayed(0, 500);
                        }
                    });
                }

                @Override
                public void onFailed(int i, String s) {
                    activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessageDelayed(0, 500);
                            // Shows the high mark again, since the low write did not apply.
                            mHighSensitivity.setVisibility(View.VISIBLE);
                            mLowSensitivity.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key gives the same result as the title-bar return button. super.onKeyUp still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("sensitivity", mSensitivity);
            activity().setResult(3, intent);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen does all its work itself and has no presenter.
        return null;
    }
}
