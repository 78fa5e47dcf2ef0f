/*
 * Legal-information settings screen that opens the privacy, license and user-experience-plan
 * pages, keeps a per-user experience-plan opt-in flag in step with a toggle, and starts the flow
 * that revokes the user's agreement. Views are found in initView, the stored opt-in state is
 * restored in initData, and listeners are attached in setListener, so the other two need initView
 * to have run first. Revoking branches on the SDK region setting: one path shows a declaration
 * dialog that leads to security validation, and the other opens RecallAgreeActivity.
 */
package com.veldevan.imihome.activity.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.iot.aep.oa.page.SecurityValidationActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.view.ImiDialog;
import com.telvelia.statistics.main.statistics.EventLogHelper;

public class LicenseActivity extends BaseImiActivity implements View.OnClickListener {
    private TextView mTitleText;
    private View mReturn;
    private ToggleButton mUserExperiencePlan;
    private View mPlan;

    /**
     * No extras are put on the intent, so this screen reads nothing from it.
     */
    public static void showLicenseActivity(Activity activity){
        Intent intent = new Intent(activity, LicenseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_license;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        // The flag is stored per user id, so switching accounts shows that account's own choice.
        boolean isAddPlan = EventLogHelper.getUserIsAddPlan(getLoginUserId());
        // If this runs before setListener attaches the checked-change listener, restoring the
        // state does not write the flag back; if it runs after, it saves the same value again.
        mUserExperiencePlan.setChecked(isAddPlan);
    }

    @Override
    public void initView() {
        // The return button and the experience-plan row get their listeners in setListener; the
        // other three clickable rows are wired here, and all of them share onClick.
        mReturn = findView(R.id.title_bar_return);
        mTitleText = findView(R.id.title_bar_title);
        mTitleText.setText(R.string.comm_setting_legal_information);
        mUserExperiencePlan = findView(R.id.tb_plan);
        mPlan = findView(R.id.ll_user_experience_plan);
        View privacy_root = findView(R.id.rl_privacy_root);
        View license_root = findView(R.id.rl_license_root);
        View btnRevoke = findView(R.id.btnRevoke);
        btnRevoke.setOnClickListener(this);
        privacy_root.setOnClickListener(this);
        license_root.setOnClickListener(this);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any view whose id is not listed, including the toggle itself, is
        // ignored here.
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.rl_privacy_root) {
            ExperiencePrivacyUtils.startPrivacyActivity(activity(),getResources().getString(R.string.privacy_title_text));
        } else if (id == R.id.rl_license_root) {
            ExperiencePrivacyUtils.startLicenseActivity(activity(),getResources().getString(R.string.launcher_agreement_2));
        }else if (id == R.id.btnRevoke) {
            showRevokeDialog(activity());
        }else if (id == R.id.ll_user_experience_plan) {
            ExperiencePrivacyUtils.starPlanActivity(activity(),getResources().getString(R.string.user_experience_plan));
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mUserExperiencePlan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle change is saved under the current user id at once, so there is no
            // separate save step when the screen closes.
            EventLogHelper.saveUserIsAddPlan(isChecked,getLoginUserId());
        } );
        mPlan.setOnClickListener(this);
    }

    private String getLoginUserId(){
        // Walks the login chain with no null checks, so it assumes a user is logged in, unlike
        // toSecurityValidationActivity, which checks first.
        return LoginPlatform.getInstance().getLoginComponent().getIMIPeople().getImiAccount().getUserID();
    }

    public void showRevokeDialog(Context context) {
        // Passes straight on to doRevokeLicense, which builds its dialog on activity().
        doRevokeLicense();
    }

    /**
     * Shows the revoke declaration dialog for all-region builds, otherwise opens the revoke agreement page.
     */
    private void doRevokeLicense() {
        if(ImiSDKManager.getInstance().isAllRegion()){
            ImiDialog imiDialog = ImiDialog.show(activity());
            imiDialog.setTitleText(R.string.about_revoke_declare);
            imiDialog.getSubTitle().setGravity(Gravity.LEFT);
            imiDialog.setSubTitleText(R.string.about_revoke_declare_info);
            imiDialog.setPositiveButton(R.string.common_next_text);
            imiDialog.startTimer(10,activity());
            imiDialog.setCancelButtonColor(ContextCompat.getColor(activity(),R.color.class_V));
            imiDialog.setPositiveButtonColor(ContextCompat.getColor(activity(),R.color.class_V));
            imiDialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Only the positive button has an effect, moving on to security validation; cancel
            // just closes the dialog.
            imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
                @Override
                public void onClickOk(View v) {
                    toSecurityValidationActivity();
                }

                @Override
                public void onClickCancel(View v) {}
            });
        } else {
            startActivity(new Intent(LicenseActivity.this, RecallAgreeActivity.class));
        }
    }

    private void toSecurityValidationActivity() {
        LoginComponent mLoginComponent =LoginPlatform.getInstance().getLoginComponent();
        // With no login component or no user, the revoke flow stops here without any message.
        if(mLoginComponent==null||mLoginComponent.getIMIPeople()==null){
            return;
        }
        boolean isPhoneAccount=false;
        // Email is the preferred identity, and phone is used only when the email is null or empty.
        // For example, an empty email with a phone set gives userName set to the phone and
        // isPhoneAccount set to true.
        String userName=mLoginComponent.getIMIPeople().getUserEmail();
        if(TextUtils.isEmpty(userName)){
            isPhoneAccount=true;
            userName=mLoginComponent.getIMIPeople().getUserPhone();
        }
        SecurityValidationActivity.start(activity(), userName, isPhoneAccount);
    }
}
