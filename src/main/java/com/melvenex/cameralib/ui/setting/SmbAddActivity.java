/*
 * Form that registers an SMB share on the camera. initView requires an SmbRecord in the launching
 * intent's "data" extra and finishes otherwise. It prefills the display name from that record and
 * wires the complete button to onComplete. onComplete checks the name, shows a progress dialog and
 * sends a setSmbRecord call carrying one JSON object with the record's server name and the entered
 * display name, username and password. On failure the dialog closes with an error toast; on
 * success the screen waits five seconds, then opens SmbDirListActivity and finishes.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.model.SmbRecord;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/// 添加SMB
public class SmbAddActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Share record read from the intent; onComplete takes the server name from it.
     */
    private SmbRecord mSmbRecord;
    private EditText mSmbName;
    private EditText mSmbLocation;
    private EditText mSmbWorkgroup;
    private EditText mSmbUserName;
    private EditText mSmbPassword;
    private View mCompleteBtn;
    /**
     * Created in initView before the complete button gets its listener, so onComplete can show it
     * without a null check.
     */
    private XQProgressDialog mXQProgressDialog;

    private void initProgressDialog() {
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setMessage(getString(R.string.smb_waiting));
        // Cancelable, so the user can close the wait; the pending callbacks are not cancelled and
        // still dismiss it later.
        mXQProgressDialog.setCancelable(true);
    }

    private void onComplete() {
        String name = mSmbName.getText().toString();
        String location = mSmbLocation.getText().toString();
        String workgroup = mSmbWorkgroup.getText().toString();
        String userName = mSmbUserName.getText().toString();
        String password = mSmbPassword.getText().toString();
        // Only the display name is required; an empty username and password are sent as empty
        // strings.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity(), R.string.smb_warning_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        mXQProgressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("smb_server_name", mSmbRecord.smbServerName);
            jsonObject.put("smb_display_name", name);
            jsonObject.put("smb_username", userName);
            jsonObject.put("smb_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((BaseDeviceProperties) CameraPropertiesManager
                .get().getFactory(getDeviceInfo()))
                .callMethod(CameraPropertiesMethod.setSmbRecord, new JSONArray().put(jsonObject),
                        new IPropertiesCallback<String>() {
                            @Override
                            public void onFailed(int code, String message) {
                                // Callbacks may arrive off the main thread, so dialog and toast
                                // work is posted to the UI thread.
                                activity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mXQProgressDialog.dismiss();
                                        ToastUtil.showMessage(activity(), R.string.set_failed);

                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String result) {
                                activity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is shown only after a fixed 5000 ms delay
                                        // through mHandler, and the progress dialog stays up
                                        // during that time.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mXQProgressDialog.dismiss();
                                                ToastUtil.showMessage(activity(), R.string.settings_set_success);
                                                Intent intent = new Intent();
                                                // The Intent is empty; the target screen is named by
                                                // class name through the two-argument startActivity.
                                                startActivity(intent, SmbDirListActivity.class.getName());
                                                // Finishing after the launch means back from the
                                                // list does not return to this form.
                                                finish();
                                            }
                                        }, 5000);
                                    }
                                });
                            }
                        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_smb_add;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        // A missing intent or record closes the screen before any view is set up, so onComplete
        // never runs without mSmbRecord.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mSmbRecord = intent.getParcelableExtra("data");

        if (mSmbRecord == null) {
            finish();
            return;
        }

        initProgressDialog();

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.smb_add_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSmbName = findViewById(R.id.smb_name_et);
        // The name is the only field filled from the record.
        mSmbName.setText(mSmbRecord.name);
        mSmbLocation = findViewById(R.id.smb_location_et);
        mSmbWorkgroup = findViewById(R.id.smb_workgroup_et);
        mSmbUserName = findViewById(R.id.smb_username_et);
        mSmbPassword = findViewById(R.id.smb_password_et);

        mCompleteBtn = findViewById(R.id.complete_btn);
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
}
