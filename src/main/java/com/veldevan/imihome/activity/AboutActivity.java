package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.license.LicenseActivity;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.utils.ApkUtil;

public class AboutActivity extends BaseImiActivity implements View.OnClickListener {

    private View mTitleBar;
    private TextView mTitleText;
    private View mReturn;
    private View mWebSite;

    /**
     * Starts this screen from the given activity with no extras, since handleIntent reads nothing.
     */
    public static void showAboutActivity(Activity activity) {

        activity.startActivity(new Intent(activity,AboutActivity.class));
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = findView(R.id.title_bar_more);
        mTitleBar.setVisibility(View.GONE);
        mTitleText = findView(R.id.title_bar_title);
        mTitleText.setText(R.string.about_title);
        mWebSite = findView(R.id.rl_official_website);
        // Prefixes the version name with V, so a version name of 1.2.3 is shown as V1.2.3.
        String appVersion ="V"+ ApkUtil.getVersionName(activity());
        ((TextView)findView(R.id.about_app_version)).setText(appVersion);

        View privacyRoot = findView(R.id.rl_privacy_root);
        View licenseRoot = findView(R.id.rl_license_root);

        privacyRoot.setOnClickListener(this);
        licenseRoot.setOnClickListener(this);

        findView(R.id.tv_copyright).setVisibility(!ImiSDKManager.getInstance().isAllRegion() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.rl_privacy_item) {
            LicenseActivity.showLicenseActivity(activity());
        } else if (id == R.id.rl_score) {
            gotoScore();
        } else if (id == R.id.rl_official_website) {
            gotoOfficialWebsite();
        } else if (id == R.id.rl_privacy_root) {
            ExperiencePrivacyUtils.startPrivacyActivity(activity(),getResources().getString(R.string.privacy_title_text));
        } else if (id == R.id.rl_license_root) {
            ExperiencePrivacyUtils.startLicenseActivity(activity(),getResources().getString(R.string.launcher_agreement_2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume rather than once in initView, so the row follows the
        // current isAllRegion value.
        mWebSite.setVisibility(ImiSDKManager.getInstance().isAllRegion() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setListener() {
        findView(R.id.rl_privacy_item).setOnClickListener(this);
        findView(R.id.rl_score).setOnClickListener(this);
        // mWebSite and mReturn are assigned in initView, so this needs initView to have run first.
        mWebSite.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    private void gotoScore() {
        try {
            // Builds a market URI for this package so an installed store app opens its listing; if
            // no app can handle it, startActivity throws and the catch shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showMessage(activity(), R.string.not_found_appstore, 0);
            e.printStackTrace();
        }

    }


    private void gotoOfficialWebsite() {
        try {
            Uri uri = Uri.parse("https://www.telvelia.com");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // A failure here reuses the same store-not-found message as gotoScore.
            ToastUtil.showMessage(activity(), R.string.not_found_appstore, 0);
            e.printStackTrace();
        }

    }

}
