/*
 * Shows the legal-information screen for one device passed in the intent extra
 * "key_device_deviceinfo", which createIntent writes and handleIntent reads. initView wires the
 * license, privacy and experience-plan rows to ExperiencePrivacyUtils pages, handing each the
 * row's shown title and the device model. The revoke button, hidden for shared devices, opens a
 * confirmation dialog. Confirming removes the device through the common device manager behind a
 * non-cancelable progress dialog, then clears the stored privacy record for the device ID and
 * jumps to the home activity. The experience-plan switch state is stored per device under a key
 * made of model followed by device ID.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.ImiDialog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

public class CommLicenseActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Device this screen acts on; every click handler reads its model or ID, so it must be set by
     * handleIntent before initView runs.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Progress dialog shown while removal runs; at most one is held, replaced by
     * showXqProgressDialog and cleared by cancelXqProgressDialog.
     */
    private XQProgressDialog mXQProgressDialog;

    private SettingsItemView mLicense;
    private SettingsItemView mPrivacy;
    private SettingsItemView mUserExpericentPlan;

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_license;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Same extra key that createIntent writes; a missing extra makes the activity finish.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        if (mDeviceInfo == null) {
            finish();
        }
    }

    /**
     * Builds the intent shape handleIntent expects, with the device stored under
     * "key_device_deviceinfo".
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommLicenseActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // The preference key joins model and device ID with no separator, so model "m1" with ID
        // "42" reads key "m142"; the switch listener in initView writes the same key. Uses
        // mUserExpericentPlan, so initView must already have run.
        boolean userIsAddPlan = EventLogHelper.getUserIsAddPlan(mDeviceInfo.getModel() + mDeviceInfo.getDeviceId());
        mUserExpericentPlan.setChecked(userIsAddPlan);
        // The row gets its saved state but is then hidden, so neither its switch nor its click
        // handler can be reached from this screen.
        mUserExpericentPlan.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        title.setText(R.string.comm_setting_legal_information);

        mLicense = (SettingsItemView) findView(R.id.comm_setting_license_item);
        mLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The license page gets the row's displayed title text as its title, plus the
                // device model; the privacy and plan rows below follow the same pattern.
                ExperiencePrivacyUtils.startLicenseActivity(activity(), mLicense.getTitleTextView().getText().toString(), mDeviceInfo.getModel());
            }
        });

        mPrivacy = (SettingsItemView) findView(R.id.comm_setting_privacy);
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExperiencePrivacyUtils.startPrivacyActivity(activity(), mPrivacy.getTitleTextView().getText().toString(), mDeviceInfo.getModel());
            }
        });

        mUserExpericentPlan = (SettingsItemView) findView(R.id.comm_user_expericent_plan);
        mUserExpericentPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once under the model-plus-ID key that initData reads.
                EventLogHelper.saveUserIsAddPlan(isChecked, mDeviceInfo.getModel() + mDeviceInfo.getDeviceId());
            }
        });
        mUserExpericentPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExperiencePrivacyUtils.starPlanActivity(activity(), mUserExpericentPlan.getTitleTextView().getText().toString(), mDeviceInfo.getModel());
            }
        });
        //用户隐私授权撤回
        TextView btnRevoke = (TextView) findView(R.id.btnRevoke);
        btnRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog(activity());
            }
        });
        // Shared devices get no revoke button, so only non-shared devices can start the revoke
        // flow.
        if(mDeviceInfo.getShare()){
            btnRevoke.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        // The title-bar back arrow only closes this screen.
        findView(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示撤回隐私授权确认提示框
     */
    public void showPrivacyDialog(Context context) {
        ImiDialog imiDialog = ImiDialog.show(context);
        imiDialog.setTitleText(R.string.revoke_dialog_title);
        imiDialog.setSubTitleText(R.string.revoke_dialog_message);
        imiDialog.getPositiveButton().setTextColor(Color.parseColor("#333333"));
        imiDialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                // The progress dialog cannot be cancelled, so it stays until one of the
                // removeDevice callbacks closes it.
                showXqProgressDialog(getResources().getString(R.string.wait_text));
                IndependentHelper.getCommDeviceManager().removeDevice(mDeviceInfo, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException exception) {
                        // The callback may arrive after the screen began closing; returning early
                        // skips the toast and dialog work on a finishing activity.
                        if (isFinishing()) {
                            return;
                        }
                        // Toast and dialog changes are posted with runOnUiThread because the
                        // callback thread is not assumed to be the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(activity(), R.string.action_fail);
                                cancelXqProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (isFinishing()) {
                            return;
                        }
                        // The local privacy record for this device ID is cleared only after
                        // removal succeeds, and before the jump home.
                        ExperiencePrivacyUtils.removePrivacy(activity(),mDeviceInfo.getDeviceId());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(activity(), R.string.action_success);
                                cancelXqProgressDialog();
                                // gotoHomeActivity also finishes this activity.
                                gotoHomeActivity();
                            }
                        });
                    }
                });
            }

            @Override
            public void onClickCancel(View v) {
            }
        });
    }

    private void showXqProgressDialog(String msg) {
        // Cancelling any earlier dialog first keeps at most one on screen.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void gotoHomeActivity() {
        Intent intent = new Intent();
        // Starts the home screen by explicit package and class name; FLAG_ACTIVITY_CLEAR_TOP
        // closes activities stacked above an existing instance of it in the task.
        intent.setClassName("com.veldevan.imihome", "com.veldevan.imihome.activity.ImiHomeMainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
