/*
 * Shows a notice screen whose title-bar back button is hidden. The OK button and the system back
 * key both close the screen and then ask the host API to open the Home page, so the user always
 * lands on the main page.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;

public class AlreadyBindTipsActivity extends BaseImiActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, AlreadyBindTipsActivity.class);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_already_bind_result;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The title-bar return is hidden so the only ways out are the OK button and the back key,
        // both of which end on the Home page.
        findViewById(R.id.title_bar_return).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this screen first, and then the host home page is opened in its
        // place.
        super.onBackPressed();
        doStartHomePage();
    }

    @Override
    public void setListener() {
        findView(R.id.already_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.already_btn_ok) {
            finish();
            doStartHomePage();
        }
    }

    private void doStartHomePage() {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity());
    }
}
