/*
 * Sign-in screen that hosts the code and password sign-in fragments in a ViewPager tied to a
 * TabLayout, plus a register link and a region picker. initData shows the region saved in
 * ImiSDKManager. Tapping the region opens the chooser with the current abbreviation; a returned
 * abbreviation is looked up, saved back and shown. Back ends the page with RESULT_LOGIN_CANCEL. A
 * registration that returns RESULT_LOGIN_SUCCESS ends this page with the same result.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.iot.aep.oa.page.mainlogin.adapter.LoginPagerAdapter;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMICodeLoginFragment;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMIPasswordLoginFragment;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;
import com.veldevan.iot.aep.utils.RouterKey;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录: the code and password sign-in pages as tabs, and the way to registration. A sign-in on
 * either tab, or a registration, ends this page with RESULT_LOGIN_SUCCESS.
 */
public class NewImiLoginActivity extends BaseImiActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewImiLoginActivity.class);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_imi_login;
    }

    @Override
    public void initView() {
        // The list order sets the tab order: code sign-in first, password sign-in second.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new IMICodeLoginFragment());
        fragments.add(new IMIPasswordLoginFragment());
        ViewPager pager = findView(R.id.login_pager);
        pager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager(), this, fragments));
        TabLayout tabs = findView(R.id.login_tabs);
        // The tabs take their entries from the pager's adapter, so they follow the fragment list.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void initData() {
        // Read once here; later changes arrive through onActivityResult.
        showRegion(ImiSDKManager.getInstance().getCodeCountry(this));
    }

    /** The region that the sign-in tabs read: shown here, chosen on the region page. */
    private void showRegion(ILIotCountry country) {
        TextView region = findView(R.id.login_region);
        // With no region only the prompt shows. Otherwise the text is the prompt, ": ", the area
        // name, " +" and the code, so area "X" with code "1" gives "<prompt>: X +1".
        region.setText(country == null ? getString(R.string.imi_login_select_area)
                : getString(R.string.imi_login_select_area) + ": " + country.getAreaName() + " +" + country.getCode());
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.login_register).setOnClickListener(this);
        findView(R.id.login_region).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            // A distinct cancel result lets the caller tell backing out apart from a sign-in.
            setResult(ICommApi.RESULT_LOGIN_CANCEL);
            finish();
        } else if (id == R.id.login_register) {
            startActivityForResult(NewRegistActivity.createIntent(this), ICommApi.REQUEST_REGIST);
        } else if (id == R.id.login_region) {
            ILIotCountry current = ImiSDKManager.getInstance().getCodeCountry(this);
            // null is passed when no region has been saved yet.
            RouterKey.toCodeChoose(this, current == null ? null : current.getDomainAbbreviation());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a registration that ends in sign-in closes this page; any other result from
        // registration leaves it open.
        if (requestCode == ICommApi.REQUEST_REGIST && resultCode == ICommApi.RESULT_LOGIN_SUCCESS) {
            setResult(ICommApi.RESULT_LOGIN_SUCCESS);
            finish();
        } else if (requestCode == RouterKey.REQUEST_SERVE_CHOOSE_CODE && resultCode == RESULT_OK && data != null) {
            ILIotCountry country = ImiSDKManager.getInstance().getAppCountryMgr()
                    .getBeanByAbbreviation(data.getStringExtra(RouterKey.KEY_COUNTRY_RESULT));
            // An abbreviation that matches no known region is ignored, keeping the saved region
            // and its label.
            if (country != null) {
                // Saved before the label updates, so the sign-in tabs, which read the saved
                // region, use the new one.
                ImiSDKManager.getInstance().setCodeCountry(this, country);
                showRegion(country);
            }
        }
    }
}
