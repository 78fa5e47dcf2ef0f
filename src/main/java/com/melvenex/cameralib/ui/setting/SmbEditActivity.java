/*
 * Lets the user edit one SMB server entry that arrives in the launching intent under "data", then
 * saves the edit on the camera. initView fills the fields from that entry and wires the back and
 * complete buttons. The complete button calls onComplete, which checks the display name, shows a
 * progress dialog and calls setSmbRecord. If that succeeds it chains a getSmbConfig call, and each
 * outcome dismisses the dialog, shows a toast and, except for a failed save, closes the screen.
 * The dialog is created at the end of initView and must exist before onComplete runs.
 */
package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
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
import com.melvenex.cameralib.model.SMBServerInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmbEditActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {


	/**
	 * Entry from the intent; its getName() is sent unchanged as smb_server_name, while only the
	 * display name and credentials come from the fields.
	 */
	private SMBServerInfo mSMBServerInfo;

	private EditText mSmbName;
	private EditText mSmbLocation;
	private EditText mSmbWorkgroup;
	private EditText mSmbUserName;
	private EditText mSmbPassword;
	private View mCompleteBtn;

	private XQProgressDialog mXQProgressDialog;

	/**
	 * Cancelable, so the user can hide it with back while the device call is still running; the
	 * callbacks dismiss it again either way.
	 */
	private void initProgressDialog() {
		mXQProgressDialog = new XQProgressDialog(activity());
		mXQProgressDialog.setMessage(getString(R.string.smb_waiting));
		mXQProgressDialog.setCancelable(true);
	}
	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	protected void initActivityNeed() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_device_smb_edit;
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		// A missing intent or a missing parcel closes the screen before any view is touched, so
		// later code can assume mSMBServerInfo is set.
		if (intent == null) {
			finish();
			return;
		}
		mSMBServerInfo = intent.getParcelableExtra("data");
		if (mSMBServerInfo == null) {
			finish();
			return;
		}

		findViewById(R.id.title_bar_more).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_bar_title)).setText(mSMBServerInfo.getName());
		findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSmbName = findViewById(R.id.smb_name_et);
		mSmbName.setText(mSMBServerInfo.getDisplayName());
		mSmbLocation = findViewById(R.id.smb_location_et);
		mSmbLocation.setText(mSMBServerInfo.getLocation());
		mSmbWorkgroup = findViewById(R.id.smb_workgroup_et);
		mSmbWorkgroup.setText(mSMBServerInfo.getWorkgroup());
		mSmbUserName = findViewById(R.id.smb_username_et);
		// getConfig() is dereferenced without a check, so the parcel must carry a config object.
		mSmbUserName.setText(mSMBServerInfo.getConfig().user);
		mSmbPassword = findViewById(R.id.smb_password_et);
		mSmbPassword.setText(mSMBServerInfo.getConfig().password);

		mCompleteBtn = findViewById(R.id.complete_btn);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onComplete();
			}
		});

		initProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check avoids dismissing a dialog that was never shown or has already been closed
		// when the screen goes away.
		if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
			mXQProgressDialog.dismiss();
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void setListener() {

	}

	/**
	 * Clicks are handled by the anonymous listeners set in initView; this method does nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	private void onComplete() {
		String name = mSmbName.getText().toString();
		String location = mSmbLocation.getText().toString();
		String workgroup = mSmbWorkgroup.getText().toString();
		String user = mSmbUserName.getText().toString();
		String pwd = mSmbPassword.getText().toString();
		// Only the display name is required. For example, name "" shows a warning and returns
		// before the dialog opens, but an empty user or password is sent as "".
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity(), R.string.smb_warning_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		mXQProgressDialog.show();
		JSONObject json = new JSONObject();
		try {
			json.put("smb_server_name", mSMBServerInfo.getName());
			json.put("smb_display_name", name);
			json.put("smb_username", user);
			json.put("smb_password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseDeviceProperties propertiesService = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
		// The parameters are a one-element array that holds the JSON object.
		propertiesService.callMethod(CameraPropertiesMethod.setSmbRecord, new JSONArray().put(json),
				new IPropertiesCallback<String>() {
			@Override
			public void onFailed(int code, String message) {
                // The dialog and the toast are changed on the UI thread, since nothing shows which
                // thread runs the callback.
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
				// The result of this read is not used; the call only decides which of the two
				// closing paths runs.
				BaseDeviceProperties propertiesService = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
				propertiesService.callMethod(CameraPropertiesMethod.getSmbConfig, new JSONArray(),
						new IPropertiesCallback<String>() {
					@Override
					public void onFailed(int code, String message) {
						// The record was already saved, so a failed config re-read still counts as success
						activity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// No result code is set on this path, so the caller gets
								// RESULT_CANCELED even though the save succeeded.
								mXQProgressDialog.dismiss();
								ToastUtil.showMessage(activity(), R.string.settings_set_success);
								finish();
							}
						});
					}

					@Override
					public void onSuccess(final String result) {
						activity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mXQProgressDialog.dismiss();
								ToastUtil.showMessage(activity(), R.string.settings_set_success);
								// RESULT_OK tells the launching screen that both the save and the
								// re-read succeeded.
								activity().setResult(Activity.RESULT_OK);
								finish();
							}
						});
					}
				});
			}
		});

		}
}
